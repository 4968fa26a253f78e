/*
 * Lets the user pick one email account from the shared emailYml list, or delete one, and then
 * saves the choice. buildForm reads COUNT and the numbered i_NAME, i_UID and i_ADDRESS fields, and
 * preselects the entry whose uid matches the stored USER/MAIN/EMAIL_UID. Select saves the chosen
 * uid and address into dataStore, along with a hex copy of the whole list, and then writes
 * dataStore as the one record of the "SM_CFG" store. When opened with scrollmizAccount set, Select
 * only returns to the menu. deleteAccount clears the stores that belong to an account, renumbers
 * the list and saves the same way.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class EmailAccountForm implements ItemStateListener, CommandListener {
    private Command backCommand;

    private Command selectCommand;

    private Command deleteCommand;

    private Form form;

    private ScrollmizPlayerMidlet midlet;

    private Display display;

    private ChoiceGroup accountChoice;

    private String title;

    private String errorMessage;

    private String selectedUid;

    /**
     * This flag is static and is overwritten on every open, so the last open decides what
     * saveAndClose does on every instance.
     */
    public static boolean scrollmizAccount = false;

    public EmailAccountForm() {
        this.backCommand = new Command("Back", Command.BACK, 2);
        this.selectCommand = new Command("Select", Command.ITEM, 2);
        this.deleteCommand = new Command("Delete", Command.ITEM, 2);
        this.form = null;
        this.midlet = null;
        this.display = null;
        this.accountChoice = null;
        this.title = null;
        this.errorMessage = null;
        this.selectedUid = null;
    }

    /**
     * The form is built only on the first open of an instance. Later opens show the existing form,
     * and a new title is not applied.
     */
    public final void open(ScrollmizPlayerMidlet midlet, Display display, String title, boolean scrollmizAccount) {
        this.midlet = midlet;
        this.display = display;
        this.title = title;
        EmailAccountForm.scrollmizAccount = scrollmizAccount;
        this.buildForm();
    }

    private void buildForm() {
        if (this.form == null) {
            this.form = new Form(this.title);
            this.addCommands();
            this.form.setCommandListener(this);
            this.form.setItemStateListener(this);
            // With no account list, the form is left empty and is not shown. Because form is
            // already set, a later open skips this block and shows the empty form.
            if((ScrollmizPlayerMidlet.emailYml == null)) {
                return;
            }

            String value;
            // COUNT is parsed with Integer.parseInt, so text that is not a number throws
            // NumberFormatException out of open.
            if ((value = ScrollmizPlayerMidlet.emailYml.getField("BODY", "COUNT")) != null
                    && value.length() > 0) {
                int count;
                String[] names = new String[count = Integer.parseInt(value)];
                String[] uids = new String[count];
                String[] addresses = new String[count];
                int selectedIndex = 0;
                this.selectedUid = ScrollmizPlayerMidlet.dataStore.getValue("USER", "MAIN", "EMAIL_UID");
                // An empty uid matches no entry, so index 0 stays selected.
                if ((this.selectedUid == null)) {
                    this.selectedUid = "";
                }

                for(int index = 0; index < count; ++index) {
                    value = ScrollmizPlayerMidlet.emailYml.getField("BODY", index + "_NAME");
                    names[index] = new String(value);
                    // If the stored uid equals 1_UID in a list of three, selectedIndex becomes 1.
                    // If several entries share that uid, the last one is selected.
                    if ((value = ScrollmizPlayerMidlet.emailYml.getField("BODY", index + "_UID")).equals(this.selectedUid)) {
                        selectedIndex = index;
                    }

                    uids[index] = new String(value);
                    value = ScrollmizPlayerMidlet.emailYml.getField("BODY", index + "_ADDRESS");
                    addresses[index] = new String(value);
                }

                this.accountChoice = new ChoiceGroup("Select email account", Choice.EXCLUSIVE, names, null);
                this.accountChoice.setSelectedIndex(selectedIndex, true);
                // The preselected uid is saved at once, so EMAIL_UID agrees with the shown
                // selection even if the user leaves with Back.
                ScrollmizPlayerMidlet.e_userId = uids[selectedIndex];
                ScrollmizPlayerMidlet.dataStore.setValue("USER", "MAIN", "EMAIL_UID", uids[selectedIndex]);
                this.form.append(this.accountChoice);
            } else {
                // The message replaces the form, and return leaves the form unshown.
                this.midlet.showMessage(
                        "Please download form the Portal your email accounts. \nUse: \n'5 My Portal' followed by 'Download My Emails",
                        ScrollmizPlayerMidlet.currentDisplayable);
                return;
            }
        }

        this.ensureForm();
        this.show();
    }

    private void ensureForm() {
        if (this.form == null) {
            this.form = new Form(this.title);
            this.addCommands();
            this.form.setCommandListener(this);
            this.form.setItemStateListener(this);
        }

    }

    public final void show() {
        this.display.setCurrent(this.form);
    }

    /**
     * Only this form's own three commands are acted on; any other command does nothing.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if ((command == this.backCommand)) {
            ScrollmizPlayerMidlet.goBack();
        } else if ((command == this.selectCommand)) {
            this.saveAndClose();
        } else if ((command == this.deleteCommand)) {
            this.midlet.showScreen(24455);
        }
    }

    /**
     * The wait screen covers the save and the config reload. The menu is refreshed only after the
     * wait screen is hidden.
     */
    private void saveAndClose() {
        if (scrollmizAccount) {
            this.midlet.returnToMenu();
        } else {
            this.midlet.showWaitScreen();
            this.saveSelectedAccount();
            this.saveConfig();
            this.midlet.applyConfig(this.midlet.getConfigScreen());
            this.midlet.hideWaitScreen();
            this.midlet.refreshMenu();
            this.midlet.returnToMenu();
        }
    }

    public final void deleteAccount() {
        int selectedIndex;
        // Index 0, the first account in the list, can never be deleted, and choosing it only shows
        // an error. A showConfirm result of 0 is the only answer that goes on to delete.
        if ((selectedIndex = this.accountChoice.getSelectedIndex()) <= 0) {
            this.midlet.showError("Can't delete ScrollMiz email account");
        } else if (this.midlet.showConfirm("Do you want to delete this email account?",
                this.display.getCurrent()) == 0) {
            this.midlet.showWaitScreen();
            // The uid must be read before removeAccount renumbers the list, because afterwards
            // selectedIndex points at a different entry.
            String uid = ScrollmizPlayerMidlet.emailYml.getField("BODY", selectedIndex + "_UID");
            MessageStore headerStore;
            AttachmentStore store = (headerStore = new MessageStore("SME_IN_HDR")).store;
            // The store names are listed before the header store is emptied. Each name that starts
            // with the uid is cleared below.
            String[] storeNames = store.listNames();
            headerStore.deleteMessagesFrom("SME_IN_HDR");
            if (storeNames.length > 0) {
                for(int index = 0; index < storeNames.length; ++index) {
                    String storeName;
                    // stores belonging to the account are prefixed with its uid
                    if ((storeName = storeNames[index]).startsWith(uid)) {
                        new MessageStore(storeName).store.deleteAll();
                    }
                }
            }

            // removeAccount resets the choice to index 0, so saveSelectedAccount then saves the
            // first remaining account. The ChoiceGroup still shows the old names.
            this.removeAccount(selectedIndex);
            this.saveSelectedAccount();
            this.saveConfig();
            this.midlet.applyConfig(this.midlet.getConfigScreen());
            this.midlet.hideWaitScreen();
            this.midlet.refreshMenu();
            this.midlet.returnToMenu();
        }
    }

    /**
     * The choice index is used directly as the entry number in emailYml, so the choice order must
     * match the numbered entries.
     */
    private void saveSelectedAccount() {
        int selectedIndex = this.accountChoice.getSelectedIndex();
        String value = ScrollmizPlayerMidlet.emailYml.getField("BODY", selectedIndex + "_UID");
        ScrollmizPlayerMidlet.dataStore.setValue("USER", "MAIN", "EMAIL_UID", value);
        ScrollmizPlayerMidlet.e_userId = value;
        value = ScrollmizPlayerMidlet.emailYml.getField("BODY", selectedIndex + "_ADDRESS");
        ScrollmizPlayerMidlet.dataStore.setValue("USER", "MAIN", "EMAIL", value);
        // The whole account list is stored as hex under EMAIL_YML next to the chosen uid and
        // address.
        String hex = StringUtil.textToHex(ScrollmizPlayerMidlet.emailYml.serialize());
        ScrollmizPlayerMidlet.dataStore.setValue("USER", "MAIN", "EMAIL_YML", hex);
    }

    // Rebuilds the account list without the given entry, renumbering the rest
    private void removeAccount(int removedIndex) {
        MessageBuilder builder = new MessageBuilder();
        String text = ScrollmizPlayerMidlet.emailYml.getField("BODY", "COUNT");

        int count;
        try {
            // If COUNT cannot be parsed, it is treated as 1.
            count = Integer.parseInt(text);
        } catch (Exception e) {
            count = 1;
        }

        // With COUNT 3 and removedIndex 1, the new list gets COUNT 2. Entry 0 stays at 0 and entry
        // 2 moves to 1.
        builder.writeBody("COUNT", "" + (count - 1));
        int targetIndex = 0;

        for(int index = 0; index < count; ++index) {
            if (index != removedIndex) {
                String value = ScrollmizPlayerMidlet.emailYml.serialize();
                String name = ScrollmizPlayerMidlet.emailYml.getField("BODY", index + "_NAME");
                builder.writeBody(targetIndex + "_NAME", name);
                value = ScrollmizPlayerMidlet.emailYml.getField("BODY", index + "_UID");
                builder.writeBody(targetIndex + "_UID", value);
                value = ScrollmizPlayerMidlet.emailYml.getField("BODY", index + "_ADDRESS");
                builder.writeBody(targetIndex + "_ADDRESS", value);
                ++targetIndex;
            }
        }

        // The rebuilt builder replaces the shared list, so later getField calls anywhere read the
        // renumbered entries.
        ScrollmizPlayerMidlet.emailYml = builder;
        this.accountChoice.setSelectedIndex(0, true);
        text = StringUtil.textToHex(ScrollmizPlayerMidlet.emailYml.serialize());
        ScrollmizPlayerMidlet.dataStore.setValue("USER", "MAIN", "EMAIL_YML", text);
    }

    public final void itemStateChanged(Item item) {
        if ((item instanceof ChoiceGroup)) {
            ChoiceGroup group;
            (group = (ChoiceGroup)item).getString(group.getSelectedIndex());
        }

    }

    private void addCommands() {
        this.form.addCommand(this.backCommand);
        this.form.addCommand(this.selectCommand);
        this.form.addCommand(this.deleteCommand);
    }

    /**
     * The store is emptied before dataStore is added, so "SM_CFG" holds only this record. A
     * negative record id or an exception counts as a failure, and the error text is sent to
     * errorLog. The store is closed on both paths.
     */
    private boolean saveConfig() {
        ConfigStore configStore = null;
        boolean saved = true;

        try {
            (configStore = new ConfigStore("SM_CFG")).openStore(true);
            configStore.clearAll("SM_CFG");
            if (configStore.addRecord(ScrollmizPlayerMidlet.dataStore) < 0) {
                this.errorMessage = "Add configuration record error: " + configStore.lastError;
                saved = false;
            }
        } catch (Exception e) {
            this.errorMessage = e.toString();
            saved = false;
        }

        if (!saved) {
            ScrollmizPlayerMidlet.errorLog.send(this.errorMessage);
        }

        configStore.closeStore();
        return saved;
    }
}
