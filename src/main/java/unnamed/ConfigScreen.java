/*
 * Lets the user view and edit the player's settings on a form, then saves them. buildForm takes a
 * form code and, depending on it, fills the fields and systemFields vectors with text fields built
 * from values in the shared ScrollmizPlayerMidlet.dataStore. On save, applyForm uses the same code
 * to copy each field back into dataStore by its position. saveConfig then writes the whole
 * dataStore as one record in the "SM_CFG" record store. loadConfig and loadConfigFrom replace
 * dataStore with a new ConfigSettings parsed from stored or given text. buildForm must run before
 * any save, because the store methods read the vectors it fills.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * An instance holds the state of one form and listens for its own commands. The static helpers
 * work on the shared dataStore directly and need no instance.
 */
public final class ConfigScreen extends BaseScreen implements CommandListener {
  /**
   * Both commands have priority 1.
   */
  private Command exitCommand = new Command("Exit", Command.EXIT, 1);
  private Command saveCommand = new Command("Save", Command.OK, 1);
  /**
   * Replaced on every buildForm call, so a reference taken before a rebuild still points to the
   * old form and its old fields.
   */
  public Form form;
  private ScrollmizPlayerMidlet midlet = null;
  /**
   * Scratch reference, reassigned for each field as it is built; afterwards it holds only the last
   * field. Values are read back through the vectors, not through this.
   */
  private TextField tf;
  private TextField emailTf;
  /**
   * User-level fields in the order they were built. Index i here must match index i in
   * storeProfile or storeFullProfile, so inserting a field means shifting every later index in the
   * matching store method.
   */
  private Vector fields = new Vector();
  /**
   * Remembered by buildForm and passed back to applyForm, so a save works on the same field layout
   * that was built.
   */
  private int formType;
  /**
   * Kept apart from fields so the 3055 layout, which builds both the full profile and the system
   * fields, can store each list by its own indexes starting at 0.
   */
  private Vector systemFields = new Vector();
  /**
   * Holds the raw text that loadConfig last read from the record store.
   */
  private String configText = null;
  private String title = null;
  /**
   * Set by saveConfig when a save fails, then sent to the error log.
   */
  private String errorMessage = null;

  /**
   * Stores only the midlet and the title. Both vectors start empty, so applyForm before buildForm
   * would fail on its first elementAt call.
   */
  public ConfigScreen(ScrollmizPlayerMidlet paramScrollmizPlayerMidlet, String paramString) {
    this.midlet = paramScrollmizPlayerMidlet;
    this.title = paramString;
  }

  /**
   * Reads one value addressed by three keys. Any exception, for example when dataStore has not
   * been set, is swallowed and null is returned, so a null result does not tell an error apart
   * from whatever getValue itself returns.
   */
  public static String getConfig(String paramString1, String paramString2, String paramString3) {
    try {
      return ScrollmizPlayerMidlet.dataStore.getValue(paramString1, paramString2, paramString3);
    } catch (Exception localException) {
    }
    return null;
  }

  /**
   * Changes the value in memory only; nothing reaches the record store until saveConfig runs.
   * Exceptions are dropped without notice.
   */
  public static void writeConfig(String paramString1, String paramString2, String paramString3, String paramString4) {
    try {
      ScrollmizPlayerMidlet.dataStore.setValue(paramString1, paramString2, paramString3, paramString4);
    } catch (Exception localException) {
    }
  }

  /**
   * Ignores its argument. Applies the current form to dataStore and saves it, returning "OK" or
   * "ERROR" as a StringBuffer. If an exception is thrown, it shows a blocking warning and returns
   * null, so callers must check for null before calling toString. Unlike saveProfile, it shows no
   * wait screen and does not reload the page.
   */
  public final Object runAndReport(Object paramObject)
  {
    try
    {
      applyForm(formType);
      if (saveConfig())
        return new StringBuffer("OK");
      return new StringBuffer("ERROR");
    }
    catch (Exception localException)
    {
      new BlockingAlert("ScrollMiz", StringUtil.formatMessage("EXCEPTION: " + localException.toString()), AlertType.WARNING, this.midlet);
    }
    return null;
  }

  /**
   * The same apply-and-save steps as runAndReport, but wrapped in the midlet's wait screen and
   * followed by a page reload. The reload runs whether or not the save worked, and only the
   * returned text reports the outcome.
   */
  private StringBuffer saveProfile() {
    this.midlet.showWaitScreen();
    applyForm(formType);
    boolean b = saveConfig();
    this.midlet.hideWaitScreen();
    this.midlet.reloadPage();
    if (b)
      return new StringBuffer("OK");
    return new StringBuffer("ERROR");
  }

  /**
   * Exit goes back to the main menu. Save shows message 24250 on success and 24260 on failure.
   */
  public final void commandAction(Command paramCommand, Displayable paramDisplayable) {
    // Commands are compared by identity, so only the two Command objects created by this instance
    // can match.
    if (paramCommand == this.exitCommand) {
      this.midlet.refreshMenu();
    } else if (paramCommand == this.saveCommand)
      if (saveProfile().toString().equals("OK"))
        this.midlet.showMessage(24250);
      else
        this.midlet.showMessage(24260);
  }

  /**
   * Replaces the shared dataStore with a fresh, opened ConfigSettings, which discards any values
   * loaded before. Returns true in every case; a failure in open would surface as an exception
   * instead.
   */
  public static boolean initConfig()
  {
    ScrollmizPlayerMidlet.dataStore = new ConfigSettings();
    ScrollmizPlayerMidlet.dataStore.open();
    return true;
  }

  /**
   * Rewrites the store: opens it with true, clears every record, then adds the whole dataStore as
   * one record. A negative index from addRecord means failure, and ConfigStore.lastError is
   * appended to the message. Returns true only when no step failed.
   */
  public final boolean saveConfig() {
	ConfigStore localRecordStoreManager=null;
    // Stays true unless the add reports a negative index or some step throws.
    boolean k = true;
    try {
      localRecordStoreManager = new ConfigStore("SM_CFG");
      localRecordStoreManager.openStore(true);
      // Cleared before adding, so repeated saves replace the stored configuration rather than
      // piling up extra records.
      localRecordStoreManager.clearAll("SM_CFG");
      int i = localRecordStoreManager.addRecord(ScrollmizPlayerMidlet.dataStore);
      if (i < 0) {
        this.errorMessage = new StringBuffer("Add configuration record error: ").append(localRecordStoreManager.lastError).toString();
        k = false;
      }
    } catch (Exception localException) {
      this.errorMessage = localException.toString();
      k = false;
    }
    // Both failure paths end here, and errorMessage holds the text of whichever one happened, so
    // the log receives exactly one message per failed save.
    if (!k) {
      ScrollmizPlayerMidlet.errorLog.send(this.errorMessage);
    }
    // Closing comes after the log call and runs on both the success and the failure path.
    localRecordStoreManager.close();
    return k;
  }

  /**
   * Returns true only when the store opens, holds at least one record and yields non-null text;
   * that text then becomes a new shared dataStore. Each false path closes the store before
   * returning, and dataStore is left as it was on those paths. If setSource throws, dataStore has
   * already been replaced by the new object; the exception shows an info alert, and the method
   * closes the store and returns false.
   */
  public final boolean loadConfig() {
	ConfigStore localRecordStoreManager = null;
    try {
      String openError;
      localRecordStoreManager = new ConfigStore("SM_CFG");
      // A non-null result from openStore(true) is an open error. In that case the store is opened
      // again and closed without reading.
      if ((openError = localRecordStoreManager.openStore(true)) != null) {
        localRecordStoreManager.openStore();
        localRecordStoreManager.close();
        return false;
      }
      // Zero records means no configuration has been saved yet; the caller keeps its current
      // dataStore.
      if (localRecordStoreManager.getRecordCount() <= 0) {
        localRecordStoreManager.close();
        return false;
      }
      // The text is kept in configText, so it stays on the instance after the method returns.
      this.configText = localRecordStoreManager.loadConfig();
      if (this.configText == null) {
        localRecordStoreManager.close();
        return false; 
        }
      // A new ConfigSettings is created rather than reusing the old one, so no earlier values
      // survive into the loaded configuration.
      ScrollmizPlayerMidlet.dataStore = new ConfigSettings();
      ScrollmizPlayerMidlet.dataStore.setSource(this.configText);
      localRecordStoreManager.close();
      return true;
    }
    catch (Exception localException)
    {
      new BlockingAlert("ScrollMiz", StringUtil.formatMessage("LOAD CFG from store exception: " + localException.toString()), AlertType.INFO, this.midlet);
    }
    localRecordStoreManager.close();
    return false;
  }

  /**
   * Replaces dataStore with settings parsed from the given text, without touching the record
   * store. Returns false on any exception. If setSource throws, dataStore is already the new
   * object and stays that way; if the constructor throws, the old dataStore remains.
   */
  public static boolean loadConfigFrom(String paramString)
  {
    try
    {
      ScrollmizPlayerMidlet.dataStore = new ConfigSettings();
      ScrollmizPlayerMidlet.dataStore.setSource(paramString);
      return true;
    }
    catch (Exception localException) {
    }
    return false;
  }

  /**
   * Each call makes a new Form titled with the constructor's title and refills the vectors for the
   * given code. The code is stored so that applyForm later mirrors this switch.
   */
  public final void buildForm(int paramInt)
  {
    this.formType = paramInt;
    this.form = new Form(this.title);
    switch (paramInt)
    {
    case 3045:
      buildProfileForm(this.form);
      break;
    // No break here: code 3055 builds the full profile fields, then falls into 3066 and adds the
    // system fields after them. Code 3060 gets only the full profile fields. A code with no case,
    // such as 3064, gives a form that holds only the two commands.
    case 3055:
      buildFullForm(this.form);
    case 3066:
      buildSystemForm(this.form);
      break;
    case 3060:
      buildFullForm(this.form);
    }
    // Commands and the listener are attached for every code, including codes with no case.
    this.form.addCommand(this.exitCommand);
    this.form.addCommand(this.saveCommand);
    this.form.setCommandListener(this);
  }

  /**
   * Builds two fields in a new fields vector: phone at index 0 and password at index 1.
   * storeProfile reads exactly these two positions.
   */
  private void buildProfileForm(Form paramForm) {
    this.fields = new Vector();
    String str1;
    String str2;
    paramForm.append("-ScrollMiz My Profile-");
    str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "MAIN", "PHONE");
    this.tf = new TextField("* Phone", str1, 255, TextField.PHONENUMBER);
    this.fields.addElement(this.tf);
    paramForm.append(this.tf);
    str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "MAIN", "PASSWORD");
    // The stored password is encrypted. The field shows the SMSecurity decryption, and
    // storeProfile encrypts the edited text again on save.
    str2 = new SMSecurity().decrypt(str1);
    // PASSWORD masks the input and NUMERIC limits it to digits. The maximum size is 255, not the 6
    // the label names, so the length is not enforced here.
    this.tf = new TextField("* Password (6 digits)", str2, 255, TextField.PASSWORD | TextField.NUMERIC);
    this.fields.addElement(this.tf);
    paramForm.append(this.tf);
  }

  /**
   * Builds 38 fields in fields at indexes 0 to 37, and storeFullProfile reads them back by those
   * exact positions. Everything is built inside one try: if any step throws, the stack trace is
   * printed and the form keeps only the fields added so far, while storeFullProfile still expects
   * all 38.
   */
  private void buildFullForm(Form paramForm) {
    this.fields = new Vector();
    try {
      String str1;
      String str2;
      paramForm.append("-ScrollMiz My Profile-");
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "MAIN", "PHONE");
      this.tf = new TextField("* Phone", str1, 255, TextField.PHONENUMBER);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "MAIN", "PASSWORD");
      str2 = new SMSecurity().decrypt(str1);
      this.tf = new TextField("* Password (6 digits)", str2, 255, TextField.PASSWORD | TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "MAIN", "EMAIL");
      // The stored email is in encoded form. decodeAngles turns it back for display, and
      // storeFullProfile encodes the edited text again with encodeAngles.
      str2 = StringUtil.decodeAngles(str1);
      this.emailTf = new TextField("Email", str2, 255, TextField.EMAILADDR);
      this.fields.addElement(this.emailTf);
      paramForm.append(this.emailTf);
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "DEFAULT_DOC_NAME");
      this.tf = new TextField("Doc Name", str1, 255, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "DEFAULT_ENCODE");
      this.tf = new TextField("Encode Name", str1, 255, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "DEFAULT_SPEED");
      // A maximum size of 1 limits NUMERIC fields like this one to a single digit, 0 to 9. Under
      // MIDP, a stored value longer than the maximum, or one that breaks the constraint (for
      // example "10" or "a"), makes the TextField constructor throw IllegalArgumentException,
      // which ends the build in the catch below.
      this.tf = new TextField("Default Speed", str1, 1, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "DEFAULT_FONT_SIZE");
      this.tf = new TextField("Default Font Size", str1, 1, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "MENU", "BGC");
      this.tf = new TextField("Menu Background Color", str1, 1, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "MENU", "COLS");
      this.tf = new TextField("Menu icons columns", str1, 1, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "MENU", "ROWS");
      this.tf = new TextField("Menu icons rows", str1, 1, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "S_CACHE");
      // Size 1 with ANY holds one character of any kind; the M or D named in the label is not
      // checked.
      this.tf = new TextField("Screen cache (M-Memory, D-DB)", str1, 1, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "S_SDY");
      this.tf = new TextField("Pixel rows scrolled SPEED 1 (1-9)", str1, 1, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "S_MDY");
      this.tf = new TextField("Pixel rows scrolled SPEED 2 (1-9)", str1, 1, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "S_LDY");
      this.tf = new TextField("Pixel rows scrolled SPEED 3 (1-9)", str1, 1, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "S_SSF");
      // A size of 3 allows delays from 0 to 999 ms.
      this.tf = new TextField("Referesh delay (ms) SPEED 1", str1, 3, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "S_MSF");
      this.tf = new TextField("Referesh delay (ms) SPEED 2", str1, 3, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "S_FSF");
      this.tf = new TextField("Referesh delay (ms) SPEED 3", str1, 3, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "S_DF");
      this.tf = new TextField("Change delay time (ms 1-9)", str1, 1, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "DEFAULT_LINE_MODE");
      this.tf = new TextField("Default Display Line Mode", str1, 255, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "DEFAULT_LINES_CNT");
      // A size of 2 allows 0 to 99 lines.
      this.tf = new TextField("Manual scroll (up/down)lines", str1, 2, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "E_LD");
      this.tf = new TextField("Email list order (0/1)", str1, 1, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "E_MODE");
      this.tf = new TextField("Email access mode (P/L)", str1, 1, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "F_AT");
      // Whatever is entered here is not necessarily saved: storeFullProfile applies its own rule
      // to this value and to A_AT before writing them.
      this.tf = new TextField("Feed access (P-Portal / D-Direct)", str1, 1, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "A_AT");
      this.tf = new TextField("Article access (P-Portal / D-Direct)", str1, 1, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      // Serializes the document between reading A_AT and E_AF; the text is not used.
      ScrollmizPlayerMidlet.dataStore.xmlDoc.serialize();
      
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "E_AF");
      this.tf = new TextField("Get email attachment (Y-Yes / N-No)", str1, 1, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "E_IF");
      this.tf = new TextField("Get email images (Y-Yes / N-No)", str1, 1, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "E_IQ");
      // A size of 3 allows 0 to 999; the 25 to 100 range in the label is not checked.
      this.tf = new TextField("Set email image quality (25-100%)", str1, 3, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "V_F");
      this.tf = new TextField("Take photo (Y/N)", str1, 1, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "P_F");
      this.tf = new TextField("Take video (Y/N)", str1, 1, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
      
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "V_OR_I");
      this.tf = new TextField("Set camera mode (V/I)", str1, 1, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
      
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "PI_T");
      this.tf = new TextField("Set image type (jpeg, png..)", str1, 255, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
      
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "PR_YN");
      this.tf = new TextField("Use default photo resolution (Y/N)", str1, 1, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "PR_W");
      // A size of 3 caps the entry at 999 for both photo width and photo height.
      this.tf = new TextField("Photo width resolution", str1, 3, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
    
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "PR_H");
      this.tf = new TextField("Photo height resolution", str1, 3, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "IMG_C");
      this.tf = new TextField("Set photos count for scroll", str1, 1, TextField.NUMERIC);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
      
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "EMAIL_DATA_COMPRESSION");
      this.tf = new TextField("Email compression (Y/N)", str1, 1, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);

      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "EMAIL_DATA_ENCRYPTION");
      this.tf = new TextField("Email encryption (Y/N)", str1, 1, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
      
      str1 = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONTROL", "RSS_DATA_COMPRESSION");
      this.tf = new TextField("RSS compression (Y/N)", str1, 1, TextField.ANY);
      this.fields.addElement(this.tf);
      paramForm.append(this.tf);
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  /**
   * Builds 14 CONFIG fields in systemFields at indexes 0 to 13, matching storeSystemConfig. Unlike
   * buildFullForm there is no catch here, so a TextField exception leaves buildForm before the
   * commands are added.
   */
  private void buildSystemForm(Form localForm)
  {
    this.systemFields = new Vector();
    String str1;
    localForm.append("-System Configuration-");

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "INFO", "OS");
    this.tf = new TextField("Change/Set OS: ", str1, 255, TextField.ANY);
    this.systemFields.addElement(this.tf);
    localForm.append(this.tf);

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "P_PATHS", "KEY");
    this.tf = new TextField("Photos Directory: ", str1, 255, TextField.ANY);
    this.systemFields.addElement(this.tf);
    localForm.append(this.tf);

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "P_PATHS", "TARGET");
    this.tf = new TextField("Target directory (S-Simulation/P-Phone): ", str1, 255, TextField.ANY);
    this.systemFields.addElement(this.tf);
    localForm.append(this.tf);

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "P_PATHS", "S");
    this.tf = new TextField("Simulation directory: ", str1, 255, TextField.ANY);
    this.systemFields.addElement(this.tf);
    localForm.append(this.tf);

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "P_PATHS", "P");
    this.tf = new TextField("Phone directory: ", str1, 255, TextField.ANY);
    this.systemFields.addElement(this.tf);
    localForm.append(this.tf);

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "PATHS", "I_A");
    // Size 1 with ANY allows a single character of any kind, so the listed letters P, S, D and L
    // are not checked. The same holds for the other access fields below.
    this.tf = new TextField("Internet Access (P/S/D/L)", str1, 1, TextField.ANY);
    this.systemFields.addElement(this.tf);
    localForm.append(this.tf);

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "PATHS", "I_URL");
    // The URL constraint is an input hint for the device; the text is neither validated nor
    // changed.
    this.tf = new TextField("Internet URL", str1, 255, TextField.URL);
    this.systemFields.addElement(this.tf);
    localForm.append(this.tf);

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "PATHS", "P_W_A");
    this.tf = new TextField("Portal WEB Access (P/S/D/L)", str1, 1, TextField.ANY);
    this.systemFields.addElement(this.tf);
    localForm.append(this.tf);

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "PATHS", "P_W_URL");
    this.tf = new TextField("Portal Web URL", str1, 255, TextField.URL);
    this.systemFields.addElement(this.tf);
    localForm.append(this.tf);

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "PATHS", "P_S_A");
    this.tf = new TextField("Portal Server Access (P/S/D/L)", str1, 1, TextField.ANY);
    this.systemFields.addElement(this.tf);
    localForm.append(this.tf);

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "PATHS", "P_S_URL");
    this.tf = new TextField("Portal Server URL", str1, 255, TextField.URL);
    this.systemFields.addElement(this.tf);
    localForm.append(this.tf);

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "PATHS", "P_E_A");
    this.tf = new TextField("Portal Email Access (P/S/D/L)", str1, 1, TextField.ANY);
    this.systemFields.addElement(this.tf);
    localForm.append(this.tf);

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "PATHS", "P_E_URL");
    this.tf = new TextField("Portal Email URL", str1, 255, TextField.URL);
    this.systemFields.addElement(this.tf);    
    localForm.append(this.tf);

    str1 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "CONFIG", "E_S");
    this.tf = new TextField("Portal Email Simulation (Y/N)", str1, 1, TextField.ANY);
    this.systemFields.addElement(this.tf);
    localForm.append(this.tf);
  }

  /**
   * Mirrors buildForm's switch so that each code stores what it built. 3055 falls through and also
   * stores the system fields; 3064 and codes with no case store nothing, so a save then writes
   * dataStore unchanged.
   */
  private void applyForm(int paramInt)
  {
    switch (paramInt)
    {
    case 3045:
      storeProfile();
      break;
    case 3055:
      storeFullProfile();
    case 3066:
      storeSystemConfig();
      break;
    case 3060:
      storeFullProfile();
      break;
    case 3064:
      break;
    }
  }

  /**
   * Reads fields 0 and 1 as buildProfileForm laid them out. buildFullForm puts phone and password
   * at the same positions.
   */
  private void storeProfile() {
    TextField localTextField1 = (TextField )this.fields.elementAt(0);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "MAIN", "PHONE", localTextField1.getString());
    localTextField1 = (TextField)this.fields.elementAt(1);
    String str1 = localTextField1.getString();
    SMSecurity localSMSecurity = new SMSecurity();
    String str2;
    // A null from encrypt is stored as an empty string, so this method never writes a null
    // PASSWORD.
    if ((str2 = localSMSecurity.encrypt(str1)) == null)
      str2 = "";
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "MAIN", "PASSWORD", str2);
  }

  /**
   * Copies all 38 fields back by fixed index, following buildFullForm's order exactly. A field
   * missing at any index ends the method with an exception, and the values before that index have
   * already been written.
   */
  private void storeFullProfile() {
    TextField localTextField2 = (TextField)this.fields.elementAt(0);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "MAIN", "PHONE", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(1);
    String str1 = localTextField2.getString();
    SMSecurity localSMSecurity = new SMSecurity();
    String str3;
    if ((str3 = localSMSecurity.encrypt(str1)) == null)
      str3 = "";
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "MAIN", "PASSWORD", str3);
    // The email is encoded before storing, which matches the decodeAngles call used when the field
    // was built.
    String str2 = StringUtil.encodeAngles((localTextField2 = (TextField)this.fields.elementAt(2)).getString());
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "MAIN", "EMAIL", str2);
    localTextField2 = (TextField)this.fields.elementAt(3);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "DEFAULT_DOC_NAME", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(4);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "DEFAULT_ENCODE", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(5);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "DEFAULT_SPEED", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(6);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "DEFAULT_FONT_SIZE", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(7);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "MENU", "BGC", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(8);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "MENU", "COLS", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(9);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "MENU", "ROWS", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(10);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "S_CACHE", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(11);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "S_SDY", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(12);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "S_MDY", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(13);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "S_LDY", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(14);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "S_SSF", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(15);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "S_MSF", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(16);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "S_FSF", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(17);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "S_DF", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(18);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "DEFAULT_LINE_MODE", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(19);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "DEFAULT_LINES_CNT", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(20);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "E_LD", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(21);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "E_MODE", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(22);
    String str4;
    if ((str4 = localTextField2.getString().toUpperCase()) != "P")
      str4 = "P";
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "F_AT", str4);
    localTextField2 = (TextField)this.fields.elementAt(23);
    if ((str4 = localTextField2.getString().toUpperCase()) != "P")
      str4 = "P";
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "A_AT", str4);
    localTextField2 = (TextField)this.fields.elementAt(24);
    // Indexes 24 onward follow the fields built after A_AT: attachments, images, quality, camera,
    // resolution, count and the compression flags.
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "E_AF", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(25);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "E_IF", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(26);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "E_IQ", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(27);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "V_F", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(28);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "P_F", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(29);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "V_OR_I", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(30);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "PI_T", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(31);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "PR_YN", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(32);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "PR_W", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(33);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "PR_H", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(34);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "IMG_C", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(35);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "EMAIL_DATA_COMPRESSION", localTextField2.getString());
    localTextField2 = (TextField)this.fields.elementAt(36);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "EMAIL_DATA_ENCRYPTION", localTextField2.getString());

    localTextField2 = (TextField)this.fields.elementAt(37);
    ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONTROL", "RSS_DATA_COMPRESSION", localTextField2.getString());
  }

  /**
   * Writes the 14 system fields back by the indexes buildSystemForm used. It then sets
   * INSTALL_TIMESTAMP only when that value is null or empty, so the first save sets it and later
   * saves leave it unchanged.
   */
  private void storeSystemConfig() {
    TextField localTextField = (TextField)this.systemFields.elementAt(0);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "INFO", "OS", localTextField.getString());

    localTextField = (TextField)this.systemFields.elementAt(1);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "P_PATHS", "KEY", localTextField.getString());

    localTextField = (TextField)this.systemFields.elementAt(2);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "P_PATHS", "TARGET", localTextField.getString());

    localTextField = (TextField)this.systemFields.elementAt(3);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "P_PATHS", "S", localTextField.getString());

    localTextField = (TextField)this.systemFields.elementAt(4);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "P_PATHS", "P", localTextField.getString());

    localTextField = (TextField)this.systemFields.elementAt(5);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "PATHS", "I_A", localTextField.getString());

    localTextField = (TextField)this.systemFields.elementAt(6);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "PATHS", "I_URL", localTextField.getString());

    localTextField = (TextField)this.systemFields.elementAt(7);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "PATHS", "P_W_A", localTextField.getString());

    localTextField = (TextField)this.systemFields.elementAt(8);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "PATHS", "P_W_URL", localTextField.getString());

    localTextField = (TextField)this.systemFields.elementAt(9);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "PATHS", "P_S_A", localTextField.getString());

    localTextField = (TextField)this.systemFields.elementAt(10);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "PATHS", "P_S_URL", localTextField.getString());

    localTextField = (TextField)this.systemFields.elementAt(11);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "PATHS", "P_E_A", localTextField.getString());

    localTextField = (TextField)this.systemFields.elementAt(12);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "PATHS", "P_E_URL", localTextField.getString());

    localTextField = (TextField)this.systemFields.elementAt(13);
    ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "CONFIG", "E_S", localTextField.getString());

    String str = null;
    if ((str = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "CONFIG", "INSTALL_TIMESTAMP")) == null || (str.length() <= 0)) {
      Date localDate = new Date();
      // Date.getTime gives milliseconds since the Unix epoch, which is written as a decimal
      // string.
      ScrollmizPlayerMidlet.dataStore.setValue("CONFIG", "CONFIG", "INSTALL_TIMESTAMP", new StringBuffer().append(localDate.getTime()).toString());
    }
  }
}
