package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Image;

public final class
ImageStore {
    private static String		lastError = null;
	
    public
    ImageStore() {
    }
	
    public static boolean
    hasImages() {
		// This returns the result of deleting the "SM_C_IMAGE" store.
		return RecordImageStore.deleteStore( "SM_C_IMAGE" );
    } 

    public static boolean
    saveImage( String name, String location, byte[] content, int expected, int length ) {
		RecordImageStore store = null;
		
		try {
		    store = new RecordImageStore( "SM_C_IMAGE", ScrollmizPlayerMidlet.imageStoreName );
		    store.size();
		    store.save(	expected, length, name, location, content );
		    store.isOpen(); 
		}
		catch ( Exception exc ) {
	    	lastError = new StringBuffer( "Save Image Exception: " ).append( exc.toString() ).toString();
	    	PlayerCanvas.setPendingAction( lastError, 0 );
	    	// store is null when the constructor threw, and this call would then throw a
	    	// NullPointerException out of the catch.
	    	store.isOpen();
	    	return false;
		}
		return true;	
    }
	
    public static Image
    loadImage( String hostName, String urlPath, int length, int width ) {
		// On an exception the error is passed on as a pending action and null is returned.
		RecordImageStore store = null;
		Image image;
		
		try {
		    store = new RecordImageStore( "SM_C_IMAGE", ScrollmizPlayerMidlet.imageStoreName );
		    store.size();
			image = store.readImage( hostName, urlPath );
			store.isOpen();
			return	image;
		}
		catch ( Exception exc ) {
	    	lastError = new StringBuffer( "Get Image Exception: " ).append( exc.toString() ).toString();
	    	PlayerCanvas.setPendingAction( lastError, 0 );
	    	store.isOpen();
		}
		return null;
    }
    
}
