package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Settings form for the user and configuration values
 * (phone, password, display options, menu layout, OS and server).
 * Values are read from and written to the application's data store,
 * and saved to the "SM_CFG" record store.
 */
public final class SettingsForm
  extends BaseScreen
  implements ItemStateListener, CommandListener
{
  // --------------------------------------------------
  // Member data
  private Command backCommand = new Command("Back", Command.BACK, 2);
  /**
   * The Save command is an ITEM command, so the device may place it among the item actions rather
   * than with the Back command.
   */
  private Command saveCommand = new Command("Save", Command.ITEM, 2);
  private Form form = null;
  private ScrollmizPlayerMidlet midlet = null;
  private Display display = null;

  // Phone and password fields
  private TextField phoneField = null;
  private TextField passwordField = null;

  // Choice groups for the Scrollmiz configurations

  private ChoiceGroup logoChoice = null;

  private ChoiceGroup touchChoice = null;

  private ChoiceGroup speedChoice = null;

  private ChoiceGroup fontChoice = null;

  private ChoiceGroup cameraChoice = null;

  private ChoiceGroup backgroundChoice = null;

  private ChoiceGroup columnsChoice = null;

  private ChoiceGroup rowsChoice = null;

  private ChoiceGroup osChoice = null;

  private ChoiceGroup serverChoice = null;

  
  /**
   * Used as the form title and only read when the form is first built.
   */
  private String title = null;

  /**
   * Set by saveRecord on failure and passed to the error log.
   */
  private String errorMessage = null;

  // --------------------------------------------------
  // Initialisation

	public final void open (ScrollmizPlayerMidlet midlet, Display display, String title)
	{
		this.midlet = midlet;
	
		this.display = display;
		this.title = title;
		buildForm ();
		
		// A no-op after buildForm, since the form already exists; it only builds the form if
		// buildForm left it null.
		ensureForm ();	
	}
  
  /**
   * Construct the settings form
   */
  private void buildForm ()
  {
    // Build the form if it does not yet exist
    if ( form == null )
    {
      // Create a new configuration form
      form = new Form (title);

      // Add Scrollmiz commands
      addCommands ();

      /**
       * Set up the Command listeners
       */
      form.setCommandListener (this);
      form.setItemStateListener (this);

      /**
       * Manage the phone and password fields
       */
      // The phone number field
      String phone = 
	ScrollmizPlayerMidlet.dataStore.queryValue 
				(
				  "USER",
				  "MAIN",
				  "PHONE"
				);

      phoneField =
	new TextField 
		  (
			"* Phone",
			phone,
			255,
			TextField.PHONENUMBER
		  );
      form.append (phoneField);
      /**
       * Pass-word field
       */
      // Fully de-crypt pass-word before editing
      String encryptedPassword =
	ScrollmizPlayerMidlet.dataStore.queryValue 
				(
				  "USER",
				  "MAIN",
				  "PASSWORD"
				);

      // Decrypt the stored password
      SMSecurity smSecurity = new SMSecurity ();
      // The stored value is decrypted here and encrypted again on save, so the field always edits
      // the plain password.
      String password = smSecurity.decrypt (encryptedPassword);
      passwordField =
	new TextField 
		  (
			"* Password (6 digits)",
			password, 
			255,
			TextField.PASSWORD | TextField.NUMERIC
		  );
      form.append (passwordField);

	//Logo control

	final String[] logoItems = { "display logo", "hide logo" };

	logoChoice = new ChoiceGroup ("Display Logo", ChoiceGroup.EXCLUSIVE, logoItems, null);

	String qValue = 
			ScrollmizPlayerMidlet.dataStore.queryValue 
				  (
				  	"USER",
				 	"CONTROL",
				 	"DISPLAY_LOGO"
				  );
	// Stored values are 1-based, so "1" selects index 0; a missing or non-numeric value also
	// selects index 0.
	int selected = parseIndex (qValue);
	logoChoice.setSelectedIndex (selected, true);

	form.append (logoChoice);

	//Touch screen preference
	final String [] touchItems = { "enable", "disable" };

	touchChoice = new ChoiceGroup ("Enable Touch Screen", ChoiceGroup.EXCLUSIVE, touchItems, null);

	qValue = 
			ScrollmizPlayerMidlet.dataStore.queryValue 
				  (
				  	"USER",
				 	"CONTROL",
				 	"ENABLE_TOUCH_SCREEN"
				  );
	selected = parseIndex (qValue);
	touchChoice.setSelectedIndex (selected, true);

	form.append (touchChoice);

	//Scroll speed options


	final String [] speedItems = { "Slow speed", "Medium speed", "Fast speed" };

	speedChoice = new ChoiceGroup ("Select scrolling speed", ChoiceGroup.EXCLUSIVE, speedItems, null);

	qValue = 
			ScrollmizPlayerMidlet.dataStore.queryValue 
				  (
				  	"USER",
				 	"CONTROL",
				 	"DEFAULT_SPEED"
				  );
	selected = parseIndex (qValue);
	speedChoice.setSelectedIndex (selected, true);

	form.append (speedChoice);

	//default font size options

	final String [] fontItems = { "Small font", "Medium font", "Large font" };

	fontChoice = new ChoiceGroup ("Select font size", ChoiceGroup.EXCLUSIVE, fontItems, null);

	qValue = 
			ScrollmizPlayerMidlet.dataStore.queryValue 
				  (
				  	"USER",
				 	"CONTROL",
				 	"DEFAULT_FONT_SIZE"
				  );
	selected = parseIndex (qValue);
	fontChoice.setSelectedIndex (selected, true);

	form.append (fontChoice);

	//default camera type

	final String [] cameraItems = { "Image camera", "Video camera" };

	cameraChoice = new ChoiceGroup ("Select camera type", ChoiceGroup.EXCLUSIVE, cameraItems, null);
	
	qValue = 
			ScrollmizPlayerMidlet.dataStore.queryValue 
				  (
				  	"USER",
				 	"CONTROL",
				 	"V_OR_I"
				  );

	// A null stored value would throw here, because toUpperCase is called before the comparison.
	qValue = qValue.toUpperCase ();

	if (qValue.equals ("I"))
	{
		selected = 0;
	}
	else
	{
		// Any value other than "I", including an empty string, selects the video camera.
		selected = 1;
	}

	cameraChoice.setSelectedIndex (selected, true);

	form.append (cameraChoice);

	//Menu background color

	final String [] backgroundItems = { "Style 1", "Style 2", "Style 3", "Style 4", "Style 5" };

	backgroundChoice = new ChoiceGroup ("Menu background color", ChoiceGroup.EXCLUSIVE, backgroundItems, null);

	qValue = 
			ScrollmizPlayerMidlet.dataStore.queryValue 
				  (
				  	"USER",
				 	"MENU",
				 	"BGC"
				  );
								  
	selected = parseIndex (qValue);

	backgroundChoice.setSelectedIndex (selected, true);

	form.append (backgroundChoice);

	//Choice of number of columns in menu

	final String [] columns = { "2", "3", "4" };

	columnsChoice = new ChoiceGroup ("Number of columns (menu-icons)", ChoiceGroup.EXCLUSIVE, columns, null);
	
	qValue = 
			ScrollmizPlayerMidlet.dataStore.queryValue 
				  (
				  	"USER",
				 	"MENU",
				 	"COLS"
				  );

	int val = parseIndex (qValue);
	// COLS is stored as the column count (2 to 4) and saved as index + 2, so "3" gives index 1.
	// parseIndex already subtracts one, so this second subtraction maps "2" to 0 and "3" to 1; an
	// empty or non-numeric COLS (parseIndex gives 0) keeps the first choice, the default 2.
	selected = Math.max (val - 1, 0);

	columnsChoice.setSelectedIndex (selected, true);

	form.append (columnsChoice);

	//Choice of number of rows in menu
	final String [] rows = { "1", "2", "3" };

	rowsChoice = new ChoiceGroup ("Number of rows (menu-icons)", ChoiceGroup.EXCLUSIVE, rows, null);
	
	qValue = 
			ScrollmizPlayerMidlet.dataStore.queryValue 
				  (
				  	"USER",
				 	"MENU",
				 	"ROWS"
				  );


	selected = parseIndex (qValue);
	rowsChoice.setSelectedIndex (selected, true);

	form.append (rowsChoice);

	//OS implementations

	final String [] operatingSystems  = { "Other", "Symbian S40", "Symbian S60", "Smartphone", "Android", "Linux" };

	osChoice = new ChoiceGroup ("Select Operating System", ChoiceGroup.EXCLUSIVE, operatingSystems, null);

	// The OS is saved upper-cased from the item text, so it is matched by upper-case comparison;
	// an unknown value falls back to "Other".
	int selectedIndex =
		indexOfUpper (operatingSystems, ScrollmizPlayerMidlet.dataStore.queryValue ("CONFIG", "INFO", "OS"));

	osChoice.setSelectedIndex (selectedIndex, true);

	form.append (osChoice);

	final String [] servers  = { "L", "D", "S", "P" };

	// The result of this query is not used.
	ScrollmizPlayerMidlet.dataStore.queryValue 
				  (
				  	"CONFIG",
				 	"INFO",
				 	"OS"
				  );

	serverChoice = new ChoiceGroup ("Select Server", ChoiceGroup.EXCLUSIVE, servers, null);

	qValue = 
		ScrollmizPlayerMidlet.dataStore.queryValue ("CONFIG", "PATHS", "P_S_A");

	// Only P_S_A is read to pick the server, although saveSettings writes the same letter to all
	// four path keys.
	selectedIndex = indexOf (servers, qValue);


	serverChoice.setSelectedIndex (selectedIndex, true);

	form.append (serverChoice);
    }
  }

/**
 * Returns the position of the first case-insensitive match, or 0 when nothing matches, including a
 * null value.
 */
private static int indexOf (final String[] strings, final String val)
{
	for (int i = 0; i < strings.length; i++)
	{
		if (strings[i].equalsIgnoreCase (val))
		{
			return i;
		}
	}

	return 0;
}

  /**
   * Save the form values to the data store
   */
  private void saveSettings ()
  {
    String value;

    /**
     * Save the main phone number
     */
    value = phoneField.getString ();

    ScrollmizPlayerMidlet.dataStore.updateValue 
			      (
				"USER",
				"MAIN", 
				"PHONE", 
				value
			      );
    /**
     * Save the pass-word
     */
    value = passwordField.getString ();

    SMSecurity smSecurity = new SMSecurity ();

    /**
     * Encrypt the password before storing it
     */
    String encodedPassword = smSecurity.encrypt (value);
    // An empty string is stored when encryption returns null, so the store never holds null.
    if (encodedPassword == null)
      encodedPassword = "";

    ScrollmizPlayerMidlet.dataStore.updateValue 
			      (
				"USER",
				"MAIN", 
				"PASSWORD", 
				encodedPassword
			      );


	// Then look up the selected data

	//selected logo

	int selIndex = logoChoice.getSelectedIndex ();
	// This is the reverse of parseIndex: index 0 is stored as "1".
	value = selIndex + 1 + "";
	ScrollmizPlayerMidlet.dataStore.updateValue (
						   "USER",
						   "CONTROL",
						   "DISPLAY_LOGO",
						   value
						);

    // Touch-display selection
   
    selIndex = touchChoice.getSelectedIndex ();
    value = selIndex + 1 + "";
    ScrollmizPlayerMidlet.dataStore.updateValue (
						   "USER",
						   "CONTROL",
						   "ENABLE_TOUCH_SCREEN",
						   value
						);
   // Default speed selection

   selIndex = speedChoice.getSelectedIndex ();
    value = selIndex + 1 + "";
    ScrollmizPlayerMidlet.dataStore.updateValue (
						   "USER",
						   "CONTROL",
						   "DEFAULT_SPEED",
						   value
						);
   // Default font size selection

   selIndex = fontChoice.getSelectedIndex ();
    value = selIndex + 1 + "";
    ScrollmizPlayerMidlet.dataStore.updateValue (
						   "USER",
						   "CONTROL",
						   "DEFAULT_FONT_SIZE",
						   value
						);
	//camera type

	selIndex = cameraChoice.getSelectedIndex ();

	if (selIndex == 0)
	{
		ScrollmizPlayerMidlet.dataStore.updateValue (
						   "USER",
						   "CONTROL",
						   "V_OR_I",
						   "I"
						);
	}
	else
	{
		ScrollmizPlayerMidlet.dataStore.updateValue (
						   "USER",
						   "CONTROL",
						   "V_OR_I",
						   "V"
						);
	}

	//background color

	selIndex = backgroundChoice.getSelectedIndex ();
    value = selIndex + 1 + "";
    ScrollmizPlayerMidlet.dataStore.updateValue (
						   "USER",
						   "MENU",
						   "BGC",
						   value
						);

	// columns in menu

	selIndex = columnsChoice.getSelectedIndex ();
    // The offset here is +2, not +1, so columns are stored as the count shown, for example index 1
    // is stored as "3".
    value = selIndex + 2 + "";
    ScrollmizPlayerMidlet.dataStore.updateValue (
						   "USER",
						   "MENU",
						   "COLS",
						   value
						);
	// rows in menu

	selIndex = rowsChoice.getSelectedIndex ();
    value = selIndex + 1 + "";
    ScrollmizPlayerMidlet.dataStore.updateValue (
						   "USER",
						   "MENU",
						   "ROWS",
						   value
						);

	//OS

	selIndex = osChoice.getSelectedIndex ();
	// The display text itself is stored, upper-cased, for example "Symbian S60" becomes "SYMBIAN
	// S60".
	value = osChoice.getString (selIndex);

	value = value.toUpperCase ();

	ScrollmizPlayerMidlet.dataStore.updateValue (
						   "CONFIG",
						   "INFO",
						   "OS",
						   value
						);

	// server (same for each path)

	selIndex = serverChoice.getSelectedIndex ();
	value = serverChoice.getString (selIndex);

	value = value.toUpperCase ();

	// All four path keys get the same server letter.
	ScrollmizPlayerMidlet.dataStore.updateValue (
						   "CONFIG",
						   "PATHS",
						   "I_A",
						   value
						);

	ScrollmizPlayerMidlet.dataStore.updateValue (
						   "CONFIG",
						   "PATHS",
						   "P_W_A",
						   value
						);

	ScrollmizPlayerMidlet.dataStore.updateValue (
						   "CONFIG",
						   "PATHS",
						   "P_S_A",
						   value
						);

	ScrollmizPlayerMidlet.dataStore.updateValue (
						   "CONFIG",
						   "PATHS",
						   "P_E_A",
						   value
						);
  }

/**
 * Convert a stored 1-based value to a 0-based index (0 if not a number)
 */
private static int parseIndex (final String qVal)
{
	// Converts a stored 1-based number to a 0-based index; null or non-numeric input gives 0.
	int index;

	try
	{
		index = Integer.valueOf (qVal);

		// Shifts from the 1-based stored value, so "1" gives 0 and "0" gives -1.
		--index;
	}
	catch (Exception e)
	{
		index = 0;
	}

	return index;
}

/**
 * Like indexOf, but compares after upper-casing both sides; a null value throws, and the exception
 * is not caught here.
 */
private static int indexOfUpper (final String[] strings, final String val)
{
	for (int i = 0; i < strings.length; i++)
	{
		if (strings[i].toUpperCase ().equals (val.toUpperCase ()))
		{
			return i;
		}
	}

	return 0;
}

  /**
   * Ensure the form is in memory
   */
  private void ensureForm ()
  {
    // Ensure the form exists in memory
    if ( form == null )
    {
      // Create a new configuration form
      form = new Form (title);

      // Add Scrollmiz commands
      addCommands ();

      /**
       * Set up the Command listeners
       */
      form.setCommandListener (this);
      form.setItemStateListener (this);
    }
  }

  // --------------------------------------------------
  // Public methods

  /**
   * Show the configurations form
   */
  public final void showForm ()
  {
    // Show the form
    display.setCurrent (form);
  }

  /**
   * Process user initiated events.
   * Used to process commands from the settings form.
   * @command a command option selected by the user of the form
   * @screen the form to which the event belongs
   */
  public final void commandAction (Command command, Displayable screen)
  {
    // Back command back to the previous form
    if (command == backCommand)
    {
      ScrollmizPlayerMidlet.goBack ();
    }

    // Save the amended settings
    else if (command == saveCommand)
    {
		applySettings (); 
    }
  }

  private void applySettings ()
  {
	  // Steps run in order: copy the form into the data store, persist it, apply it, then drop the
	  // wait screen.
	  midlet.showWaitScreen ();

	  saveSettings ();

      saveRecord ();

      // The midlet's own config screen is applied, not the ConfigStore written by saveRecord.
      midlet.applyConfig (midlet.getConfigScreen ());

	  midlet.hideWaitScreen ();

	  midlet.showScreen (200);
  }

	public final void itemStateChanged (Item item)
	{
		if (item instanceof ChoiceGroup)
		{
			ChoiceGroup cg = (ChoiceGroup) item;

			int selectedIndex =  cg.getSelectedIndex ();

			// The selection is read here but never used.
			final String oldSelection = cg.getString (selectedIndex);
		}
	}

  // --------------------------------------------------
  // Private methods

  /**
   * Add the back and save commands to the form
   */
  private void addCommands ()
  {
    // Add Scrollmiz commands
    form.addCommand (backCommand);
    form.addCommand (saveCommand);
  }

  /**
   * Save the settings to the device record store
   * @return true on successful save, false on save error
   */
  private boolean saveRecord ()
  {
    // store stays null if the constructor throws, and the closeStore call after the catch then throws
    // NullPointerException.
    ConfigStore store = null;
    boolean success = true;

    try
    {
      /**
       * Create instance of the data store
       * 1. Pass in the record store name
       */
      store = new ConfigStore ("SM_CFG");

      /**
       * Open the record store
       * 1. Pass in the create flag
       */
      store.openStore (true);

      /**
       * Clear before adding new record
       * 1. Pass in the record store name
       */
      store.clearAll ("SM_CFG");

      /**
       * Add the record (only one)
       * 1. Pass in the data store
       */
      int status = store.addRecord (ScrollmizPlayerMidlet.dataStore);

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
    store.closeStore ();

    return success;
  }

  /**
   * Returns "OK" after saving, or null on any exception, including when obj is not a StringBuffer.
   * The result of saveRecord is ignored.
   */
  public final Object process 
			(
			 Object obj
			)
  {
	Object toRet = null;

	try
	{
			midlet.showWaitScreen ();

			((StringBuffer) obj).toString ();
	
		  saveSettings ();

		  saveRecord ();
	  
		  midlet.hideWaitScreen ();
	  
			return new StringBuffer ("OK");
	}
	catch (Exception e)
	{
		return toRet;
	}
  }
}
