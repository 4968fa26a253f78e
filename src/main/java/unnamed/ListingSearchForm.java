/*
 * Keeps two text values in sync between queryConfig, webConfig and the form's StringItems, and
 * maps item action ids to save-then-navigate steps. storeValue writes the values; loadContent
 * reads the two values back into primaryText and secondaryText.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

public final class ListingSearchForm extends FormBuilder implements ItemStateListener, CommandListener, ItemCommandListener {
	
	/** Store the two values and update their list items. */
	public final void storeValue(String strTitle, String strDescription) {
		primaryText = strTitle.trim();
		secondaryText = strDescription.trim();
		// Q1 and Q2 hold numeric strings. They are parsed as 1-based item positions and are also
		// passed as the first argument of the following calls; "3" updates items element 2. A
		// string that isn't numeric throws NumberFormatException.
		String mxIndex1 = queryConfig.getValue("H", "U", "Q1");
		String mxIndex2 = queryConfig.getValue("H", "U", "Q2");
		int mostLastBookopenedIndex = 0;
		mostLastBookopenedIndex = Integer.parseInt(mxIndex1);
		int leastLastBookopenedIndex = Integer.parseInt(mxIndex2);
		// The stores and items get the values untrimmed; only the two fields above are trimmed.
		queryConfig.setValue(mxIndex1, "D", "2", strTitle);
		queryConfig.setValue(mxIndex2, "D", "2", strDescription);
		
		// The WI entry of each position gives the key under which webConfig section "1" stores the
		// value.
		String xmlIndex1 = queryConfig.getValue(mxIndex1, "H", "WI");
		String xmlIndex2 = queryConfig.getValue(mxIndex2, "H", "WI");
		webConfig.setValue("1", "D", xmlIndex1, strTitle);
		webConfig.setValue("1", "D", xmlIndex2, strDescription);
		
		// Most last bookopened
		stringItem = (StringItem)items.elementAt(mostLastBookopenedIndex-1);
		stringItem.setText(strTitle);
		// Puts the same item back at the same index, so the order of the Vector is kept.
		items.removeElementAt(mostLastBookopenedIndex-1);
		items.insertElementAt(stringItem,mostLastBookopenedIndex-1);
				
		// Least last bookopened
		stringItem = (StringItem)items.elementAt(leastLastBookopenedIndex-1);
		stringItem.setText(strDescription);
		items.removeElementAt(leastLastBookopenedIndex-1);
		items.insertElementAt(stringItem,leastLastBookopenedIndex-1);
	
	}
	
	public final void loadContent() {
		// Get the Most Last Bookopened
		String mxIndex1 = queryConfig.getValue("H", "U", "Q1");
		
		// Get the Least Last Bookopened
		String mxIndex2 = queryConfig.getValue("H", "U", "Q2");		
		
		primaryText = queryConfig.getValue(mxIndex1, "D", "2");
		secondaryText = queryConfig.getValue(mxIndex2, "D", "2");
	}
	/**
	 * The id is stored as decimal text under key "8" of webConfig section "1"; setSecondaryLimit
	 * uses key "9".
	 */
	public final void addItem(int id) {
		webConfig.setValue("1", "D", "8", String.valueOf(id));
	}
	
	public final void setSecondaryLimit(int size) {
		webConfig.setValue("1", "D", "9", String.valueOf(size));
	}
	
	
	//============================================================
	//
	//        Unified Item/Command Handler
	//
	//============================================================
	
	public final void handleItemAction(int actionId) {
		// Ids 0 to 4 each save settings before acting, except 1, which only opens the suburb
		// picker; other ids do nothing.
		switch(actionId) {
		case 0:	
			saveAndLoadListing();
			break;
		case 1:
			showSuburbPicker();
			break;
		case 2:
			saveAndRelease();
			break;
		case 3:
			saveAndShowUserGuide();
			break;
		case 4:
			saveAndShowHomePage();
			break;
		default:
			
		}
	}
	
	
	//============================================================
	//
	//        Command Actions
	//
	//============================================================
	
	/**
	 * Invoke suburb selection form.
	 *
	 */
	private void showSuburbPicker() {
		// The picker gets the current form and both values, and is shown with the "SM_C_SUB"
		// record for the client id.
		SuburbListingForm searchPage = new SuburbListingForm(midlet, this, form, midlet.getDisplay(),
				primaryText, secondaryText);
		searchPage.showForState(RecordStoreUtil.loadRecord("SM_C_SUB", ScrollmizPlayerMidlet.clientId));
	}		
	
	
	/** Save settings and release resources. */
	private void saveAndRelease() {
		// The wait screen stays up only while the settings are saved.
		midlet.showWaitScreen();
		saveSettings();
		midlet.hideWaitScreen();
		midlet.releaseResources(200);
	}
			
	/** Save settings and show screen 24235. */
	private void saveAndLoadListing() {
		midlet.showWaitScreen();
		saveSettings();
		midlet.hideWaitScreen();
		midlet.showScreen(24235);
	}
	
	// Save and show screen 24450
	private void saveAndShowHomePage() {
		midlet.showWaitScreen();
		saveSettings();
		midlet.hideWaitScreen();
		midlet.showScreen(24450);
	}
	
	// Save and show screen 24400
	private void saveAndShowUserGuide() {
		midlet.showWaitScreen();
		saveSettings();
		midlet.hideWaitScreen();
		midlet.showScreen(24400);
	}

}
