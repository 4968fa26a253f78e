package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The class is responsible for building the form, then render it for both
 * state and suburb listing.
 */
public final class SuburbListingForm implements ItemStateListener, CommandListener {
    private ScrollmizPlayerMidlet midlet;
    private Display display;
    private Form form;
    private ConfigFile suburbDb;
    private ChoiceGroup stateGroup, alphabetGroup, suburbGroup;
    private StringItem     selectedSuburbItem;
    private TextField      postcodeField;
    private Command        okCommand;
    private Command        backCommand;

    /**
     * lastStateIndex starts at 0, so reselecting the first state is not treated as a change.
     */
    private int selectedIndex, lastStateIndex = 0;
    private FormBuilder listener = null;
    private Form returnForm = null; // Form that calls this class to display
                                      // information at first, then it will be
    // returned to display information, after the
    // user selects suburb and postcode
    private String suburb, postcode, state, selectedSuburb, postcodeText,
            stateName;
    private String[] suburbNames;
    private String lastPostcode;

    /**
     * <p>
     * Constructor for a listener (normally is a form) who "listens" to the
     * event change and asks for, and displays the information in its own
     * style.
     * </p>
     *
     * @param midlet
     * @param listener
     *            Normally a form listens to this form to do its own job of
     *            displaying information; then after user selection, it steps in
     *            again to store the new information.
     * @param returnForm
     *            This form will be displayed after the user selection.
     * @param suburb
     *            This is suburb suggested by or given (pre-selected) via the
     *            caller.
     * @param postcode
     *            The description of this is similar to suburb. If postcode
     *            provided is not a number, it will be ignored.
     */
    public SuburbListingForm(ScrollmizPlayerMidlet midlet, FormBuilder listener,
            Form returnForm, Display display, String suburb, String postcode) {
        this.midlet = midlet;
        this.listener = listener;
        this.returnForm = returnForm;
        this.display = display;
        this.suburb = suburb;
        this.postcode = postcode;
    }

    /**
     * <p>
     * Build Form/UI and display it.
     * </p>
     * <p>
     * Only fetch the data of the first state from DB.
     * </p>
     */
    private String buildForm() {
        String firstState;

        midlet.showBusy();

        form = new Form("Suburbs Listing");
        Image allHomesLogo = null;
        try {
            allHomesLogo = Image.createImage("/images/allhomes/allhomes_logo_small.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageItem allHomesImage = new ImageItem("", allHomesLogo,
                ImageItem.LAYOUT_LEFT | ImageItem.LAYOUT_NEWLINE_AFTER, "");
        form.append(allHomesImage);

        suburbDb = new ConfigFile(state);
        String[] stateNames = suburbDb.getKeys();

        String[] arrayStateNames = new String[stateNames.length];
        arrayStateNames[0] = "--- State ---";
        // The copy overwrites the placeholder at index 0 with the first key, so the popup lists
        // only state keys.
        System.arraycopy(stateNames, 0, arrayStateNames, 0, arrayStateNames.length);
        stateGroup = new ChoiceGroup("State: ", ChoiceGroup.POPUP, arrayStateNames, null);

    	// Index 0 means no letter filter; indices 1..26 hold the letters a..z.
    	String[] arrayAlphabet = new String[27]; //fill in 26 characters + 1 as "ALL"
        int start_ascii = 97; //start from 'a' character
        arrayAlphabet[0] = "--- All (alphabets) ---"; //fill in phrase "Show ALL" at this item. Will be pre-select when Form open first time
        char a_chr; //such as 'a'
        String a_str; //such as "a"
        for (int i = 1 ; i <= 26 ;i++) {
        	a_chr = (char)start_ascii;
        	a_str = new Character(a_chr).toString();
        	arrayAlphabet[i]=a_str;
        	start_ascii++;
        }
        alphabetGroup = new ChoiceGroup("Alphabet prefix: ", ChoiceGroup.POPUP, arrayAlphabet, null);

        String[] values = null;
        String[] newSuburbNames ;
        // Nothing is selected yet, so this is the first state and only that state's suburbs are
        // loaded.
        selectedIndex = stateGroup.getSelectedIndex();
        firstState = stateGroup.getString(selectedIndex);
        values = suburbDb.getValues(firstState, false, null);
        newSuburbNames = new String[values.length];
        System.arraycopy(values, 0, newSuburbNames, 0, newSuburbNames.length);

        suburbGroup = new ChoiceGroup("Suburbs: ", ChoiceGroup.POPUP, newSuburbNames, null);

        // The comparison with "" checks identity, not content; a suburb that is not in the list
        // leaves the default selection unchanged.
        if ((suburb == null) || (suburb == "")) {
            suburbGroup.setSelectedIndex(0, true);
        } else {
            for (int i = 0; i < newSuburbNames.length; i++) {
                if (newSuburbNames[i].equals(suburb)) {
                    suburbGroup.setSelectedIndex(i, true);
                    break;
                }
            }
        }

        // A postcode that does not parse as a number, including null, is replaced by an empty
        // string.
        try {
            Integer.parseInt(postcode);
        } catch (Exception e) {
            postcode = "";
        }

        postcodeField = new TextField("Postcode (Optional)", postcode,
                                4, TextField.NUMERIC);

        int suburbIndex = suburbGroup.getSelectedIndex();
        // This identity test matches because postcode was set to the "" literal above; the
        // postcode of the selected suburb then fills the field.
        if(postcode=="")
            postcode = suburbDb.getValueAt(firstState, suburbIndex, false, null);

        lastPostcode = postcode;
        postcodeField.setString(postcode);

        selectedIndex = suburbGroup.getSelectedIndex();
        suburb = suburbGroup.getString(selectedIndex);
        selectedSuburbItem = new StringItem("Selected suburb: ", suburb);
        okCommand = new Command("OK", Command.OK, 2);
        backCommand = new Command("BACK", Command.BACK, 2);

        stateGroup.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        form.append(stateGroup);

        alphabetGroup.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        form.append(alphabetGroup);

        suburbGroup.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        form.append(suburbGroup);
        Spacer spacer = new Spacer(20, 20);
        form.append(spacer);
        form.append(postcodeField);

        spacer = new Spacer(20, 20);
        form.append(spacer);
        spacer = new Spacer(20, 20);
        form.append(spacer);
        form.append(selectedSuburbItem);

        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        form.setItemStateListener(this);

        midlet.hideBusy();
        // show the form from a new thread
        new Thread(new Runnable() {
            public void run() {
                display.setCurrent(form);
            }
        }).start();
        return null;
    }

    /**
     * <p>
     * Show the Form/UI for a state. When the form doesn't exist yet, it is
     * built in a new thread.
     * </p>
     *
     * @param state
     *            State name
     * @return always null
     */
    public final String showForState(String state) {
        // The state is used as the config source when the form is built; if a form already exists,
        // nothing happens.
        this.state = state;
        if (form == null) {
            new Thread(new Runnable() {
                public void run() {
                    buildForm();
                }
            }).start();
        }
        return null;
    }

    /**
     * Release the DB data and the form items.
     */
    private void disposeForm() {
        if (suburbDb != null) {
            suburbDb.clearAll();
            suburbDb = null;
        }
        if (form != null) {
            form.deleteAll();
            stateGroup.deleteAll();
            stateGroup = null;
            suburbGroup.deleteAll();
            alphabetGroup  = null;
            selectedSuburbItem = null;
            postcodeField  = null;
        }
    }

    public final void commandAction(Command com, Displayable dis) {
        if (com == okCommand) {
            listener.storeValue(selectedSuburbItem.getText(), postcodeField
                    .getString());
            disposeForm();
            display.setCurrent(returnForm);
        } else if (com == backCommand) {
            disposeForm();
            display.setCurrent(returnForm);
        }
    }

    public final void itemStateChanged(Item it) {
        if (it == stateGroup) {

            // Reset alphabetChoice to 0 + suburbChoice to 0 + Postcode to blank
            // on any change of state (e.g: NSW)

            selectedIndex = stateGroup.getSelectedIndex();
            // Only a real change of state resets the filter, the suburb list and the postcode.
            if (lastStateIndex != stateGroup.getSelectedIndex()) {
                alphabetGroup.setSelectedIndex(0, true);
                suburbGroup.setSelectedIndex(0, true);
                postcodeField.setString("");

                String[] temp = suburbsFor(it);
                    if (temp != null) fillSuburbs(temp);

                    int index = stateGroup.getSelectedIndex();
                    String stateKey = stateGroup.getString(index);
                    // The postcode of the first suburb of the new state, which matches the
                    // selection reset to 0.
                    String postcode = suburbDb.getValueAt(stateKey, 0, false,
                            null);
                    if (postcode != null) {
                        selectedIndex = suburbGroup.getSelectedIndex();
                        selectedSuburb = suburbGroup.getString(selectedIndex);
                        lastPostcode = postcode;
                        postcodeField.setString(postcode);
                        selectedSuburbItem.setText(selectedSuburb);
                    }

                lastStateIndex = stateGroup.getSelectedIndex();
            }
        }

        if (it == alphabetGroup) {

        	//keep the current selected suburb as reference before & after the list changes
        	suburb = selectedSuburbItem.getText();

        	if(alphabetGroup.getSelectedIndex() > 0){
        		suburbGroup.setSelectedIndex(0, true); //if Alphabet prefix is not 'All'
            selectedIndex = alphabetGroup.getSelectedIndex();
            String alphaKey = alphabetGroup.getString(selectedIndex);

        		suburb = suburb.toLowerCase();// convert current selected suburb to lower case
            // Throws if the selected suburb text is empty.
            char firstChar = suburb.charAt(0);
            Character tempC = new Character(firstChar);
            String tempC_Str = tempC.toString();//first char of the above suburb, to compare with alphaKey

        		String[] temp = suburbsFor(it);
            if (temp != null) fillSuburbs(temp);
            suburb = selectedSuburbItem.getText(); //re-read the current selected suburb

        		if(alphaKey.equals(tempC_Str)){ //same first character: search the list to highlight the suburb
        			for (int i = 0; i < temp.length; i++) {
        				if (suburb.equals(temp[i])) {
        					suburbGroup.setSelectedIndex(i, true);
        					break;
        				}
        			}
        		} else {
        			//different first character
        			int index = stateGroup.getSelectedIndex();
        			String stateKey = stateGroup.getString(index);
        			// The selection is not in the filtered list, so the postcode of the first
        			// entry with that prefix is shown.
        			String postcode = suburbDb.getValueAt(stateKey,0,true, alphaKey);
        			if (postcode != null) {
        				lastPostcode = postcode;
        				postcodeField.setString(postcode);
        			}
            }
        	}
        	else { //"All": show every suburb of the state
				String[] temp = suburbsFor(stateGroup);
				if (temp != null) fillSuburbs(temp);

				// A "?" text means there was no earlier suburb, so there is nothing to search for.
				if(!suburb.equals("?")){

					for (int i = 0; i < temp.length; i++) {
				if (suburb.equals(temp[i])) {
					suburbGroup.setSelectedIndex(i, true);
					break;
				}
			}
				}
			}
        	selectedIndex = suburbGroup.getSelectedIndex(); // in every case, show the suburb now selected
	    suburb = suburbGroup.getString(selectedIndex);
		// The placeholder entry is never copied into the selected suburb text.
		if (!suburb.equals("No suburbs found")) {
		    selectedSuburbItem.setText(suburb);
		}
        }

        if (it == suburbGroup) {
            selectedIndex = suburbGroup.getSelectedIndex();
            selectedSuburb = suburbGroup.getString(selectedIndex);

            if (!selectedSuburb.equals("No suburbs found")) {

            	String postcode;
            	int alphabetIndex = alphabetGroup.getSelectedIndex();
            	int index = stateGroup.getSelectedIndex();
            	String stateKey = stateGroup.getString(index);

            	// In a filtered list the position is relative to the filtered entries, so the
            	// lookup is by position within that prefix.
            	if(alphabetIndex > 0 ){ //list filtered by alphabet prefix: look up by position
            		String alphaKey = alphabetGroup.getString(alphabetIndex);
	            	postcode = suburbDb.getValueAt(stateKey, selectedIndex, true, alphaKey);
            	}
            	else { //full list: look up by suburb name
            		postcode = suburbDb.getValue(stateKey, selectedSuburb, false, null);
		}

                if (postcode != null) {
                    lastPostcode = postcode;
                    postcodeField.setString(postcode);
                    selectedSuburbItem.setText(selectedSuburb);
                }
            }
        }

        if (it == postcodeField) {
            postcodeText = postcodeField.getString();
            // Lookup starts only once four digits are entered, which is the field's maximum
            // length.
            if (postcodeText.length() >= 4) {
                // Reset alphabet choice and suburb choice before fill in
                // appropriate suburb list
                alphabetGroup.setSelectedIndex(0, true);
                suburbGroup.setSelectedIndex(0, true);

                StateSuburbs stateSuburbs = suburbDb.getEntry(postcodeText);
                if (stateSuburbs != null) {
                    stateName = stateSuburbs.stateName;
                    for (int i = 0; i < stateGroup.size(); i++) {
                        if (stateName.equals(stateGroup.getString(i))) {
                            stateGroup.setSelectedIndex(i, true);
                            lastStateIndex = i;
                        }
                    }

                    String[] temp = toArray(stateSuburbs.suburbs);
                    if (temp != null) {
                        fillSuburbs(temp);
                        selectedIndex = suburbGroup.getSelectedIndex();
                        suburb = suburbGroup.getString(selectedIndex);
                        if (!suburb.equals("No suburbs found")) {
                            selectedSuburbItem.setText(suburb);
                        }
                    }
                }

                else {
                    suburbNames = new String[1];
                    suburbNames[0] = "No suburbs found";
                    // An unknown postcode puts back the last valid postcode and shows a single
                    // placeholder entry.
                    postcodeField.setString(lastPostcode);
                    fillSuburbs(suburbNames);
                }
            }
        }
    }

    /**
     * <p>
     * Utility method to convert a vector to an array.
     * </p>
     *
     * @param v
     *            The vector contains the list of suburbs.
     * @return The array of converted from the vector.
     */
    private static String[] toArray(Vector v) {
        if (v != null) {
            String[] s = new String[v.size()];
            for (int i = 0; i < v.size(); i++) {
                s[i] = (String) v.elementAt(i);
            }
            return s;
        }
        return null;
    }

    /**
     * Replaces every choice in the suburb popup.
     */
    private void fillSuburbs(String[] list)
    {

        suburbGroup.deleteAll();
        for (int i = 0; i < list.length; i++) {
            suburbGroup.append(list[i], null);
        }
    }

    /**
     * <p>
     * Get a list of suburbs based on state name and selected alphabet.
     * </p>
     *
     * @param it
     *            The item that changed
     * @return String[], Array of suburbs
     */
    private String[] suburbsFor(Item it) {
        selectedIndex = stateGroup.getSelectedIndex();
        String state = stateGroup.getString(selectedIndex);
        String[] listOfSuburb = null;

        if (it == stateGroup) {
            selectedIndex = stateGroup.getSelectedIndex();
            String stateKey = stateGroup.getString(selectedIndex);
            listOfSuburb = suburbDb.getValues(stateKey, false, null);
        } else if (it == alphabetGroup) {
            selectedIndex = stateGroup.getSelectedIndex();
            String stateKey = stateGroup.getString(selectedIndex);
            selectedIndex = alphabetGroup.getSelectedIndex();
            String alphaKey = alphabetGroup.getString(selectedIndex);

            listOfSuburb = suburbDb.getValues(stateKey, true, alphaKey);
        }
        return listOfSuburb;
    }

    public static String buildFormOf(SuburbListingForm target) {
        return target.buildForm();
    }

    public static Display displayOf(SuburbListingForm target) {
        return target.display;
    }

    public static Form formOf(SuburbListingForm target) {
        return target.form;
    }
}
