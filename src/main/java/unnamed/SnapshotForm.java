/*
 * Runs a camera screen that shows a live viewfinder, takes one still, previews it and can save it
 * before going back to the viewfinder. start stores the midlet and settings and calls buildUi,
 * which makes a fresh preview form, shows it and calls startCamera. startCamera creates and starts
 * a capture player and puts a VideoCanvas viewfinder with Back and Capture on the display. Capture
 * fills snapshotData, fileName and the preview, then closes the player; Save writes those bytes
 * and restarts the camera. captured is true only between a successful capture and the next camera
 * start.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class SnapshotForm extends Form implements CommandListener {
    private Form previewForm;
    private Display display;
    private Command backCommand;
    private Command saveCommand;
    private Command captureCommand;
    private Player player;
    private VideoControl videoControl;
    private ScrollmizPlayerMidlet midlet = null;
    private VideoCanvas viewfinder = null;
    private Image snapshot = null;
    private byte[] snapshotData = null;
    private String title = null;
    private String fileName = null;
    private String mediaType = null;
    private String savePath = null;
    private boolean captured = false;

    public SnapshotForm(String title) {
        super(title);
        this.title = title;
    }

    public final void start(ScrollmizPlayerMidlet midlet, String mediaType, String savePath) {
        this.midlet = midlet;
        this.mediaType = mediaType;
        this.savePath = savePath;
        this.buildUi();
    }

    private void buildUi() {
        this.backCommand = new Command("Back", Command.BACK, 0);
        this.captureCommand = new Command("Capture", Command.SCREEN, 0);
        this.saveCommand = new Command("Save", Command.SCREEN, 0);
        this.previewForm = new Form(this.title);
        // Capture is offered on the preview form only when the video.snapshot.encodings system
        // property lists at least one encoding; otherwise a text item says pictures cannot be
        // taken.
        String encodings = System.getProperty("video.snapshot.encodings");
        if (encodings != null && encodings.length() > 0) {
            this.previewForm.addCommand(this.captureCommand);
        } else {
            this.previewForm.append("Snapper cannot use this device to take pictures.");
        }

        this.previewForm.setCommandListener(this);
        this.display = this.midlet.getDisplay();
        this.display.setCurrent(this.previewForm);
        // startCamera switches the display to the viewfinder, so the preview form stays in view
        // only when the camera fails, behind its error alert.
        this.startCamera();
    }

    public final void commandAction(Command command, Displayable displayable) {
        try {
            if (command == this.backCommand) {
                // After a capture the player is already closed and null, so Back rebuilds the
                // screen with a fresh camera. Before a capture, it stops and releases the running
                // player and leaves through goBack.
                if (this.captured) {
                    this.buildUi();
                } else {
                    this.player.stop();
                    this.player.close();
                    ScrollmizPlayerMidlet.goBack();
                }
            } else if (command == this.captureCommand) {
                this.capture();
            } else if (command == this.saveCommand) {
                this.saveSnapshot();
                // Item 0 is the snapshot image that capture appended after removing any leading
                // text item, so deleting it empties the preview before the camera restarts.
                if (this.previewForm.size() > 0) {
                    this.previewForm.delete(0);
                }

                this.startCamera();
            }
        } catch (Exception exception) {
            this.midlet.reportError(new StringBuffer("init camera exception: ").append(exception.toString()).toString());
        }
    }

    private void saveSnapshot() {
        try {
            // Mode 1 writes through FileStore to a fixed directory and shows any non-null result
            // as an error; mode 0 uses ImageLoader with savePath; any other mode saves nothing.
            if (ScrollmizPlayerMidlet.photoStorageMode == 1) {
                String result = FileStore.saveFile("c:///nokia/images", this.fileName, this.snapshotData);
                if (result != null) {
                    ScrollmizPlayerMidlet.instance.showMessage(new StringBuffer("Error saving photo: ").append(result).toString());
                }
            } else if (ScrollmizPlayerMidlet.photoStorageMode == 0) {
                ImageLoader.saveImage(this.savePath, this.fileName, this.snapshotData);
            }
        } catch (Exception exception) {
            this.midlet.reportError(new StringBuffer("Save photo exception: ").append(exception.toString()).toString());
        }
    }

    private void startCamera() {
        try {
            this.captured = false;
            // Only an exact "V" selects the video capture locator; every other value, including
            // lower-case "v", uses the image locator.
            if (this.mediaType.equals("V")) {
                this.player = Manager.createPlayer("capture://video");
            } else {
                this.player = Manager.createPlayer("capture://image");
            }

            this.player.realize();
            // Only IOException and MediaException are handled here; any other exception propagates
            // to the caller, and when it comes through commandAction it ends in reportError.
            this.videoControl = (VideoControl)this.player.getControl("VideoControl");
            this.viewfinder = new VideoCanvas(this, this.videoControl);
            this.viewfinder.addCommand(this.backCommand);
            this.viewfinder.addCommand(this.captureCommand);
            this.viewfinder.setCommandListener(this);
            this.display.setCurrent(this.viewfinder);
            this.player.start();
        } catch (IOException ioException) {
            this.showError(ioException);
        } catch (MediaException mediaException) {
            this.showError(mediaException);
        }
    }

    public final void capture() {
        try {
            // A "Y" in any case keeps the camera's default size; otherwise the parameters take the
            // form "encoding=E&width=W&height=H".
            if (ScrollmizPlayerMidlet.useDefaultSnapshotSize.toUpperCase().equals("Y")) {
                this.snapshotData = this.videoControl.getSnapshot(new StringBuffer("encoding=").append(ScrollmizPlayerMidlet.snapshotEncoding).toString());
            } else {
                this.snapshotData = this.videoControl.getSnapshot(
                    new StringBuffer("encoding=")
                        .append(ScrollmizPlayerMidlet.snapshotEncoding)
                        .append("&width=")
                        .append(ScrollmizPlayerMidlet.snapshotWidth)
                        .append("&height=")
                        .append(ScrollmizPlayerMidlet.snapshotHeight)
                        .toString()
                );
            }

            this.snapshot = Image.createImage(this.snapshotData, 0, this.snapshotData.length);
            this.player.stop();
            this.viewfinder.removeCommand(this.backCommand);
            this.viewfinder.removeCommand(this.captureCommand);
            // The preview is scaled to the feed view size less 4 pixels each way, while
            // snapshotData keeps the full-size bytes that Save writes.
            this.snapshot = ImageLoader.scaleImage(this.snapshot, FeedListScreen.viewWidth - 4, FeedListScreen.viewHeight - 4);
            Date date = new Date();
            // The file name is the prefix plus milliseconds since the epoch plus ".jpg"; prefix P
            // at time 1000 gives P1000.jpg, whatever encoding was requested.
            String time = new StringBuffer().append(date.getTime()).toString();
            this.fileName = new StringBuffer(String.valueOf(ScrollmizPlayerMidlet.photoFilePrefix)).append(time).append(".jpg").toString();
            this.previewForm.setTitle(date.toString());
            if (this.previewForm.size() > 0 && this.previewForm.get(0) instanceof StringItem) {
                this.previewForm.delete(0);
            }

            this.previewForm.append(this.snapshot);
            this.previewForm.removeCommand(this.captureCommand);
            this.previewForm.addCommand(this.backCommand);
            this.previewForm.addCommand(this.saveCommand);
            this.display.setCurrent(this.previewForm);
            // Because the player is closed and cleared here, Back checks captured instead of
            // touching player.
            this.player.close();
            this.player = null;
            this.videoControl = null;
            this.captured = true;
        } catch (MediaException mediaException) {
            this.showError(mediaException);
        }
    }

    private void showError(Exception error) {
        Alert alert = new Alert("Exception", error.toString(), null, null);
        // Alert.FOREVER: the user has to dismiss it before returning to the screen it
        // covers (the viewfinder, whose Back and Capture stay, when a capture fails).
        alert.setTimeout(Alert.FOREVER);
        this.display.setCurrent(alert, this.display.getCurrent());
    }
}
