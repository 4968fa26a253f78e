/*
 * Shows photo thumbnails in forms and lets the user open an enlarged view, delete a photo, and add
 * or remove photos in a shared selection list. open must run first, since it builds the display,
 * the first form and the commands. showPhotos and showEmailPhotos fill a form with one ImageItem
 * per name and store the name as its alt text, so the command handlers can read it back. Static
 * state picks each item's commands and where Back leads: 0 is the photo list, 1 the selection
 * list, 3 the enlarged view and 4 a step awaiting Confirm. Each action first builds the enlarged
 * view on a worker thread, and Confirm then runs the action held in pendingAction.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public final class PhotoListView implements CommandListener, ItemCommandListener {
    /**
     * Static, so shared by every instance; when it is 1, Back from the list states returns to the
     * compose screen of navigator.
     */
    public static int listMode = 0;
    /**
     * Names picked for the selection list, created on the first add; being static, it outlives any
     * one view.
     */
    public static Vector selectedPhotos = null;
    public static int state = 0;
    /**
     * List state (below 3) that Back restores when leaving the enlarged view or a pending step.
     */
    private int savedState = 0;
    private Display display;
    /**
     * Action Confirm will run: 1 is a plain enlarge, 2 add, 3 remove, 4 delete, and 0 none.
     */
    private int pendingAction = 0;
    private Form photoForm;
    private Form emailForm;
    private Form enlargeForm;
    private Command scrollCommand;
    private Command enlargeCommand;
    private Command confirmCommand;
    private Command backCommand;
    private Command deleteCommand;
    private Command viewListCommand;
    private Command editEmailCommand;
    private Command editFbCommand;
    private Command addToListCommand;
    private Command removeFromListCommand;
    private Command tagFbCommand;
    private Command uploadFbCommand;
    private String photoPath = null;
    private ScrollmizPlayerMidlet midlet = null;
    private EmailComposer navigator = null;
    private String title = null;
    private Vector photoNames = null;
    private String rootDir = null;
    /**
     * Name the next action applies to; applyCommands overwrites it with each item it sets up.
     */
    public String currentPhoto = null;
    
    public PhotoListView(String title) {
        super();
        this.title = title;
    }
    
    /**
     * Must come before any show method, since createCommands makes the display, the first form and
     * every command those methods attach.
     */
    public final void open(ScrollmizPlayerMidlet midlet, EmailComposer emailComposer,
            String photoPath, int listMode) {
        this.midlet = midlet;
        this.navigator = emailComposer;
        this.photoPath = photoPath;
        PhotoListView.listMode = listMode;
        this.createCommands();
    }
    
    /**
     * The photo form is shown at once, still empty; command priorities order the menu, with lower
     * values marking more important commands.
     */
    private void createCommands() {
        this.photoForm = new Form(this.title);
        this.display = this.midlet.getDisplay();
        this.display.setCurrent(this.photoForm);
        this.backCommand = new Command("Back", Command.BACK, 0);
        this.photoForm.addCommand(this.backCommand);
        this.scrollCommand = new Command("Scroll Photos", Command.ITEM, 0);
        this.enlargeCommand = new Command("Enlarge Photo", Command.ITEM, 1);
        this.addToListCommand = new Command("Add to List", Command.ITEM, 2);
        this.deleteCommand = new Command("Delete Photo", Command.ITEM, 3);
        this.removeFromListCommand = new Command("Remove from List", Command.ITEM, 4);
        this.viewListCommand = new Command("View List", Command.ITEM, 5);
        this.editEmailCommand = new Command("Edit Email", Command.ITEM, 6);
        this.editFbCommand = new Command("Edit FB", Command.ITEM, 10);
        this.confirmCommand = new Command("Confirm", Command.ITEM, 11);
        this.tagFbCommand = new Command("Tag FB Friend", Command.ITEM, 12);
        this.uploadFbCommand = new Command("Upload to Facebook", Command.ITEM, 13);
    }
    
    /**
     * Reloads the names from storage and refills the photo form, reusing the one open made;
     * returns false when no photos are found.
     */
    public final boolean showPhotos() {
        this.loadPhotoList();
        if (this.photoForm != null) {
            clearForm(this.photoForm);
        }
        else {
            this.photoForm = new Form("Photo List");
        }
        // Removing and then adding Back restores it after applyCommands took it off for the
        // enlarged view; adding a command a form already has does nothing.
        this.photoForm.removeCommand(this.backCommand);
        this.photoForm.addCommand(this.backCommand);
        this.photoForm.setCommandListener(this);
        return this.fillForm(this.photoForm, this.photoNames);
    }
    
    /**
     * Only Back is handled here; item commands arrive through the Item overload.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.backCommand) {
            if (PhotoListView.state == 0) {
                if (PhotoListView.listMode == 1) {
                    this.navigator.showComposeForm();
                    return;
                }
                ScrollmizPlayerMidlet.goBack();
            }
            else if (PhotoListView.state == 1 && PhotoListView.listMode == 1) {
                this.navigator.showComposeForm();
                return;
            }
            else {
                // Leaving the enlarged view or a pending step restores the list it came from, and
                // leaving the selection list otherwise returns to the photo list; any pending
                // action is dropped.
                if (PhotoListView.state == 3 || PhotoListView.state == 4) {
                    PhotoListView.state = this.savedState;
                }
                else if (PhotoListView.state == 1) {
                    PhotoListView.state = 0;
                }
                this.pendingAction = 0;
                this.photoForm.removeCommand(this.backCommand);
                this.photoForm.addCommand(this.backCommand);
                this.display.setCurrent(PhotoListView.state == 1 ? this.emailForm : this.photoForm);
            }
        }
    }
    
    /**
     * Each branch reads the photo name from the item's alt text. Enlarge opens state 3 with action
     * 1, while delete, add and remove open state 4 with actions 4, 2 and 3, which Confirm later
     * runs.
     */
    public final void commandAction(final Command command, final Item item) {
        if (command == this.enlargeCommand) {
            final ImageItem imageItem = (ImageItem)item;
            this.currentPhoto = imageItem.getAltText();
            this.startWorker(imageItem.getAltText(), 3, 1);
        }
        else if (command == this.confirmCommand) {
            this.currentPhoto = ((ImageItem)item).getAltText();
            this.finishAction();
        }
        else if (command == this.scrollCommand) {
            this.currentPhoto = ((ImageItem)item).getAltText();
            this.midlet.showScreen(24360);
        }
        else if (command == this.deleteCommand) {
            final ImageItem imageItem = (ImageItem)item;
            this.currentPhoto = imageItem.getAltText();
            this.startWorker(imageItem.getAltText(), 4, 4);
        }
        else if (command == this.addToListCommand) {
            final ImageItem imageItem = (ImageItem)item;
            this.currentPhoto = imageItem.getAltText();
            this.startWorker(imageItem.getAltText(), 4, 2);
        }
        else if (command == this.removeFromListCommand) {
            this.startWorker(((ImageItem)item).getAltText(), 4, 3);
        }
        else if (command == this.viewListCommand) {
            this.showEmailPhotos(PhotoListView.listMode);
        }
        else if (command == this.editEmailCommand) {
            if (PhotoListView.listMode == 1) {
                this.navigator.showComposeForm();
                return;
            }
            this.midlet.showScreen(23000);
        }
        else if (command == this.tagFbCommand) {
            this.midlet.showScreen(24700);
        }
        else if (command == this.uploadFbCommand) {
            this.midlet.showScreen(25140);
        }
    }
    
    /**
     * Runs the action startWorker saved, on currentPhoto. Remove returns to a refreshed selection
     * list in state 1; any other case, including action 0, returns to the photo list in state 0.
     */
    private void finishAction() {
        switch (this.pendingAction) {
            case 4: {
                this.deletePhoto(this.currentPhoto);
                break;
            }
            case 2: {
                updateSelection(this.currentPhoto, true);
                break;
            }
            case 3: {
                updateSelection(this.currentPhoto, false);
                PhotoListView.state = 1;
                this.pendingAction = 0;
                this.showEmailPhotos(PhotoListView.listMode);
                this.display.setCurrent(this.emailForm);
                return;
            }
            default: {
                break;
            }
        }
        PhotoListView.state = 0;
        this.pendingAction = 0;
        this.photoForm.removeCommand(this.backCommand);
        this.photoForm.addCommand(this.backCommand);
        this.display.setCurrent(this.photoForm);
    }
    
    /**
     * Adds (add true) or removes a name in the shared selection. Adding never makes a duplicate, and
     * removing from a null list does nothing.
     */
    private static void updateSelection(final String element, final boolean add) {
        if (add) {
            if (PhotoListView.selectedPhotos == null) {
                PhotoListView.selectedPhotos = new Vector();
            }
            if (!PhotoListView.selectedPhotos.contains(element)) {
                PhotoListView.selectedPhotos.addElement(element);
            }
        }
        else {
            if (PhotoListView.selectedPhotos == null) {
                return;
            }
            if (PhotoListView.selectedPhotos.contains(element)) {
                PhotoListView.selectedPhotos.removeElement(element);
            }
        }
    }
    
    /**
     * Builds one page of text starting at the named photo. Each photo gets a date line from
     * StringUtil, a blank line, a marker line built from photoPrefix and the name, and another
     * blank line. An empty list gives a notice instead. Any exception gives null; an unknown name,
     * for example, makes elementAt(-1) throw.
     */
    public final StringBuffer buildPhotoText(final String s) {
        try {
            final StringBuffer sb = new StringBuffer();
            this.loadPhotoList();
            if (this.photoNames.size() <= 0) {
                sb.append("No photos found");
                return sb;
            }
            final int indexOfPhoto = this.indexOfPhoto(s);
            for (int i = indexOfPhoto, n = this.findEndIndex(indexOfPhoto); i <= n; ++i) {
                final String s2 = (String)this.photoNames.elementAt(i);
                sb.append(String.valueOf(StringUtil.dateFromFileName(s2)) + "\n");
                sb.append("\n");
                sb.append("^" + ScrollmizPlayerMidlet.photoPrefix + "DB^" + s2 + "\n");
                sb.append("\n");
            }
            return sb;
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * State 1 is set before filling so applyCommands attaches the selection commands; returns
     * false when nothing is selected.
     */
    public final boolean showEmailPhotos(final int n) {
        PhotoListView.listMode = n;
        PhotoListView.state = 1;
        if (this.emailForm != null) {
            clearForm(this.emailForm);
        }
        else {
            this.emailForm = new Form("Email Photo List");
        }
        this.emailForm.removeCommand(this.backCommand);
        this.emailForm.addCommand(this.backCommand);
        this.emailForm.setCommandListener(this);
        return this.fillForm(this.emailForm, PhotoListView.selectedPhotos);
    }
    
    /**
     * The form is shown before the list is checked, so an empty list still leaves the cleared form
     * on screen. A photo that fails to load is logged and skipped, and true is returned whenever
     * the list has entries.
     */
    private boolean fillForm(final Form form, final Vector vector) {
        this.display.setCurrent(form);
        // thumbnails are sized to fit three per row
        final int rowWidth = FeedListScreen.viewWidth - 4;
        final int thumbSize = MathUtil.exactQuotient(rowWidth, 3) - 12;
        if (vector == null || vector.size() <= 0) {
            return false;
        }
        if (vector.size() <= 0) {
            return false;
        }
        for (int i = 0; i < vector.size(); ++i) {
            final String s = (String)vector.elementAt(i);
            try {
                final Image thumbnail = this.loadThumbnail(s, thumbSize, thumbSize);
                final ImageItem imageItem = new ImageItem(null, thumbnail, Item.LAYOUT_DEFAULT, s);
                // Commands follow the static state, so callers must set state before filling.
                this.applyCommands(imageItem, PhotoListView.state);
                imageItem.setItemCommandListener(this);
                form.append(imageItem);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }
    
    private static void clearForm(final Form form) {
        if (form == null) {
            return;
        }
        if (form.size() <= 0) {
            return;
        }
        form.deleteAll();
    }
    
    /**
     * Saves the list's state (a step from the enlarged view keeps the one saved when it opened),
     * switches to the given state and shows the wait screen. showEnlarged later hides the wait
     * screen on the worker thread.
     */
    private void startWorker(final String s, final int newState, final int pendingAction) {
        if (PhotoListView.state < 3) {
            this.savedState = PhotoListView.state;
        }
        PhotoListView.state = newState;
        this.pendingAction = pendingAction;
        this.midlet.showWaitScreen();
        // builds the enlarged view on a background thread
        new Runnable() {
            public Thread worker = null;
            public String path = null;
            public int mode = 4;
            
            public final void start(final String path, final int mode) {
                try {
                    this.path = path;
                    this.mode = mode;
                    this.worker = new Thread(this);
                    this.worker.start();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
            public final void run() {
                PhotoListView.this.showEnlarged(this.path, this.mode);
            }
        }.start(s, newState);
    }
    
    /**
     * Runs on the worker thread. The image is fitted to the view less 10 by 24 pixels, and if
     * loading fails the item is built with a null image. Commands come from the enlarged-view
     * branch of applyCommands, so pendingAction decides whether the item offers the list actions
     * or Confirm.
     */
    public final void showEnlarged(final String altText, final int n) {
        if (this.enlargeForm == null) {
            this.enlargeForm = new Form("Enlarge Photo");
        }
        else {
            this.enlargeForm.deleteAll();
        }
        this.enlargeForm.setCommandListener(this);
        Image image = null;
        try {
            image = this.loadThumbnail(altText, FeedListScreen.viewWidth - 10, FeedListScreen.viewHeight - 24);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        final ImageItem imageItem = new ImageItem(null, image, Item.LAYOUT_DEFAULT, altText);
        this.applyCommands(imageItem, 3);
        imageItem.setItemCommandListener(this);
        this.enlargeForm.append(imageItem);
        this.midlet.hideWaitScreen();
        this.display.setCurrent(this.enlargeForm);
    }
    
    /**
     * Clears the photo form first. With storageMode 1 the file is deleted from the file store, and
     * a failure leaves only an error item on the form; otherwise ImageLoader removes it. On
     * success the list is reloaded and refilled in state 0.
     */
    private void deletePhoto(final String s) {
        this.photoForm.deleteAll();
        if (ScrollmizPlayerMidlet.storageMode == 1) {
            if (!FileStore.deleteFile("c:///nokia/images", s)) {
                final StringItem stringItem = new StringItem("Error deleteing file: ", s);
                stringItem.setItemCommandListener(this);
                this.photoForm.append(stringItem);
                return;
            }
        }
        else {
            ImageLoader.deleteImage(s, ScrollmizPlayerMidlet.photoPrefix);
        }
        PhotoListView.state = 0;
        this.showPhotos();
    }
    
    /**
     * storageMode 1 decodes the raw file and scales it; other modes use ImageLoader's cached copy.
     * Exceptions pass to the callers, which log them.
     */
    private Image loadThumbnail(final String pathname, final int width, final int height) {
        Image image = null;
        if (ScrollmizPlayerMidlet.storageMode == 1) {
            final byte[] b = FileStore.readFile("c:///nokia/images", pathname);
            final Image image2 = Image.createImage(b, 0, b.length);
            image = ImageLoader.scaleImage(image2, width, height);
        }
        else {
            image = ImageLoader.loadCachedImage(width, height, pathname, ScrollmizPlayerMidlet.photoPrefix, true);
        }
        return image;
    }
    
    /**
     * storageMode 1 lists images through ImageLoader by photoPrefix; other modes list
     * photoDirectory entries for that prefix.
     */
    private void loadPhotoList() {
        if (ScrollmizPlayerMidlet.storageMode == 1) {
            this.rootDir = FileStore.getRootPath();
            this.photoNames = ImageLoader.listNokiaImages(ScrollmizPlayerMidlet.photoPrefix);
        }
        else {
            this.photoNames = ImageLoader.listDirPrefixes(ScrollmizPlayerMidlet.photoPrefix, ScrollmizPlayerMidlet.photoDirectory);
        }
    }
    
    /**
     * Returns the first exact match, or -1 for an empty list or an unknown name.
     */
    private int indexOfPhoto(final String anObject) {
        if (this.photoNames.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < this.photoNames.size(); ++i) {
            if (((String)this.photoNames.elementAt(i)).equals(anObject)) {
                return i;
            }
        }
        return -1;
    }
    
    // last index of the page starting at n, limited by the page size
    private int findEndIndex(final int n) {
        if (this.photoNames.size() <= 0) {
            return -1;
        }
        if (this.photoNames.size() < n + 1) {
            return -1;
        }
        // Counts entries until photosPerPage is reached or the last index. Example: with 20 photos
        // and 5 per page, start 3 gives 7 (indices 3 to 7) and start 18 gives 19, a short page. A
        // start past the end gives -1.
        int n2 = 0;
        int i = n;
        while (i < this.photoNames.size() - 1) {
            ++n2;
            if (n2 >= ScrollmizPlayerMidlet.photosPerPage) {
                break;
            }
            ++i;
        }
        return i;
    }
    
    /**
     * Takes Back off the photo form before adding the set for viewState. The list states put Back
     * back on the photo form; the enlarged states put it on enlargeForm, which showEnlarged must
     * have created.
     */
    private void applyCommands(final ImageItem imageItem, final int viewState) {
        this.currentPhoto = imageItem.getAltText();
        this.photoForm.removeCommand(this.backCommand);
        this.clearCommands(imageItem);
        switch (viewState) {
            case 0: {
                this.photoForm.addCommand(this.backCommand);
                imageItem.addCommand(this.scrollCommand);
                imageItem.addCommand(this.enlargeCommand);
                // Delete is offered only for names that start with photoPrefix once upper-cased.
                if (this.currentPhoto.toUpperCase().startsWith(ScrollmizPlayerMidlet.photoPrefix)) {
                    imageItem.addCommand(this.deleteCommand);
                }
                imageItem.addCommand(this.addToListCommand);
                imageItem.addCommand(this.viewListCommand);
                break;
            }
            case 1: {
                this.photoForm.addCommand(this.backCommand);
                imageItem.addCommand(this.removeFromListCommand);
                imageItem.addCommand(this.editEmailCommand);
                imageItem.addCommand(this.tagFbCommand);
                imageItem.addCommand(this.uploadFbCommand);
                break;
            }
            case 2:
            case 4: {
                this.enlargeForm.addCommand(this.backCommand);
                break;
            }
            case 3: {
                // A plain enlarge (action 1) offers the list actions; a pending add, remove or
                // delete offers only Confirm.
                switch (this.pendingAction) {
                    case 1: {
                        this.enlargeForm.addCommand(this.backCommand);
                        imageItem.addCommand(this.addToListCommand);
                        imageItem.addCommand(this.removeFromListCommand);
                        if (this.currentPhoto.toUpperCase().startsWith(ScrollmizPlayerMidlet.photoPrefix)) {
                            imageItem.addCommand(this.deleteCommand);
                        }
                        break;
                    }
                    case 2:
                    case 3:
                    case 4: {
                        imageItem.addCommand(this.confirmCommand);
                        this.enlargeForm.addCommand(this.backCommand);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Strips the list commands before applyCommands adds the set for the new state.
     */
    private void clearCommands(final ImageItem item) {
        item.removeCommand(this.scrollCommand);
        item.removeCommand(this.enlargeCommand);
        item.removeCommand(this.deleteCommand);
        item.removeCommand(this.addToListCommand);
        item.removeCommand(this.removeFromListCommand);
        item.removeCommand(this.viewListCommand);
        item.removeCommand(this.editEmailCommand);
        item.removeCommand(this.editFbCommand);
        item.removeCommand(this.deleteCommand);
    }
}
