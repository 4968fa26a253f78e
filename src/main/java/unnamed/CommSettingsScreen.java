/*
 * Shows a form of connection settings and saves them. show() builds the form from the
 * "USER"/"CONNECTION" values in the shared data store and, outside demo mode, creates one
 * ServiceSearcher, prepares the device list and starts a search. commandAction and
 * itemStateChanged route user input to the private helpers. Saving copies the form into the data
 * store first and then writes the whole store as the "SM_CFG" record, so saveSettings must run
 * before saveConfigRecord. While demoMode is set, every Bluetooth path is skipped and the
 * communication type is forced back to WAP.
 */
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
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/***********************************************************************************************
 *
 * Module: Communication Settings Screen
 * Function: Displays and saves the connection options.
 *
 ***********************************************************************************************/
public final class CommSettingsScreen extends BaseScreen implements ItemStateListener, CommandListener {
	
	//============================================================
	//
	//        Private Constants and Data
	//
	//============================================================	
			
	private Command backCommand = new Command("Back", Command.BACK, 2);	
	/**
	 * Each item command has priority 2. Select Device and Save are attached to the form, while Ok,
	 * Cancel and Search Device are attached to the device list.
	 */
	private Command headerCommand = new Command("Header", Command.ITEM, 2);
	private Command selectDeviceCommand = new Command("Select Device", Command.ITEM, 2);
	private Command searchDeviceCommand = new Command("Search Device", Command.ITEM, 2);
	private Command saveCommand = new Command("Save", Command.ITEM, 2);
	private Command okCommand = new Command("Ok", Command.ITEM, 2);
	private Command cancelCommand = new Command("Cancel", Command.ITEM, 2);
	
	// Define the form that is used to display information about this particular screen
	private Form form = null;
	
	// Define the choice list
	private List deviceList = null;
	
	// Define parent midlet
	private ScrollmizPlayerMidlet midlet = null;
	
	//Screen display handle
	private Display display = null;
	
	/**
	 * These hold the Bluetooth device name and three times; the three time fields accept only
	 * digits.
	 */
	private TextField deviceNameField = null;
	private TextField sessionTimeField = null;
	private TextField listenTimeField = null;
	private TextField waitTimeField = null;
	
	/** Communication options. */
	private ChoiceGroup commTypeGroup = null;
	
	/**
	 * Holds the label text of the chosen choice entry, not its index; commandAction compares it
	 * with "Bluetooth".
	 */
	private String selectedType = null;
	
	private String title = null;
	
	/*
	 * To hold a list of devices, initially none available.
	 */
	private String[] deviceNames = {"NONE"};
	
	/**
	 * The only slot is filled only outside demo mode, so getDevice(0) returns null in demo mode.
	 */
	private ServiceSearcher[] devices = new ServiceSearcher[1];
	
	/**
	 * Holds the text that saveConfigRecord sends to the error log when it fails.
	 */
	private String errorMessage = null;
	
	/** When set, Bluetooth is disabled and WAP is always used. */
	private boolean demoMode = true;
	
	
	/**
	 * The references must be stored before buildForm, because the form title comes from title and
	 * the search callbacks use midlet. This method does not make the form current; showMainForm
	 * does that.
	 */
	public final void show(ScrollmizPlayerMidlet parentMidlet, Display disp, String titleName) {
		midlet = parentMidlet;
		display = disp;
		title = titleName;
		// Search services for appropriate bluetooth device
		if(demoMode == false) {
			devices[0] = new ServiceSearcher(midlet, this, ServiceSearcher.modeDefault);
		}
		buildForm();
		ensureForm();
		if(demoMode == false) {
			showDeviceList(deviceNames);
			devices[0].startSearch();
		}
	}
	
	/**
	 * Only index 0 exists; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public final ServiceSearcher getDevice(int index) {
		return devices[index];
	}

	//============================================================
	//
	//        Private and Protected Methods
	//
	//============================================================	
	
	/**
	 * Builds the settings form on first use.
	 *
	 */
	private void buildForm() {
		// Runs only once; later calls keep the form, and any edits in it, as they are.
		if(form == null) {
			form = new Form(title);
			addMainCommands();
			form.setCommandListener(this);
			form.setItemStateListener(this);
			
			String[] strArray = {"Bluetooth", "Wireless Access Protocol"};
			commTypeGroup = new ChoiceGroup("Select Communication Type", ChoiceGroup.EXCLUSIVE, strArray, null);
			// Any stored type other than "BT" selects the WAP entry.
			String commsType = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONNECTION", "DEFAULT_COMMS_TYPE");
			if(commsType.equals("BT")) {
				commTypeGroup.setSelectedIndex(0, true);
				selectedType = commTypeGroup.getString(0);
			} else {
				commTypeGroup.setSelectedIndex(1, true);
				selectedType = commTypeGroup.getString(1);
			}
			// In demo mode, index 1 (WAP) is selected no matter what was stored.
			if(demoMode == true) {
				commTypeGroup.setSelectedIndex(1, true);
				selectedType = commTypeGroup.getString(1);
			}
			form.append(commTypeGroup);
			
			String btDeviceName = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONNECTION", "DEFAULT_BT_DEVICE_NAME");
			deviceNameField = new TextField("BT Device Name", btDeviceName, 255, TextField.ANY);
			form.append(deviceNameField);
			
			String connectionTime = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONNECTION", "C_CT");
			// NUMERIC fields reject initial text that isn't a number, so a stored value that isn't
			// numeric makes this constructor throw IllegalArgumentException.
			sessionTimeField = new TextField("My connection session time: ", connectionTime, 255, TextField.NUMERIC);
			form.append(sessionTimeField);
			
			String serverListeningTime = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONNECTION", "C_SLT");
			listenTimeField = new TextField("My server listening time: ", serverListeningTime, 255, TextField.NUMERIC);
			form.append(listenTimeField);
			
			String playerWaitingTime = ScrollmizPlayerMidlet.dataStore.getValue("USER", "CONNECTION", "C_PWT");
			waitTimeField = new TextField("My player waiting time: ", playerWaitingTime, 255, TextField.NUMERIC);
			form.append(waitTimeField);
		}
	}	
	
	/**
	 * Builds a bare form with the main commands only while form is still null; after buildForm it
	 * changes nothing.
	 */
	private void ensureForm() {
		if(form == null) {
			form = new Form(title);
			addMainCommands();
			form.setCommandListener(this);
			form.setItemStateListener(this);
		}
	}
	
	/**
	 * The list is built from the names only once; later calls ignore new names.
	 */
	private void showDeviceList(String[] deviceList) {
		if(this.deviceList == null) {
			this.deviceList = new List("Bluetooth Device List", List.EXCLUSIVE, deviceList, null);
			int selectedIndex = 0;
			// The names are matched to the device name field ignoring case, and the last match
			// wins; with {"NONE"} and a field of "none", index 0 is selected.
			for(int i = 0;i < deviceList.length;i++) {
				String strDeviceNameEntry = deviceList[i];
				if(strDeviceNameEntry.equalsIgnoreCase(deviceNameField.getString())) {
					selectedIndex = i;
				}
			}
			this.deviceList.setSelectedIndex(selectedIndex,true);
			addListCommands();
			this.deviceList.setCommandListener(this);
		}		
	}
	
	/**
	 * Used when leaving the device list by Ok or Cancel.
	 */
	private void restoreMainForm() {
		display.setCurrent(form);		
	}
	
	/** Show main form. */
	public final void showMainForm() {
		display.setCurrent(form);		
	}
	
	private void showDeviceListForm() {
		display.setCurrent(deviceList);
	}
	
	/**
	 * The choice label decides the stored code: "Bluetooth" gives "BT", and any other label gives
	 * "WAP".
	 */
	private void saveSettings() {
		if(commTypeGroup.getString(commTypeGroup.getSelectedIndex()).equals("Bluetooth")) {
			ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONNECTION", "DEFAULT_COMMS_TYPE", "BT");
		} else {
			ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONNECTION", "DEFAULT_COMMS_TYPE", "WAP");
		}
		// Demo mode overwrites the code that was just stored with "WAP".
		if(demoMode == true) {
			ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONNECTION", "DEFAULT_COMMS_TYPE", "WAP");
		}

		// Other preferences
		ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONNECTION", "DEFAULT_BT_DEVICE_NAME", deviceNameField.getString());
		// C_CT, C_SLT and C_PWT take the session, listening and waiting times just as typed, with
		// no range check.
		ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONNECTION", "C_CT", sessionTimeField.getString());
		ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONNECTION", "C_SLT", listenTimeField.getString());
		ScrollmizPlayerMidlet.dataStore.setValue("USER", "CONNECTION", "C_PWT", waitTimeField.getString());
	}
	
	//============================================================
	//
	//        Screen and Controller Overrides
	//
	//============================================================


	/**
	 * Intercept command actions from the form and the device list.
	 * @param c the command
	 * @param d the displayable
	 */
	public final void commandAction(Command c, Displayable d) {
		// Commands are matched by identity with the fields above.
		if(c == backCommand) {
			ScrollmizPlayerMidlet.goBack();
		} else if(c == selectDeviceCommand) {
			// Device selection and search do nothing in demo mode or while WAP is chosen.
			if((demoMode == false) && (selectedType.equals("Bluetooth"))) {
				showDeviceListAction();
			}
		} else if(c == searchDeviceCommand) {
			if((demoMode == false) && (selectedType.equals("Bluetooth"))) {
				refreshDevices();
			}
		} else if(c == cancelCommand) {
			cancel();
		} else if(c == okCommand) {
			selectDevice();
		} else if(c == headerCommand) {
			showMainForm();
		} else if(c == saveCommand) {
			saveAndClose();
		}
	}
	
	/**
	 * The wait screen covers the save and config reload; the result of saveConfigRecord is not
	 * checked here.
	 */
	private void saveAndClose() {
		midlet.showWaitScreen();
		saveSettings();
		saveConfigRecord();
		midlet.applyConfig(midlet.getConfigScreen());
		midlet.hideWaitScreen();
		midlet.releaseResources(200);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.lcdui.ItemStateListener#itemStateChanged(javax.microedition.lcdui.Item)
	 */
	public final void itemStateChanged(Item item) {
		// Only ChoiceGroup changes update selectedType; text field edits are read only at save
		// time.
		if(item instanceof javax.microedition.lcdui.ChoiceGroup) {
			ChoiceGroup cg = (ChoiceGroup)item;
			selectedType = cg.getString(cg.getSelectedIndex());
		}
		// Undoes any user choice in demo mode, so Bluetooth can't stay selected.
		if(demoMode == true) {
			commTypeGroup.setSelectedIndex(1, true);
			selectedType = commTypeGroup.getString(1);
		}
	}

	//============================================================
	//
	//        Command Management
	//
	//============================================================
	
	private void addMainCommands() {
		form.addCommand(backCommand);
		form.addCommand(selectDeviceCommand);	
		form.addCommand(saveCommand);
	}
	
	private void addListCommands() {
		deviceList.addCommand(cancelCommand);
		deviceList.addCommand(okCommand);
		deviceList.addCommand(searchDeviceCommand);
	}
	
	/**
	 * Builds the list if needed and then displays it.
	 */
	private void showDeviceListAction() {
		showDeviceList(deviceNames);
		showDeviceListForm();
	}
	
	private void refreshDevices() {
		devices[0].startSearch();
	}
	
	/**
	 * Copies the chosen name into the form and passes the list position minus one to the searcher;
	 * position 0, the "NONE" entry, gives -1.
	 */
	private void selectDevice() {
		String str = deviceList.getString(deviceList.getSelectedIndex());
		deviceNameField.setString(str);
		devices[0].searchService((deviceList.getSelectedIndex() - 1));
		restoreMainForm();		
	}
	
	private void cancel() {
		restoreMainForm();	
	}
	
	
	//============================================================
	//
	//        Persistence Management Helpers
	//
	//============================================================	
			
	private boolean saveConfigRecord() {
		// Clears the "SM_CFG" store and writes the whole data store as one record. A negative
		// result from addRecord or any exception is a failure; the message goes to the error log
		// and false is returned.
		ConfigStore configStore = null;
		boolean successNotification = true;
		try {
			configStore = new ConfigStore("SM_CFG");
			configStore.openStore(true);
			configStore.clearAll("SM_CFG");
			int errorNumber = configStore.addRecord(ScrollmizPlayerMidlet.dataStore);
			if(errorNumber < 0) {
				errorMessage = "Add configuration record error: " + configStore.lastError;
				successNotification = false;
			}
		} catch(Exception ex) {
			successNotification = false;
			errorMessage = ex.toString();
		}
		if(successNotification == false) {
			ScrollmizPlayerMidlet.errorLog.send(errorMessage);
		}
		configStore.closeStore();
		return successNotification;
	}
	
	//============================================================
	//
	//        Overrides
	//
	//============================================================		
			
	/**
	 * Save contents of settings to stable storage.
	 *
	 * @param context a StringBuffer
	 * @return a status object OK/NULL
	 */
	public final Object performSave(Object context) {
		// If any exception occurs, including a context that isn't a StringBuffer, null is returned
		// instead of "OK".
		try {
			midlet.showWaitScreen();
			((StringBuffer)context).toString();
			saveSettings();
			saveConfigRecord();
			midlet.hideWaitScreen();
			return new StringBuffer("OK");
		} catch (Exception ex) {
			return null;
		} 
    }	
}
