/*
 * Composes an email on a MIDP device. A Form holds the header fields, a TextBox holds the body,
 * and a multiple-selection List built from the address book supplies recipients; every value lives
 * in an EmailXmlRequest envelope addressed by tag paths under EMAIL/HEADER/ENVALOP and EMAIL/BDG.
 * A session starts with startNewMessage or openExistingMessage, and one of them must run before
 * any command arrives, because they set the midlet, display and envelope and build both screens.
 * commandAction routes soft-key commands. Saving and sending run storeFields to copy screen values
 * into the envelope, saveImages to copy selected photos under new names, and saveToStore to write
 * the envelope XML into a named DocumentStore. The photo selection is the static
 * PhotoListView.selectedPhotos vector, which this class shares with the photo list threads.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class EmailComposer implements
ItemStateListener,
javax.microedition.lcdui.CommandListener
{
	/**
	 * Instance Variable Declarations
	 */
	private Command backCommand = new Command("Back", Command.BACK, 2);
    /**
     * commandAction matches commands by identity, so each screen must add these exact instances
     * rather than new ones with the same labels.
     */
    private Command headerCommand = new Command("Header", Command.ITEM, 2);
	private Command contentCommand = new Command("Content", Command.ITEM, 3);
    private Command viewPhotosCommand = new Command("View Photo List", Command.ITEM, 4);
    private Command addPhotosCommand = new Command("Add Photos", Command.ITEM, 4);
    private Command addressCommand = new Command("Address", Command.ITEM, 5);
    private Command saveCommand = new Command("Save", Command.ITEM, 6);
    private Command sendAndWaitCommand = new Command("Send and Wait", Command.ITEM, 7);
    private Command sendToQueueCommand = new Command("Send to Queue", Command.ITEM, 7);
    private Command okCommand = new Command("Ok", Command.ITEM, 8);
    private Command cancelCommand = new Command("Cancel", Command.ITEM, 9);
    private Form form = null;
    private TextBox contentBox = null;
    private List addressList = null;
    /**
     * Holds the decoded contact values at the same index as addressKeys; the List shows the keys
     * as row labels, while applyAddressSelection inserts these values.
     */
    private String addressNames[] = null;
    private String addressKeys[] = null;
    private ScrollmizPlayerMidlet midlet = null;
    private Display display = null;
    /**
     * The message being composed; storeFields copies screen values into it, and it is the only
     * thing saveToStore persists.
     */
    private EmailXmlRequest envelope = null;
    private StringItem fromItem = null;
    private TextField subjectField = null;
    private TextField toField = null;
    private StringItem imagesItem = null;
    private TextField ccField = null;
    private TextField bccField = null;
    /**
     * Holds the label of the chosen ChoiceGroup option ("TO", "CC" or "BCC"), which
     * applyAddressSelection compares with the text field labels.
     */
    private String recipientType = null;
    /**
     * Key of the message in both the document store and the attachment store; it comes from the NM
     * field or is built by ensureMessageName.
     */
    private String messageName = null;
    private Date sentDate = null;
    private String title = null;
    private PhotoListView photoPicker = null;
    private StringBuffer attachmentBuffer = null;
    /**
     * True only until the first image entry is written, so the heading lines appear once per save.
     */
    private boolean collectingImages = false;
    private String imageTag = null;
    /**
     * Envelope parsed back from a stored record by deleteImages, kept apart so the live envelope
     * is not replaced.
     */
    private EmailXmlRequest loadedEnvelope = null;
    
	/**
	 * Constructor
	 */
	public EmailComposer()
    {
        // Class Setup
        this.midlet = null;
        // Sets the same values the declarations already give; the command objects keep their
        // initial instances.
        this.display = null;
        this.envelope = null;
        this.fromItem = null;
        this.subjectField = null;
        this.toField = null;
        this.imagesItem = null;
        this.ccField = null;
        this.bccField = null;
        this.recipientType = null;
        this.messageName = null;
        this.sentDate = null;
        this.title = null;
        this.photoPicker = null;
        this.attachmentBuffer = null;
        this.collectingImages = false;
        this.imageTag = null;
        this.loadedEnvelope = null;
        this.form = null;
        this.contentBox = null;
        this.addressList = null;
        this.addressNames = null;
        this.addressKeys = null;
    }
    /**
     * Start New Message
     */
	public final void startNewMessage(ScrollmizPlayerMidlet m, Display wd, String title, String from)
    {
        this.midlet = m;
        this.display = wd;
        this.title = title;
        // A fresh envelope is made for each message, but the form and content box are built only
        // while null, so a reused instance keeps its earlier widgets.
        envelope = new EmailXmlRequest();
        envelope.open();
        loadAddressBook();
        envelope.setField( StringUtil.quad("EMAIL","HEADER","ENVALOP","FR"), from);
        // IM_C starts at "0" so restoreImageList and deleteImages read an image count of zero.
        envelope.setField( StringUtil.quad("EMAIL","HEADER","ENVALOP","IM_C"), "0");
        // Creates body part 1 holding a single carriage return and part 2 holding the signature
        // block, leaving BD_C at "2".
        appendBody( "" );
        // The content box is built before the form and both exist afterwards, which storeFields
        // needs since it reads widgets from each; the form is shown last, so it is what the user
        // sees.
        showContentEditor();
        showComposeForm();
        // S_LTS must be written by stampSendTime before ensureMessageName reads it, so the
        // generated name carries this send time.
        this.messageName = null;
        this.sentDate = null;
        stampSendTime();
		ensureMessageName();
    }
	/**
	 * Reopens a stored message from its XML text, takes its name from NM, and fills each widget
	 * from the envelope. The widgets exist because both show methods run first.
	 */
	public final void openExistingMessage(ScrollmizPlayerMidlet m, Display wd, String tit, String templ )
	{
		this.midlet = m;
		this.display = wd;
        this.title = tit;
        envelope = new EmailXmlRequest();
        envelope.openWithTemplate(templ);
        loadAddressBook();
        this.messageName = envelope.getField(StringUtil.quad("EMAIL","HEADER","ENVALOP","NM") );
        showContentEditor();
        showComposeForm();
		String s2 = envelope.getField( StringUtil.quad("EMAIL","HEADER","ENVALOP","FR") );
		String s1 = StringUtil.decodeAngles( s2 );
		fromItem.setText( s1 );
		s2 = envelope.getField( StringUtil.quad("EMAIL","HEADER","ENVALOP","SUB") );
		// The subject is stored hex-encoded by storeFields, so hexToText turns it back into text.
		s1 = StringUtil.hexToText( s2 );
		subjectField.setString( s1 );
		s1 = buildRecipientList( "TO_C", "TO");
		toField.setString( s1 );
		int total = 0;
		s2 = envelope.getField( StringUtil.quad("EMAIL","HEADER","ENVALOP","IM_C"));
		// A missing or non-numeric IM_C shows as 0.
		try{total = Integer.parseInt( s2 );}catch(Exception ex ){		total = 0 ; }
		s1 = Integer.toString( total );
		imagesItem.setText( s1 );
		// Merges the stored IM_n file names into the shared selection, so later saves copy those
		// images again.
		restoreImageList();
		s1 = buildRecipientList( "CC_C", "CC" );
		ccField.setString( s1 );
		s1 = buildRecipientList( "BCC_C", "BCC" );
		bccField.setString( s1 );
		// Only body part 1 is edited; part 2, the signature, stays in the envelope unchanged.
		s1 = envelope.getField( StringUtil.quad("EMAIL","BDG","1","T"));
		contentBox.setString( s1 );
	}
    /**
     * Wraps the given text as part 1 with a leading carriage return and adds a fixed signature as
     * part 2, each through appendBodyPart.
     */
    private void appendBody( String b )
    {
        StringBuffer body = new StringBuffer();
        body.append('\r');
        body.append( b );
        appendBodyPart(1, body.toString() );
        body = new StringBuffer();
        body.append('\r');
        body.append('\r');
        body.append("___________________________");
	    body.append('\r');
	    body.append('\r');
	    body.append("Sent from ScrollMiz Player");
        body.append('\r');
	    body.append("Product of Example Corp.");
        body.append('\r');
	    body.append("___________________________");
        body.append('\r');
	    body.append('\r');
        appendBodyPart(2, body.toString() );
    }
    private void appendBodyPart(int i, String b )
    {
        // For part i this adds a BD_i header holding i, an EMAIL/BDG/i node, and its T child
        // holding the text, then sets BD_C to i. After appendBody, for example, BD_1="1", BD_2="2"
        // and BD_C="2".
        envelope.addField( StringUtil.triple("EMAIL","HEADER","ENVALOP"),StringUtil.pair("BD_"+String.valueOf(i), ""),Integer.toString(i));
        envelope.addField( StringUtil.pair("EMAIL","BDG"), StringUtil.pair(Integer.toString(i),""), "");
        envelope.addField( 	StringUtil.triple("EMAIL","BDG",Integer.toString(i)),StringUtil.pair("T",""), b );
        envelope.setField( StringUtil.quad("EMAIL","HEADER","ENVALOP","BD_C"), Integer.toString(i));
    }
    /**
     * Command Event Handler
     * @param c
     * @param d
     */
    public final void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d)
    {
		if( c == backCommand )
        {
            // The shared selection is emptied before saveDraft, so saveImages finds no photos on
            // this path and copies no files.
            PhotoListView.selectedPhotos  = new Vector();
            saveDraft();
           	// The midlet state is reset only after the draft has been written.
           	ScrollmizPlayerMidlet.resetState();
        }
        else if( c == this.addressCommand )
        {
            openAddressBook();
        }
        else if( c == cancelCommand )
        {
            // Returns to the form and drops the List selection without touching any field.
            showComposeForm();
        }
        else if( c == okCommand )
        {
            // Applies the checked rows to whichever field recipientType names.
            applyAddressSelection(this.recipientType);
        }
        else if( c == headerCommand )
        {
            showComposeForm();
        }
        else if( c == contentCommand )
        {
            showContentEditor();
        }
        else if( c == viewPhotosCommand )
        {
           viewPhotoList();
        }
        else if( c == addPhotosCommand )
        {
           pickPhotos();
        }
        else if( c == saveCommand )
        {
            saveDraft();
        }
		else if( c == sendAndWaitCommand )
		{
			// Sending proceeds only when the TO field is non-empty.
			String dc = validateRecipient();
			if( dc == null )
			{
			 	// The message is saved as a draft before the event is posted; handleSendResult
			 	// later moves it to the sent store. The two send commands differ only in the event
			 	// code they post.
			 	storeDraft();
			 	notifyMidlet( 23100 );
			}
			else
				ScrollmizPlayerMidlet.showAlert( "Email", dc, form );
		}
		else if( c == sendToQueueCommand )
		{
			String dc = validateRecipient();
			if( dc == null )
			{
				storeDraft();
				notifyMidlet( 23150 );
			}
			else
				ScrollmizPlayerMidlet.showAlert( "Email", dc, form );
		}
	} 

    /** 
     * Pick Photos
     */
    private void pickPhotos( )
    {
        // The static state is set before the thread starts because run reads it: 0 leads to
        // showPhotos, while viewPhotoList sets 1, which leads to showEmailPhotos(1).
        PhotoListView.listMode = 1;
        PhotoListView.state = 0;
	    // The anonymous Runnable's own start method is called directly on the new instance. It
	    // keeps the composer in pc and runs the picker on a new thread, so the command handler
	    // returns at once.
	    new Runnable()
	    {
	        public Thread t;
	        public EmailComposer pc;
	        public final void start( EmailComposer p )
	        {
                try{
		            pc = p;
		            t = new Thread(this);
		            t.start();
	         }
	        catch(Exception e){e.printStackTrace();}
	        }
	        public final void run()
        {
	        // Each run builds a new PhotoListView, replacing photoPicker, and registers it with
	        // the midlet before showing it.
	        photoPicker = new PhotoListView("ScrollMiz Photos");
	        photoPicker.open( midlet, pc, ScrollmizPlayerMidlet.imageRootDir, 1);
            midlet.setPhotoListView( photoPicker );
            if( PhotoListView.state == 0 )
            {
                photoPicker.showPhotos();
            }
            else
            {
                photoPicker.showEmailPhotos( 1 );
            }
	        }
	    }.start( this );
    }
    
   /** 
     * View Photo List
     */
    private void viewPhotoList( )
    {
        // Same flow as pickPhotos, but state 1 makes run open the email photo list instead of the
        // full photo set.
        PhotoListView.listMode = 1;
        PhotoListView.state = 1;
	    new Runnable()
	    {
	        public Thread t = null;
	        public EmailComposer pc = null;
	        public final void start( EmailComposer p )
	        {
                try{
		            pc = p;
		            t = new Thread(this);
		            t.start();
	         }
	        catch(Exception e){e.printStackTrace();}
	        }
	        public final void run()
        {
	        photoPicker = new PhotoListView("ScrollMiz Photos");
	        photoPicker.open( midlet, pc, ScrollmizPlayerMidlet.imageRootDir, 1);
            midlet.setPhotoListView( photoPicker );
            if( PhotoListView.state == 0 )
            {
                photoPicker.showPhotos();
            }
            else
            {
                photoPicker.showEmailPhotos( 1 );
            }
	        }
	    }.start( this );
    }
	public final void handleSendResult( boolean discard )
	{
		// Order matters here. storeSent saves the envelope to the sent store and copies each
		// selected file (by now renamed D_IMG_ by storeDraft) to a new S_IMG_ name. deleteImages
		// then reads the draft record, which still lists the D_ names, and deletes those files.
		// Last, deleteMessage removes the draft record itself.
		if( discard == true )
		{
			storeSent();
			deleteImages("SME_DRAFT_MSG",this.messageName );
			deleteMessage("SME_DRAFT_MSG",this.messageName );
	    }
	}
	/**
	 * Notify Midlet
	 * @param code
	 */
	private void notifyMidlet(int code)
	{
	 	this.midlet.postEvent(code);
	}
	/**
	 * Save Draft
	 */
	private void saveDraft()
	{
		storeDraft();
	}
	/**
	 * Get Envelope Text
	 * @return String
	 */
	public final String getEnvelopeText()
	{
		// Shows widget contents only after storeFields has copied them in.
		return envelope.getXml();
	}
	
    /** 
     * Show address
     */
    private void showAddressBook()
    {
        // The List is built once, with addressKeys as row labels; later calls only switch the
        // display to it.
        if(addressList == null)
        {
            addressList = new List("Address Book",List.MULTIPLE,addressKeys,null);
            addAddressCommands();
            addressList.setCommandListener(this);
        }
        display.setCurrent(addressList);
    }

    /** 
     * Load address
     */
    private void loadAddressBook()
    {
        // Copies the contacts into two parallel arrays in Hashtable enumeration order, so index i
        // in both arrays matches row i of the List. An empty address book gives zero-length
        // arrays.
        AddressBook store = new AddressBook();
        Hashtable contacts = store.listContacts();
        int i = 0;
        int size = contacts.size();
        addressKeys = new String[size];
        addressNames = new String[size];
        Enumeration en = contacts.keys();
        while(en.hasMoreElements())
        {
            addressKeys[i] = (String)en.nextElement();
            String s2 = (String)(contacts.get(addressKeys[i]));
            String s1 = StringUtil.decodeAngles( s2 );
            addressNames[i] = s1;;
            i++;
        }
    }
    /**
     * Build Recipient List
     * @param rootTag
     * @param recordKey
     */
    private String buildRecipientList(String rootTag, String recordKey)
    {
        // Reads the count under rootTag, then entries recordKey_1 to recordKey_n, decoded, each
        // followed by ", ". For example, TO_C="2", TO_1="a@x" and TO_2="b@y" give "a@x, b@y, ". A
        // missing or non-numeric count gives "".
        StringBuffer address = new StringBuffer();
        String value = null;

        int total = 0;
        String s = this.envelope.getField( StringUtil.quad("EMAIL","HEADER","ENVALOP",rootTag));
        try  {  total = Integer.parseInt(s);  }  catch(Exception ex )  {  return "";  }
        
        if( total >= 0 )
        {
            for (int i = 1; i <= total; i++)
            {
                value = this.envelope.getField( StringUtil.quad("EMAIL","HEADER","ENVALOP",recordKey +"_"+ i));
                value = StringUtil.decodeAngles( value );
                address.append(value + ", ");
            }
        }
        return address.toString();
    }
    /**
     * Show Content Editor
     */
    private void showContentEditor()
    {
		if( contentBox == null )
		{
		    String content = null;
			// The box starts with body part 1 and allows up to 32768 characters of any kind.
			content = this.envelope.getField( StringUtil.quad("EMAIL","BDG","1","T"));
		    this.contentBox = new TextBox(
                "Content", content ,
		        32768, TextField.ANY);
		    addContentCommands();
		    contentBox.setCommandListener(this);
		}
		this.display.setCurrent(contentBox);
    }
    /**
     * Show Compose Form
     */
    public final void showComposeForm()
    {
		if( this.form == null)
		{
		    // Built once; the text fields start empty and openExistingMessage fills them
		    // afterwards.
		    form = new Form( title );
		    addComposeCommands();
		    form.setCommandListener(this);
		    form.setItemStateListener(this);
			String s1 = null;
			String s2 = this.envelope.getField(StringUtil.quad("EMAIL","HEADER","ENVALOP","FR"));
			s1 = StringUtil.decodeAngles( s2 );
		    fromItem = new StringItem("FROM: ", s1); 
		    form.append( fromItem );
		    subjectField	= new TextField("SUBJECT", "", 255, TextField.ANY);
		    form.append( subjectField );
		    toField = new TextField("TO", "", 255, TextField.ANY);
		    form.append( toField );
		    // imagesItem is created here and its text is updated by openExistingMessage and
		    // saveImages.
		    imagesItem = new StringItem("Images", "0");
		    String choices[] = {"TO","CC","BCC"}; 
		    ChoiceGroup cg = new ChoiceGroup("Update Recipients", Choice.EXCLUSIVE, choices, null); 
		    cg.setSelectedIndex(0, true); 
		    form.append(cg);
            // Option 0 is selected above, so recipientType starts as "TO" and openAddressBook can
            // open the list right away.
            recipientType = cg.getString(0);
		    ccField	= new TextField("CC", "", 255, TextField.ANY);
		    form.append( ccField );
		    bccField = new TextField("BCC", "", 255, TextField.ANY);
		    form.append( bccField );
		}
	    display.setCurrent(form);
    }
	private String validateRecipient()
	{
		String ret = null;
		// Only emptiness is checked, so any non-empty text, even spaces, passes; the return is
		// null on success, otherwise the alert text.
		String s = toField.getString();
		int length = s.length();
		if( length <= 0 )
		{
			ret = "please input the correct email address!";
		}
		return ret;
	}
	/**
	 * Store Draft
	 */
	private void storeDraft()
	{
		// storeFields runs first so messageName exists before images and the record are stored
		// under it; the D prefix marks the draft's copied images.
		storeFields();
		saveImages("D");
		saveToStore("SME_DRAFT_MSG");
	}
	/**
	 * Store Sent
	 */
	private void storeSent()
	{
		storeFields();
		saveImages("S");
		saveToStore("SME_SENT_MSG");
        // The selection is emptied after the sent copy so the next message starts with no photos.
        PhotoListView.selectedPhotos = new Vector();
	}
	/**
	 * Store Fields
	 */
	private void storeFields()
	{
		String s = null;
		// Time Stamp
		if( sentDate == null )	stampSendTime();
		// Subject
		s = this.subjectField.getString();
		// A blank subject becomes "(NO SUBJECT)" before hex encoding, so SUB is never empty.
		if( s == null || s.length() <= 0 )
		{
			s = "(NO SUBJECT)";
		}
		s = StringUtil.textToHex( s );
		this.envelope.setField(StringUtil.quad("EMAIL","HEADER","ENVALOP","SUB"), s);
		// To Field
		java.util.Vector vect = null;
		s = this.toField.getString();
		// splitAddresses treats commas, semicolons and spaces as separators, so "a@x; b@y" gives
		// two entries.
		vect = splitAddresses( s );
		// An empty field sets the count to 0, so clearing a recipient field removes earlier
		// recipients; their entries stay in the envelope past the count.
		if( vect.size() > 0)
		{
			int total = vect.size();
            this.envelope.setField(StringUtil.quad("EMAIL","HEADER","ENVALOP","TO_C"), ( String.valueOf(total)));
			for( int i = 0; i < total; i++ )
			{
				s = (String )vect.elementAt(i);
				// Entries are numbered from 1, matching what buildRecipientList reads back.
				this.putRecipient("TO", String.valueOf(i+1), s );
			}
		}
		else
			this.envelope.setField(StringUtil.quad("EMAIL","HEADER","ENVALOP","TO_C"), "0");
		// CC Field
		s = this.ccField.getString();
		vect = splitAddresses( s );
		if( vect.size() > 0)
		{
			int total = vect.size();
            this.envelope.setField(StringUtil.quad("EMAIL","HEADER","ENVALOP","CC_C"), (String.valueOf(total)));
			for( int i = 0; i < total; i++ )
			{
				s = (String )vect.elementAt(i);
				this.putRecipient("CC", String.valueOf(i+1), s );
			}
		}
		else
			this.envelope.setField(StringUtil.quad("EMAIL","HEADER","ENVALOP","CC_C"), "0");
		
		// BCC Field
		s = this.bccField.getString();
		vect = splitAddresses( s );
		if( vect.size() > 0)
		{
			int total = vect.size();
            this.envelope.setField(StringUtil.quad("EMAIL","HEADER","ENVALOP","BCC_C"), (String.valueOf(total)));
			for( int i = 0; i < total; i++ )
			{
				s = (String )vect.elementAt(i);
				this.putRecipient("BCC", String.valueOf(i+1), s );
			}
		}
		else
			this.envelope.setField(StringUtil.quad("EMAIL","HEADER","ENVALOP","BCC_C"), "0");
		// Content
		s = contentBox.getString();
		// The box text replaces body part 1 only.
		this.envelope.setField( StringUtil.quad("EMAIL","BDG","1","T"), s );
		if( this.messageName == null )  ensureMessageName();
	}	
	/**
	 * Stamp Send Time
	 */
	private void stampSendTime()
	{
		// Writes both the readable date string (S_TS) and the millisecond value (S_LTS);
		// ensureMessageName uses the latter.
		sentDate = new Date();
		String s = sentDate.toString();
		envelope.setField(StringUtil.quad("EMAIL","HEADER","ENVALOP","S_TS"), s);
		long l = sentDate.getTime();
		s = String.valueOf( l );
		envelope.setField(StringUtil.quad("EMAIL","HEADER","ENVALOP","S_LTS"), s);
	}	
	/**
	 * Save Images
	 */
	private void saveImages(String folder)
	{
        // For each selected photo this makes a name folder_IMG_<millis>.jpg, puts it back into the
        // shared vector, records it as IM_n, and copies the image bytes to that name. Any
        // exception ends the loop silently and keeps what was done so far.
        try{
			attachmentBuffer = null;
			if( PhotoListView.selectedPhotos == null ) return;
			
			int total = PhotoListView.selectedPhotos.size();
			if( total <= 0 ) return;
			
			int count = 0;
		
			attachmentBuffer = new StringBuffer();
			collectingImages = true;
			imageTag = "SM_IMAGES";
			
			for( int i = 0; i < total; i++ )
			{
				String fileName = (String)PhotoListView.selectedPhotos.elementAt(i);
				Date d = new Date();
				String id = String.valueOf(d.getTime());
				String newName = folder + "_" + "IMG_" + id + ".jpg";
				// Replacing the element means a later save copies from this new file rather than
				// the original.
				PhotoListView.selectedPhotos.setElementAt( newName, i );
				appendImageEntry(imageTag, messageName, newName );
                count +=1;
				// Drafts add IM_n and IMG entries with addField when IM_n is missing; otherwise,
				// as for sent copies, setField overwrites them, so saving twice keeps one of each.
				if ( folder.equalsIgnoreCase("D") && envelope.getField(StringUtil.quad("EMAIL","HEADER","ENVALOP","IM_"+String.valueOf(count))) == null )
	        	{    
	        		envelope.addField(StringUtil.triple("EMAIL","HEADER","ENVALOP"),StringUtil.pair("IM_"+String.valueOf(count), ""),newName);
	            	envelope.addField(StringUtil.pair("EMAIL","IMG"),StringUtil.pair(String.valueOf(count),""),"");
            	}
	        	else
	        	{
	            	envelope.setField(StringUtil.quad("EMAIL","HEADER","ENVALOP","IM_"+String.valueOf(count)),newName);
	            	envelope.setField(StringUtil.triple("EMAIL","IMG",String.valueOf(count)),"");
	        	}
	        	// IM_C and the Images item are set to i+1 on each pass, so after two photos both
	        	// show 2.
	        	envelope.setField(StringUtil.quad("EMAIL","HEADER","ENVALOP","IM_C"),Integer.toString(i+1));
	        	imagesItem.setText(Integer.toString(i+1));
	            // Reads the source file's bytes through ImageLoader, using the feed view's width
	            // and height, and writes them under the new name in the same root directory.
	            byte[] data = ImageLoader.loadCachedBytes(FeedListScreen.viewWidth, FeedListScreen.viewHeight, fileName, ScrollmizPlayerMidlet.imageRootDir);
	            ImageLoader.saveImage(ScrollmizPlayerMidlet.imageRootDir, newName, data);
			}
			// The whole listing is written as attachment 1, keyed by imageTag.
			storeAttachmentPart(imageTag, 1, attachmentBuffer.toString() );
		}
		catch(Exception e )
		{
		}
	}
		
	/**
	 * The only caller passes imageTag as photoId and messageName as subject. The first entry is
	 * wrapped in the "Scrolling Images" and "ATTACHMENTS LIST" headings; later entries add only
	 * the separator, the ^IMGDB^ line with hex-encoded subject and path, and the [IMG-...] tag.
	 */
	private void appendImageEntry(String photoId, String subject, String filePath )
	{
		if( collectingImages ) attachmentBuffer.append("Scrolling Images \n");
		subject = StringUtil.decodeAngles(subject);
		subject = StringUtil.textToHex( subject );
		filePath = StringUtil.textToHex( filePath );
		attachmentBuffer.append("____________________\n");
		attachmentBuffer.append("^IMGDB^"+subject+"^^"+filePath+"^^\n");	
		if( collectingImages ) 
		{
			attachmentBuffer.append("\n");
			attachmentBuffer.append("\nATTACHMENTS LIST: \n");
		}
		attachmentBuffer.append("[IMG-"+photoId+"]");
		attachmentBuffer.append("\n");
		collectingImages = false;
	}
	
	/**
	 * Store Attachment Part
	 */
	private void storeAttachmentPart(String imageId, int attSequence, String text)
	{
		// Adds an AT_n header holding imageId only when absent, so repeated saves keep one entry.
		// It then writes the text to the attachment store and sets AT_C to n.
		String s1 = null;
		s1 = envelope.getField( StringUtil.quad("EMAIL","HEADER","ENVALOP","AT_"+String.valueOf(attSequence)));
		if( s1 == null )
		{
			envelope.addField( StringUtil.triple("EMAIL","HEADER","ENVALOP"),StringUtil.pair("AT_"+String.valueOf(attSequence),""),imageId);
		}
		writeAttachment( messageName, imageId, text );
		envelope.setField(StringUtil.quad("EMAIL","HEADER","ENVALOP","AT_C"),Integer.toString(attSequence));
	}
	
	/**
	 * Write Attachment
	 * @param uidl
	 * @param key
	 * @param text
	 * @return true / false
	 */
	private boolean writeAttachment(String uidl, String key, String text )
	{
		// Stores text in the SME_ATTC NamedStore under the pair (uidl, key) and closes it. The
		// result is true on success; on an exception it shows the error and returns false.
		boolean ret = false;
		NamedStore store = null;
		try
		{
			store = new NamedStore("SME_ATTC","Scrollmiz Store");
			store.openStore();
			store.setValue( uidl, key, text );
			store.close();
			ret = true;
		}
		catch(Exception e)
		{
			String s2 = "SAVE ATTACHMENT EXCEPTION: "+e.toString();
	        midlet.showMessage(s2);
			store.close();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Restore Image List
	 */
	private void restoreImageList()
	{
		// Reads IM_C and then IM_1 to IM_n, adding each present name to the shared selection
		// unless already there, and creating the vector if it is null. A non-numeric or
		// non-positive count returns at once.
		try{
            int total = 0;
			String s = envelope.getField( StringUtil.quad("EMAIL","HEADER","ENVALOP","IM_C"));
            try  {  total = Integer.parseInt(s);  }  catch(Exception ex )  {  return ;  }
			
		    if( total <= 0 ) return;
			
			for( int i = 0; i < total; i++)
			{
				s = envelope.getField( StringUtil.quad("EMAIL","HEADER","ENVALOP","IM_"+String.valueOf(i+1)));
				if( s != null )
				{
					if( PhotoListView.selectedPhotos == null )
					{
						PhotoListView.selectedPhotos = new Vector();
					}
					if( ! PhotoListView.selectedPhotos.contains(s) )
					{
						PhotoListView.selectedPhotos.addElement(s);
					}
				}
			}
		}
		catch(Exception e )
		{
		}
	}
	
	private void putRecipient(String rootTag, String id, String name )
	{
		// Commas and semicolons become spaces and are trimmed away before extractAddress runs. The
		// result is angle-encoded and then added or overwritten at rootTag_id.
		name = name.replace(',',' ');
		name = name.replace(';',' ');
		String s2 = name.trim();
		String s1 = this.extractAddress( s2 );
		s2 = StringUtil.encodeAngles( s1 );
		String s = this.envelope.getField( StringUtil.quad("EMAIL","HEADER","ENVALOP",rootTag+"_"+id));
		if( s == null )
		{
			this.envelope.addField( StringUtil.triple("EMAIL","HEADER","ENVALOP"),StringUtil.pair(rootTag+"_"+id,""),s2);
		}
		else
		{
			this.envelope.setField( StringUtil.quad("EMAIL","HEADER","ENVALOP",rootTag+"_"+id), s2 );
		}
		
	}

    /**
     * Item State Changed Handler
     * @param item
     */
    public final void itemStateChanged(Item item)
    {
        // The recipient ChoiceGroup is the only choice item on the form, so recipientType follows
        // its selection; changes to other items are ignored.
        if (item instanceof ChoiceGroup)
        {
            ChoiceGroup group = (ChoiceGroup)item;
            recipientType = group.getString(group.getSelectedIndex());
        }
    }
    
  /* Private Support Methods */
    /**
     * Add commands to addressList
     */
    private void addAddressCommands()
    {
        addressList.addCommand(okCommand);
        addressList.addCommand(cancelCommand);
    }
    /**
     * Add commands to form
     */
	private void addComposeCommands()
	{
		// These are the commands that reach commandAction while the header form is shown.
		form.addCommand(backCommand);
		form.addCommand(addressCommand);
		form.addCommand(contentCommand);
        form.addCommand(viewPhotosCommand);
        form.addCommand(addPhotosCommand);
		form.addCommand(saveCommand);
		form.addCommand(sendAndWaitCommand);
		form.addCommand(sendToQueueCommand);
	}
    /**
     * Add commands to content box
     */
	private void addContentCommands()
	{
		// From the content box the user can return to the header, save or send, but cannot reach
		// the address book or photos.
		contentBox.addCommand(backCommand);
		contentBox.addCommand(headerCommand);
		contentBox.addCommand(saveCommand);
		contentBox.addCommand(sendAndWaitCommand);
		contentBox.addCommand(sendToQueueCommand);
	}
    /**
     * Open Address Book
     */
    private void openAddressBook()
    {
        // recipientType is set as soon as the form is built, so this opens the List once the form
        // exists.
        if(recipientType != null)
        {
            showAddressBook();
        }
    }
    /**
     * Apply selected address to recipientType
     * @param recipientType
     */
    private void applyAddressSelection(String recipientType)
    {
        // Collects addressNames for the checked rows and finds the field whose label equals
        // recipientType. It merges the names into that field's existing entries, skipping
        // case-insensitive duplicates. For example, a TO of "a@x" plus checked "A@X" and "b@y"
        // becomes "a@x, b@y, ".
        Vector addr = new Vector();
        for(int i=0;i<addressList.size();i++)
        {
            if ( addressList.isSelected(i) )
            {
                addr.addElement( this.addressNames[i]);
            }
        }
        String addrList = null;
        if(recipientType.equals(toField.getLabel()))
        {
            String temp = toField.getString().trim();
            temp = trailingSeparated( temp );
            Vector vect = splitAddresses( temp );
            addrList = joinAddresses(vect,addr);
            toField.setString(addrList);
        }
        else if(recipientType.equals(ccField.getLabel()))
        {
            String temp = ccField.getString().trim();
            temp = trailingSeparated( temp );
            Vector vect = splitAddresses( temp );
            addrList = joinAddresses(vect,addr);
            ccField.setString(addrList);
        }
        else if(recipientType.equals(bccField.getLabel()))
        {
            String temp = bccField.getString().trim();
            temp = trailingSeparated( temp );
            Vector vect = splitAddresses( temp );
            addrList = joinAddresses(vect,addr);
            bccField.setString(addrList);
        }
        showComposeForm();
    }
    /**
     * Convert addressList vector to comma separated string
     * @param v
     * @return
     */
    private String joinAddresses(Vector v, Vector addr)
    {
        // v is extended in place by addUniqueAddress, and every entry, including the last, is
        // followed by ", ".
        StringBuffer addrList = new StringBuffer();
        if( addr.size() > 0 )
        {
            for( int i = 0; i < addr.size(); i++ )
            {
                v = addUniqueAddress( v, (String)addr.elementAt(i) );
            }
        }
        for(int i=0;i<v.size();i++)
        {
            String value = (String)v.elementAt(i);
            addrList.append(value + ", ");
        }
        return addrList.toString();
    }
    /**
     * Linear, case-insensitive search; the address is appended only when no entry matches, and the
     * same vector is returned.
     */
    private static Vector addUniqueAddress(Vector v, String addr)
    {
        boolean found = false;
        for(int i=0;i<v.size();i++)
        {
            String old = (String)v.elementAt(i);
            old = old.toLowerCase();
            if( old.equals(addr.toLowerCase()) )
            {
                found = true;
                break;
            }
        }
        if( found == false )
        {
            v.addElement(addr);
        }
        return v;
    }
    private static java.util.Vector splitAddresses(String ad)
	{
        // Runs of commas, semicolons and spaces collapse into one break. For example, "a@x,,
        // b@y;c" gives ["a@x", "b@y", "c"], and an empty string gives an empty vector.
        java.util.Vector ret = new java.util.Vector();
        
        int length = ad.length();
		if( ad == null || length <= 0 )
		{
			return ret;
		}
		
		ad = ad.replace(',',' ');
        ad = ad.replace(';',' ');
		ad = ad.trim();
		length = ad.length();
        if( length <= 0 )   return ret;
		StringBuffer addr = new StringBuffer();
		
		for( int i = 0; i < length; i++ )
		{
			if( ad.charAt(i) == ' ' )
			{
				if( addr.length() > 0 )
				{
					ret.addElement( addr.toString() );
					addr = new StringBuffer();
				}
			}
			else
			{
				addr.append( ad.charAt(i) );
			}
		}
		
		if( addr.length() > 0 )
		{
			ret.addElement( addr.toString() );
		}
		
		return ret;
    }
	
    /**
     * Add separator ", " to recipient list.
     * @param addr
     * @return
     */
	private static String trailingSeparated( String addr )
	{
		// Returns null as is and an empty or blank string as "". Otherwise ", " is appended unless
		// the text already ends with a comma, so "a" becomes "a, " and "a," stays unchanged.
		if( addr == null ) 	return addr;
	    addr = addr.trim();
		int length = addr.length();
		if( length <= 0) return addr;
		
		if( ! addr.endsWith(",")  )
		{
			addr = addr.concat(", ");
		}
		
		return addr;
	}

    private void ensureMessageName()
    {
        // The name joins the midlet prefix, the raw FR value and S_LTS, and is written to NM so a
        // reopened message keeps the same key.
        if (messageName == null)
        {
            String fromAddress = envelope.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "FR"));
            String timestamp = envelope.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "S_LTS"));
            messageName = StringUtil.joinTriple(ScrollmizPlayerMidlet.messagePrefix, fromAddress, timestamp);
			envelope.setField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "NM"), messageName);
        }
    }
	private boolean saveToStore(String name)
	{
		 // The record is added when messageName is new and updated otherwise; the result is true
		 // on success and false on any exception.
		 boolean found = false;  
		 DocumentStore mailStore = null;
		 try
		 {
			String s1 = this.envelope.getXml();
			// The envelope XML is wrapped in a MailMessage under TEXT/BODY/DATA, the field
			// deleteImages reads back.
			MailMessage mail = buildEnvelope(messageName, s1 );
			mailStore = new DocumentStore(name);
			mailStore.openStore();
			found = mailStore.hasDocument(messageName);
			if( found == false )
			{
				mailStore.addDocument( mail );
			}
			else
			{
				mailStore.updateDocument( mail );
			}
			found = true;
		 }
		 catch(Exception e)
		 {
		 	found = false;
		 }
		 mailStore.isOpen();
		 return found;
  	}
  	private boolean deleteMessage(String name,String uidl)
  	{
		boolean flag = false;
        DocumentStore mailStore = null;
        try
        {
	    	// The store for the given name comes from RecordCommandHandler rather than being built
	    	// here, and the record with key uidl is removed from it.
	    	RecordCommandHandler rcv = new RecordCommandHandler( midlet,name );
	    	mailStore = rcv.store;
	    	mailStore.openStore();
	    	flag = mailStore.removeDocument(name, uidl );
	   	}
        catch(Exception ex)
        {
        	flag = false;
        }
        mailStore.isOpen();
        return flag;
    }
    private boolean deleteImages(String name,String uidl)
	{
	    boolean flag = false;
	    MailMessage message = null;
	    DocumentStore mailStore = null;
	    try
	    {
			// Reads the stored record and unwraps the envelope XML from its DATA field, then
			// deletes each file named by IM_1 to IM_n. An empty record shows an error, posts event
			// 200 and returns false.
			mailStore = new DocumentStore(name);
			mailStore.openStore();
			String s = mailStore.readText( uidl );
			mailStore.isOpen();
			if( s == null || s.length() <= 0 )
			{
                midlet.showMessage("Email message error. Please delete this message");
                midlet.postEvent( 200 );
                return false;
			}
			message = new MailMessage();
			message.parse( s );
			String xml = message.getField(StringUtil.quad("SCROLLMIZ","TEXT","BODY","DATA"));
	    	loadedEnvelope = new EmailXmlRequest();
	    	loadedEnvelope.openWithTemplate(xml);
	    	flag = true;
	    	String s1 = null;
	    	String s2 = loadedEnvelope.getField( StringUtil.quad("EMAIL","HEADER","ENVALOP","IM_C"));
			int total = 0;
			try{total = Integer.parseInt( s2 );}catch(Exception ex ){total = 0 ; }
			// With no images there is no image store to delete.
			if( total <= 0 )	return true;
			for( int i = 0; i < total; i++ )
			{
				s2 = "IM_" + String.valueOf(i+1);
				s1 = loadedEnvelope.getField( StringUtil.quad("EMAIL","HEADER","ENVALOP",s2));
				if( s1 != null && s1.length() > 0)
				{
					ImageLoader.deleteImage(s1,ScrollmizPlayerMidlet.imageRootDir);
				}
			}
	    }
	    catch(Exception ex)
	    {
		    String s2 = ex.toString();
		    midlet.showMessage(s2);
		    flag = false;
	    }
	    return flag;
	}


     /**
         * Create Envelope
         * @param uidl
         * @param b
         * @return Envelope
         */
    private static MailMessage buildEnvelope(String uidl, String b)
    {
        // NAME carries the message key, DATE the save time, and DATA the envelope XML that
        // deleteImages later reads back.
        MailMessage mail = new MailMessage();
		mail.clear();
        mail.setField("TEXT","HEADER","NAME",uidl);
        Date d = new Date();
        mail.setField("TEXT","HEADER","DATE",d.toString());
        mail.setField("TEXT","BODY","DATA",b);
        return mail;
    }
    
    private static String extractAddress( String s )
    {
        int x=s.indexOf("<"); 
        int y=s.indexOf(">"); 
        if((x>0)&&(y>0)&&(y > x)) 
        {
             s = s.substring(x+1, y); 
        } 
        return s;
    }
}
