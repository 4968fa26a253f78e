/*
 * Builds the request, search and Twitter search input forms and handles their commands. Each show
 * method creates a new form with an icon and a text field, stores both in shared fields, makes the
 * form current and focuses the field. commandAction then reads whichever field was shown last. A
 * non-empty entry is copied into a static field of the midlet before startAction runs with a
 * matching code, and the input is cleared afterwards. The commands are made once and compared by
 * identity.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

public final class RequestMenuListener implements CommandListener {

    public ScrollmizPlayerMidlet midlet;
    private Form form;
    private Command  backCommand;
    /**
     * Two commands share the label 'Search': this one belongs to the Twitter form, and
     * searchServiceCommand to the search service form. Only identity tells them apart.
     */
    private Command     searchCommand;
    private Command     latestCommand;
    private Command     sendRequestCommand;
    private Command     searchServiceCommand;
    private TextField input;

    public RequestMenuListener(ScrollmizPlayerMidlet midlet) {
        this.midlet = midlet;
        this.backCommand = new Command("Back", Command.BACK, 0);
        new Command("Scrolling", Command.SCREEN, 1);
        new Command("Send Notification", Command.SCREEN, 2);
        new Command("Upload", Command.SCREEN, 3);
        this.searchCommand = new Command("Search", Command.SCREEN, 4);
        this.latestCommand = new Command("Latest Message", Command.SCREEN, 5);
        this.sendRequestCommand = new Command("Send Request", Command.SCREEN, 6);
        this.searchServiceCommand = new Command("Search", Command.SCREEN, 7);
    }

    public final void showRequestService(ConfigScreen screen) {
        try {
            this.form = new Form("PadMiz Request Service");
            this.form.addCommand(this.backCommand);
            this.form.addCommand(this.sendRequestCommand);
            this.form.setCommandListener(this);
            Image icon = Image.createImage("/images/menu_large_icons/padmizrequestbig.png");
            ImageItem iconItem = new ImageItem(null, icon, ImageItem.LAYOUT_CENTER, null);
            this.form.append(iconItem);
            this.input = new TextField("", "", 100, TextField.ANY);
            this.form.append(this.input);
            this.midlet.getDisplay().setCurrent(this.form);
            // Item 0 is the icon, so item 1 is the text field that gets focus.
            this.midlet.getDisplay().setCurrentItem(this.form.get(1));
            return;
        } catch (Exception e) {
            this.midlet.hideWaitScreen();
            ScrollmizPlayerMidlet.showAlert("Info", new StringBuffer("PadMiz Request Exception: ").append(e.toString()).toString(), this.form);
            e.printStackTrace();
            return;
        }
    }

    public final void showSearchService(ConfigScreen screen) {
        try {
            this.form = new Form("PadMiz Search Service");
            this.form.addCommand(this.backCommand);
            this.form.addCommand(this.searchServiceCommand);
            this.form.setCommandListener(this);
            Image icon = Image.createImage("/images/menu_large_icons/padmizsearchbig.png");
            ImageItem iconItem = new ImageItem(null, icon, ImageItem.LAYOUT_CENTER, null);
            this.form.append(iconItem);
            this.input = new TextField("", "", 100, TextField.ANY);
            this.form.append(this.input);
            this.midlet.getDisplay().setCurrent(this.form);
            this.midlet.getDisplay().setCurrentItem(this.form.get(1));
            return;
        } catch (Exception e) {
            this.midlet.hideWaitScreen();
            ScrollmizPlayerMidlet.showAlert("Info", new StringBuffer("PadMiz Search Exception: ").append(e.toString()).toString(), this.form);
            e.printStackTrace();
            return;
        }
    }

    public final void showTwitterSearch(ConfigScreen screen) {
        try {
            this.form = new Form("Twitter Search Service");
            this.form.addCommand(this.backCommand);
            this.form.addCommand(this.searchCommand);
            this.form.addCommand(this.latestCommand);
            this.form.setCommandListener(this);
            Image icon = Image.createImage("/images/menu_large_icons/twittersearchbig.png");
            // Spacer strings sit before and after the icon, which makes the text field item 3.
            this.form.append("                                                                          ");
            ImageItem iconItem = new ImageItem(null, icon, ImageItem.LAYOUT_CENTER, null);
            this.form.append(iconItem);
            this.form.append("                                                     ");
            this.input = new TextField("", "", 100, TextField.ANY);
            this.form.append(this.input);
            this.midlet.getDisplay().setCurrent(this.form);
            this.midlet.getDisplay().setCurrentItem(this.form.get(3));
            return;
        } catch (Exception e) {
            this.midlet.hideWaitScreen();
            ScrollmizPlayerMidlet.showAlert("Info", new StringBuffer("Twitter Search Exception: ").append(e.toString()).toString(), this.form);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Handles commands from whichever form is current, since all three forms set this listener.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if(command == this.backCommand) {
            ScrollmizPlayerMidlet.goBack();
        } else if(command == this.searchServiceCommand) {
            // Empty input is ignored: the form stays as it is and no action starts.
            if(this.input.getString().length() <= 0) {
                return;
            }

            // The static field keeps the entry after the input is cleared, so the text outlives
            // this form's field.
            ScrollmizPlayerMidlet.padmizSearchText = this.input.getString();
            this.midlet.startAction(25910);
            this.input.setString("");
        } else if(command == this.sendRequestCommand) {
            if(this.input.getString().length() <= 0) {
                return;
            }

            ScrollmizPlayerMidlet.requestText = this.input.getString();
            this.midlet.startAction(25900);
            this.input.setString("");
        } else if(command == this.searchCommand) {
            if(this.input.getString().length() <= 0) {
                return;
            }

            ScrollmizPlayerMidlet.twitterSearchText = this.input.getString();
            this.midlet.startAction(25800);
            this.input.setString("");
        } else if(command == this.latestCommand) {
            // The latest-message action needs no input, so it runs even when the field is empty,
            // and it still clears the field.
            this.midlet.startAction(25801);
            this.input.setString("");
        }

    }
}
