/*
 * Static helpers over the record image store "SM_C_IMAGE", opened with the midlet's image store
 * name. Each save or load opens the store, does one operation and closes it. A failure is kept in
 * lastError, handed to PlayerCanvas.setPendingAction, and reported as false or null.
 */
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
    deleteImages() {
		// Deletes the whole store by name rather than single images.
		return RecordImageStore.deleteStore( "SM_C_IMAGE" );
    } 

    public static boolean
    saveImage( String type, String name, byte[] content, int width, int height ) {
		RecordImageStore store = null;
		
		try {
		    store = new RecordImageStore( "SM_C_IMAGE", ScrollmizPlayerMidlet.imageStoreName );
		    store.openStore();
		    store.save(	width, height, type, name, content );
		    store.close(); 
		}
		catch ( Exception exc ) {
	    	lastError = new StringBuffer( "Save Image Exception: " ).append( exc.toString() ).toString();
	    	PlayerCanvas.setPendingAction( lastError, 0 );
	    	store.close();
	    	return false;
		}
		return true;	
    }
	
    public static Image
    loadImage( String type, String name, int width, int height ) {
		RecordImageStore store = null;
		Image image;
		
		try {
		    store = new RecordImageStore( "SM_C_IMAGE", ScrollmizPlayerMidlet.imageStoreName );
		    store.openStore();
			// The image is returned after the store is closed; an exception gives null instead.
			image = store.readImage( type, name );
			store.close();
			return	image;
		}
		catch ( Exception exc ) {
	    	lastError = new StringBuffer( "Get Image Exception: " ).append( exc.toString() ).toString();
	    	PlayerCanvas.setPendingAction( lastError, 0 );
	    	store.close();
		}
		return null;
    }
    
}
