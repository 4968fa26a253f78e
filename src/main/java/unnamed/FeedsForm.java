package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A form used to edit the RSS feed configurations.
 * The feed settings are saved to the "SM_FEEDS_CFG" record store.
 */
public final class FeedsForm
  extends BaseScreen
  implements CommandListener
{
  // --------------------------------------------------
  // Member data
  private Command exitCommand = new Command ("Exit", Command.EXIT, 1);
  /**
   * The Save command is paired with the Exit command at the same priority.
   */
  private Command saveCommand = new Command ("Save", Command.OK, 1);
  /**
   * Rebuilt on every call to show, so references to an earlier form go stale.
   */
  public Form form;
  private ScrollmizPlayerMidlet midlet = null;
  /**
   * Holds the most recently appended field; it is only used while building the form.
   */
  private TextField chosenTextField;

  // A vector of textfield instances
  private Vector fieldList = new Vector ();

  // The feeds configuration loaded from the record store
  private String feedsData = null;

  // The index of the item being edited
  private int index;

  private String title = null;

  // The error message passed back from the saveRecord() method
  private String errorMessage = null;

  // --------------------------------------------------
  // Constructor

  /**
   * Construct instance of the feeds settings form
   */
  public FeedsForm (ScrollmizPlayerMidlet midlet, String title)
  {
    this.midlet = midlet;
    this.title = title;
  }


  // --------------------------------------------------
  // Public methods

  /**
   * Static method to load a value from
   * feeds settings.
   * @section the section name of the field
   * @group the group name of the field
   * @name the name of the field being loaded
   * @return the value, or null on error
   */
  public static String getConfig 
					(
					 String section,
					 String group,
					 String name
					)
  {
    // Returns null on any failure, for example when feedStore has not been initialised.
    String result = null;

    try
    {
      result = 
	ScrollmizPlayerMidlet.feedStore.queryValue 
			(
			  section,
			  group,
			  name
			);
    }
    catch (Exception e) {}

    return result;
  }

  /**
   * Static method to store a value in
   * feeds settings.
   * @section the section name of the field
   * @group the group name of the field
   * @name the name of the field being stored
   * @value the new value
   */
  public static void setConfig 
				(
				 String section,
				 String group, 
				 String name, 
				 String value
				)
  {
    // Failures are swallowed, so the caller cannot tell whether the value was stored.
    try
    {
      ScrollmizPlayerMidlet.feedStore.updateValue 
				(
				  section,
				  group, 
				  name, 
				  value
				);
    }
    catch (Exception e) {}
  }

  /**
   * Save the form fields and the record store
   */
  public final Object process 
			(
			 Object obj
			)
  {
    try
    {
      boolean success;

      // Get data from the form
      commitFields ();

      // Save to the data store
      success = saveRecord ();

      if (success)
				return new StringBuffer ("OK");
      else
				return new StringBuffer ("ERROR");
    }
    catch (Exception e)
    {
      // Reports the exception in an alert, then returns null instead of "OK" or "ERROR".
      new BlockingAlert 
			(
			  "ScrollMiz",
			  StringUtil.formatMessage 
					 (
					  "EXCEPTION: " +
					   e.toString ()
					 ),
			  AlertType.WARNING,
			  midlet
			);
    }

    return null;
  }

  /**
   * Save feeds configurations
   */
  private StringBuffer saveAndReport ()
  {
    // The page is reloaded after the wait screen is hidden, whether or not the save succeeded.
    midlet.showWaitScreen ();

    /**
     * Extract settings from the feeds form
     */
    commitFields ();

    /**
     * Save to the data store
     */
    boolean success = saveRecord ();

    midlet.hideWaitScreen ();

    /*
      Reload the page
    */
    midlet.reloadPage ();

    if (success)
      return new StringBuffer ("OK");
    else
      return new StringBuffer ("ERROR");
  }

  /**
   * Process user initiated events.
   * Used to process commands from the feeds form
   * allowing navigation to be performed.
   * @command a command option selected by the user of the form
   * @screen the form to which the event belongs
   */
  public final void commandAction (Command command, Displayable screen)
  {
    // Back up a level
    if (command == exitCommand)
    {
      midlet.refreshMenu ();
    }

    // Save the amended settings
    else if (command == saveCommand)
    {
      StringBuffer sb = saveAndReport ();
      // Shows status 24250 on success and 24260 on failure.
      if (sb.toString ().equals ("OK"))
	midlet.showMessage
		(
		  24250
		);
      else
	midlet.showMessage
		(
		  24260
		);
    }
  }


  // --------------------------------------------------
  // Configuration document management

  /**
   * Initialize the feed configuration store document
   */
  public static boolean initStore ()
  {
    ScrollmizPlayerMidlet.feedStore = new ConfigDocument ();
    ScrollmizPlayerMidlet.feedStore.initStore ();
    return true;
  }

  /**
   * Save the feed settings to the device record store
   * @return true on successful save, false on save error
   */
  public final boolean saveRecord ()
  {
    // store stays null if the constructor throws, and the close call after the catch then throws
    // NullPointerException.
    ConfigStore store = null;
    boolean success = true;

    try
    {
      /**
       * Create instance of the data store
       * 1. Pass in the record store name
       */
      store = new ConfigStore ("SM_FEEDS_CFG");

      /**
       * Open the record store
       * 1. Pass in the create flag
       */
      store.openStore (true);

      /**
       * Clear before adding new record
       * 1. Pass in the record store name
       */
      store.clearAll ("SM_FEEDS_CFG");

      /**
       * Add the record (only one)
       * 1. Pass in the feeds store
       */
      int status = store.addRecord (midlet.feedStore);

      if (status < 0)
      {
	errorMessage = "Add configuration record error: " + store.lastError;
	success = false;
      }
    }
    catch (Exception e)
    {
      success = false;
      errorMessage = e.toString ();
    }

    // Log a failure
    if (!success)
    {
	ScrollmizPlayerMidlet.errorLog.send (errorMessage);
    }

    // Close the data store
    store.close ();

    return success;
  }

  /**
   * Load the feed settings from the device record store
   * into the feeds configuration document.
   * @return true on success, false on failure
   */
  public final boolean loadFromStore ()
  {
		ConfigStore store = null;

		int numberOfRecords;

		try
		{
			// Create instance of the data store
			store = new ConfigStore ("SM_FEEDS_CFG");

			// Open the store
			String errorMsg = store.openStore (true);

			// A non-null message from openStore means the store could not be opened.
			if (errorMsg != null)
			{
				store.openStore ();

				store.close ();

				return false;
			}

			// Retrieve number of records in the store
			numberOfRecords = store.getRecordCount ();
			// An empty store returns false, leaving feedStore unchanged.
			if (numberOfRecords <= 0)
			{
				// Close the data store
				store.close ();

				return false;
			}

			// Retrieve record from the store
			feedsData = store.loadConfig ();
			if (feedsData == null)
			{
				// Close the data store
				store.close ();

				return false;
			}

			// The document is replaced only after the record has been read, so a failed load keeps
			// the previous document.
			midlet.feedStore = new ConfigDocument ();

			midlet.feedStore.setXmlData (feedsData);

			// Close the data store
			store.close ();

			return true;
		}
		catch (Exception e)
		{
			new BlockingAlert
					(
					  "ScrollMiz",
					  StringUtil.formatMessage
							 (
							   "LOAD CFG from store exception: " +
								e.toString ()
							 ),
					  AlertType.INFO,
					  midlet
					);

			store.close ();
	
			return false;
		}
  }

  /**
   * Load the feed settings from an XML string
   * into the feeds configuration document.
   * @return true on success, false on failure
   */
  public static boolean loadFromString
			(
			 String docData
			)
  {
    // Returns false if the XML cannot be set, but feedStore has already been replaced by then.
    try
    {
      // Save feed settings document
      ScrollmizPlayerMidlet.feedStore = new ConfigDocument ();
      ScrollmizPlayerMidlet.feedStore.setXmlData (docData);

      return true;
    }
    catch (Exception e)
    {}

    return false;
  }

  /**
   * Build the edit form for the feeds.
   * Parameter passed in is the index of the
   * selected menu item.
   */
  public final void show (int index)
  {
    // Save the index
    this.index = index;

    // Create the title form
    form = new Form (title);

    // Each form gets its own fields, read back in order by the save
    fieldList = new Vector ();
    appendFeedFields (form);

    // Add the navigation commands
    form.addCommand (exitCommand);
    form.addCommand (saveCommand);

    // Assign command listener
    form.setCommandListener (this);
  }

  /**
   * Append the edit fields of every configured RSS feed
   * to the form, keeping them in the field list.
   */
  private void appendFeedFields (Form form)
  {
    form.append ("---ScrollMiz Feeds---");

    // The number of feeds
    String sNumberFeeds = 
	midlet.feedStore.queryValue 
			  (
			   "CONFIG",
			   "CONFIG",
			   "FEEDS_CNT"
			  );

    // A missing or non-numeric FEEDS_CNT throws NumberFormatException here.
    int numberFeeds = Integer.valueOf (sNumberFeeds).intValue ();

    // Loop through the feed numbers
    for (int i = 0; i < numberFeeds; ++i)
    {
      // Feed groups in the store are numbered from 1, so loop index i uses group i+1.
      form.append ("--- RSS FEED " + (i+1) + " ---");

      // The name sub-field
      String
        traceFeedName =
	midlet.feedStore.queryValue 
			  (
			   "FEEDS",
			   Integer.toString (i + 1),
			   "NAME"
			  );

      chosenTextField =
	new TextField 
		  (
		    "Name",
		    traceFeedName,
		    255,
		    TextField.ANY
		  );

      // Add the sub-field to the vector
      fieldList.addElement (chosenTextField);

      // Add the sub-field to the form
      form.append (chosenTextField);

      // The category sub-field
      String
        traceFeedCategory =
	midlet.feedStore.queryValue 
			  (
			   "FEEDS",
			   Integer.toString (i + 1),
			   "CATEGORY"
			  );

      chosenTextField =
	new TextField 
		  (
		    "Category",
		    traceFeedCategory,
		    255,
		    TextField.ANY
		  );

      // Add the sub-field to the vector
      fieldList.addElement (chosenTextField);

      // Add the sub-field to the form
      form.append (chosenTextField);

      // The source sub-field
      String
        traceFeedSource =
	midlet.feedStore.queryValue 
			  (
			   "FEEDS",
			   Integer.toString (i + 1),
			   "SOURCE"
			  );

      chosenTextField =
	new TextField 
		  (
		    "Source",
		    traceFeedSource,
		    255,
		    TextField.ANY
		  );

      // Add the sub-field to the vector
      fieldList.addElement (chosenTextField);

      // Add the sub-field to the form
      form.append (chosenTextField);

      // The group ID sub-field
      String
        traceFeedGroupId = 
	midlet.feedStore.queryValue 
			  (
			   "FEEDS",
			   Integer.toString (i + 1),
			   "GROUP_ID"
			  );

      chosenTextField =
	new TextField 
		  (
		    "Group Id",
		    traceFeedGroupId,
		    255,
		    TextField.NUMERIC
		  );

      // Add the sub-field to the vector
      fieldList.addElement (chosenTextField);

      // Add the sub-field to the form
      form.append (chosenTextField);

      // The URL sub-field
      String
        traceFeedUrl = 
	midlet.feedStore.queryValue 
			  (
			   "FEEDS",
			   Integer.toString (i + 1),
			   "URL"
			  );

      chosenTextField =
	new TextField 
		  (
		    "URL",
		    traceFeedUrl,
		    255,
		    TextField.URL
		  );

      // Add the sub-field to the vector
      fieldList.addElement (chosenTextField);

      // Add the sub-field to the form
      form.append (chosenTextField);

      // The encoding sub-field
      String
        traceFeedEncoding = 
	midlet.feedStore.queryValue 
			  (
			   "FEEDS",
			   Integer.toString (i + 1),
			   "ENCODE"
			  );

      chosenTextField =
	new TextField 
		  (
		    "Encode",
		    traceFeedEncoding,
		    255,
		    TextField.ANY
		  );

      // Add the sub-field to the vector
      fieldList.addElement (chosenTextField);

      // Add the sub-field to the form
      form.append (chosenTextField);

      // The line mode field
      String
        traceFeedLineMode = 
	midlet.feedStore.queryValue 
			  (
			   "FEEDS",
			   Integer.toString (i + 1),
			   "LINE_MODE"
			  );

      chosenTextField =
	new TextField 
		  (
		    "Line Mode",
		    traceFeedLineMode,
		    255,
		    TextField.ANY
		  );

      // Add the sub-field to the vector
      fieldList.addElement (chosenTextField);

      // Add the sub-field to the form
      form.append (chosenTextField);

      // The style sub-field
      String
        traceFeedStyle = 
	midlet.feedStore.queryValue 
			  (
			   "FEEDS",
			   Integer.toString (i + 1),
			   "STYLE"
			  );

      // A two-digit numeric field, so styles run from 0 to 99.
      chosenTextField =
	new TextField 
		  (
		    "Style",
		    traceFeedStyle,
		    2,
		    TextField.NUMERIC
		  );

      // Add the sub-field to the vector
      fieldList.addElement (chosenTextField);

      // Add the sub-field to the form
      form.append (chosenTextField);

      // The status sub-field
      String
        traceFeedStatus = 
	midlet.feedStore.queryValue 
			  (
			   "FEEDS",
			   Integer.toString (i + 1),
			   "STATUS"
			  );

      chosenTextField =
	new TextField 
		  (
		    "Status",
		    traceFeedStatus,
		    255,
		    TextField.ANY
		  );

      // Add the sub-field to the vector
      fieldList.addElement (chosenTextField);

      // Add the sub-field to the form
      form.append (chosenTextField);

      // The display index sub-field
      String
        traceFeedDisplayIndex = 
	midlet.feedStore.queryValue 
			  (
			   "FEEDS",
			   Integer.toString (i + 1),
			   "DISPLAY_INDEX"
			  );

      chosenTextField =
	new TextField 
		  (
		    "Display index",
		    traceFeedDisplayIndex,
		    2,
		    TextField.NUMERIC
		  );

      // Add the sub-field to the vector
      fieldList.addElement (chosenTextField);

      // Add the sub-field to the form
      form.append (chosenTextField);
    }
  }

  /*
    commitFields()
  */
  private void commitFields ()
  {
		writeFields ();
  }

  /*
   * Copy the field values back into the feeds configuration
   */
  private void writeFields ()
  {
    // Get the number of feeds from the feeds configuration
    String
      sNumberFeeds =
	midlet.feedStore.queryValue 
			  (
			   "CONFIG",
			   "CONFIG",
			   "FEEDS_CNT"
			  );

    // This must give the same count used by appendFeedFields, or the positional reads fall out of
    // step with the fields.
    int
      numberFeeds =
	Integer.valueOf (sNumberFeeds).intValue ();

    // Index into the field element vector
    int elementIndex = 0;
    // elementIndex moves forward by exactly ten per feed, matching the append order.
    TextField chosenTextField;

    // Loop through the feed fields
    for (int feedIndex = 0; feedIndex < numberFeeds; ++feedIndex)
    {
      // Get the name sub-field
      chosenTextField = (TextField) fieldList.elementAt (elementIndex++);

      midlet.feedStore.updateValue 
			(
			  "FEEDS",
			  Integer.toString (feedIndex + 1),
			  "NAME",
			  chosenTextField.getString ()
			);

      // Get the category sub-field
      chosenTextField = (TextField) fieldList.elementAt (elementIndex++);

      midlet.feedStore.updateValue
			(
			  "FEEDS",
			  Integer.toString (feedIndex + 1),
			  "CATEGORY",
			  chosenTextField.getString ()
			);

      // Get the source sub-field
      chosenTextField = (TextField) fieldList.elementAt (elementIndex++);

      midlet.feedStore.updateValue 
			(
			  "FEEDS",
			  Integer.toString (feedIndex + 1),
			  "SOURCE",
			  chosenTextField.getString ()
			);

      // Get the group ID sub-field
      chosenTextField = (TextField) fieldList.elementAt (elementIndex++);

      midlet.feedStore.updateValue 
			(
			  "FEEDS",
			  Integer.toString (feedIndex + 1),
			  "GROUP_ID",
			  chosenTextField.getString ()
			);

      // Get the URL sub-field
      chosenTextField = (TextField) fieldList.elementAt (elementIndex++);

      midlet.feedStore.updateValue 
			(
			  "FEEDS",
			  Integer.toString (feedIndex + 1),
			  "URL",
			  chosenTextField.getString ()
			);

      // Get the encoding sub-field
      chosenTextField = (TextField) fieldList.elementAt (elementIndex++);

      midlet.feedStore.updateValue 
			(
			  "FEEDS",
			  Integer.toString (feedIndex + 1),
			  "ENCODE",
			  chosenTextField.getString ()
			);

      // Get the line mode sub-field
      chosenTextField = (TextField) fieldList.elementAt (elementIndex++);

      midlet.feedStore.updateValue 
			(
			  "FEEDS",
			  Integer.toString (feedIndex + 1),
			  "LINE_MODE",
			  chosenTextField.getString ()
			);

      // Get the style sub-field
      chosenTextField = (TextField) fieldList.elementAt (elementIndex++);

      midlet.feedStore.updateValue 
			(
			  "FEEDS",
			  Integer.toString (feedIndex + 1),
			  "STYLE",
			  chosenTextField.getString ()
			);

      // Get the status sub-field
      chosenTextField = (TextField) fieldList.elementAt (elementIndex++);

      midlet.feedStore.updateValue 
			(
			  "FEEDS",
			  Integer.toString (feedIndex + 1),
			  "STATUS",
			  chosenTextField.getString ()
			);

      // Get the display index sub-field
      chosenTextField = (TextField) fieldList.elementAt (elementIndex++);

      midlet.feedStore.updateValue 
			(
			  "FEEDS",
			  Integer.toString (feedIndex + 1),
			  "DISPLAY_INDEX",
			  chosenTextField.getString ()
			);
    }
  }
}
