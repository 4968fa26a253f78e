/*
 * Carries out menu actions for the midlet and keeps their state in the midlet's fields: the search
 * form, scroll controller, content loader and download form are created on first need and then
 * reused. Portal items for ListCanvas.currentTitle are served from the scroll controller's cache
 * when present. Otherwise they are fetched through a ServerRequest and registered under that
 * title. Errors are shown on the midlet with code 230, and the listing search calls exitWithError
 * when the search returns null.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

public final class
MidletCommands
implements ContactFields {
    public MainMenuScreen					mainMenu = null;
    private ScrollmizPlayerMidlet			midlet = null;
	
    public
    MidletCommands( ScrollmizPlayerMidlet scrollmiz ) {
		this.midlet = scrollmiz;
		// This field gets a menu bound to the midlet, while resetListing replaces the midlet's own
		// mainMenu with one built without it.
		this.mainMenu = new MainMenuScreen( scrollmiz );
    }
    
    public final void
    resetListing() {
		this.midlet.mainMenu = new MainMenuScreen();
    }
	
    public final void
    startSearch() {
		try {
			System.gc();
			
			// A form is rebuilt when it is missing or when its form is null. If initForm fails,
			// the midlet is set busy, the form is released and dropped, and nothing is shown.
			if ( this.midlet.searchForm == null || this.midlet.searchForm.form == null ) {
				this.midlet.searchForm = new ListingSearchForm();
				if ( this.midlet.searchForm.initForm( this.midlet, this.midlet.getDisplay(), "Serach Listing" ) == false ) {
					this.midlet.setBusy( true );
					this.midlet.searchForm.release();
					this.midlet.searchForm = null;
					return;
				}
			}
			// The state and the screen stack are set before the form is shown.
			ScrollmizPlayerMidlet.setState( 4 );
			ScreenStack.clearToRoot();
			ScreenStack.push( 20, 4 );
			this.midlet.searchForm.showForm();
		}
		catch ( Exception exc ) {
	    	exc.printStackTrace();
	    	this.midlet.showError( new StringBuffer( "Process quick setup exception: " ).append( exc.toString() ).toString() );
		}
    }
	
    public final void
    loadPortalItems() {
	    ServerRequest	connection;
	    ContentLoader	contentLoader;
	    ScrollView pageView;
		String			returnText;
		String			imageText;
		String			configText;
		String			brokenImages;
		String[]		keys;
		String[]		values;
		Vector			contentVector;
		boolean			keepLoader = false;
		
		if ( this.midlet.scrollController == null ) {
			this.midlet.scrollController = new ScrollController();
		}
		if ( this.midlet.scrollController.cache != null && this.midlet.scrollController.cache.size() > 0 ) {			// check if portal queries are already cached
		    // A cached title is shown from stored tokens without any network request.
		    if ( this.midlet.scrollController.cache.containsKey( ListCanvas.currentTitle ) ) {				// query title is in cache
				this.midlet.showWaitScreen();
				this.midlet.prepareScreen();
				pageView = new ScrollView( this.midlet, this.midlet, ScrollmizPlayerMidlet.display, this.midlet.scrollController );
				this.midlet.scrollController.selectTokens( ListCanvas.currentTitle );										// restore cached items
				this.midlet.hideWaitScreen();
				pageView.showScreen();
				return;																						// done
	    	}
		    // Reached when the cache holds only other titles; the loader built below is then also
		    // stored on the midlet.
		    keepLoader = true;		// cache in use: the new loader is kept on the midlet
	    }
		try {
			this.midlet.showWaitScreen();
			this.midlet.prepareScreen();
			// keys and values pair by index; for example, "MESSAGE" goes with the current title.
			keys = new String[] {
		    	"UPN",
		    	"PWD",
		    	"URL",
		    	"CID",
		    	"CVER",
		    	"MESSAGE"
			};
			values = new String[] {
		    	ScrollmizPlayerMidlet.userName,
		    	ScrollmizPlayerMidlet.password,
		    	ScrollmizPlayerMidlet.serviceId,
		    	ScrollmizPlayerMidlet.clientId,
		    	ScrollmizPlayerMidlet.clientVersion,
		    	ListCanvas.currentTitle
			};
			System.out.println( ListCanvas.currentTitle );
			returnText = ConfigRequests.buildRequest( ScrollmizPlayerMidlet.configScreen, "RQ_C_ITEM_REQUEST", keys, values );
			connection = new ServerRequest();
			PortalMessage message = new PortalMessage();
			message.command = "RQ_C_ITEM_REQUEST";
			message.status = "ALPHA";
			message.userName = ScrollmizPlayerMidlet.userName;
			message.setPart( 0, returnText.getBytes() );
		    // The request goes to the service id with "_AOMC" appended.
		    PortalMessage reply = connection.sendRequestTo( ScrollmizPlayerMidlet.serviceId + "_AOMC", message ); 
			if ( reply == null ) {
			    this.midlet.hideWaitScreen();
			    this.midlet.showError( "No data received from Portal" );
			    this.midlet.showErrorCode( 230 );
			    return;
			}
			// A null status or the text "NULL" falls through to the connection error below.
			if ( reply.status != null && reply.status.equals( "NULL" ) == false ) {						// reply received with some data
			    if ( this.midlet.scrollController == null ) {
					this.midlet.scrollController = new ScrollController();
			    }
			    contentLoader = new ContentLoader();
			    if ( keepLoader ) {
					this.midlet.contentLoader = contentLoader;
			    }
				pageView = new ScrollView( this.midlet, this.midlet, ScrollmizPlayerMidlet.display, this.midlet.scrollController );
			    // Reply parts 0 to 3 feed, in order, the info, image and config sources and the
			    // broken-image check.
			    returnText = new String( reply.getPart( 0 ) );
			    contentLoader.setInfoSource( returnText );
			    imageText = new String( reply.getPart( 1 ) );
			    contentLoader.setImageSource( imageText );
			    configText = new String( reply.getPart( 2 ) );
			    contentLoader.setConfigSource( configText );
			    brokenImages = new String( reply.getPart( 3 ) );
			    contentLoader.checkImageSource( brokenImages );
			    contentVector = reply.items;
			    if ( contentVector != null && contentVector.size() > 0 ) {
					// Registering under the title lets a later call for the same title take the
					// cache path above.
					this.midlet.scrollController.register( contentVector, ListCanvas.currentTitle, contentLoader );
					this.midlet.scrollController.selectTokens( ListCanvas.currentTitle );
					this.midlet.hideWaitScreen();
					pageView.showScreen();
					return;		// done
				}
				this.midlet.showError( "No data received from Portal" );
				this.midlet.showErrorCode( 230 );
				return;			// error
		    }
		    this.midlet.hideWaitScreen();
		    this.midlet.showError( "My Portal connection error" );
		    this.midlet.showErrorCode( 230 );
		    return;			// not connected
		}
		catch ( Exception exc ) {
	    	exc.printStackTrace();
		    this.midlet.hideWaitScreen();
		    this.midlet.showError( new StringBuffer( "My Portal exception: " ).append( exc.toString() ).toString() );
		    // Only an exception exits the midlet; the other failures just show an error.
		    this.midlet.exitWithError( 230 );
		    return;			// exception
		}
    }
	
    public final void
    loadListing() {
		ConfigReader		reader;
		String			titlePattern;

		try {
			if ( this.midlet.searchForm == null ) {
				this.midlet.searchForm = new ListingSearchForm();
				// A form whose configs did not load (nothing downloaded yet) is not kept, so the
				// next call loads them anew.
				if ( this.midlet.searchForm.loadConfigs() == false ) {
					this.midlet.searchForm = null;
					return;
				}
			}
			// The request asks for up to 100 rows from the first; the form's own page size stays.
			String settingsText = this.midlet.searchForm.getWebText();
			reader = new ConfigReader( settingsText );
			reader.setValue( "1", "D", "8", "1" );
			reader.setValue( "1", "D", "9", "100" );
			// titlePattern is read only after both settings have been written into the reader.
			titlePattern = reader.readValue();
			if ( this.midlet.downloadForm == null ) {
				this.midlet.downloadForm = new DownloadSettingsForm( this.midlet, ScrollmizPlayerMidlet.configScreen, ScrollmizPlayerMidlet.display );
			}
			Vector matches = this.midlet.downloadForm.search( titlePattern );
			// A null search result exits with code 24230; exceptions in this method are only
			// printed.
			if ( matches == null ) {
			    this.midlet.exitWithError( 24230 );
			    return;
		    }
		}
		catch ( Exception exc ) {
			exc.printStackTrace();
		}
    }
}
