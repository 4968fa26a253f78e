package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Modal alert whose constructor does not return until the user dismisses it, then restores the
 * previous screen.
 */
public final class BlockingAlert extends Alert implements CommandListener {
    private boolean dismissed = false;

    private Displayable previousDisplayable;

    public BlockingAlert(String title, String text, AlertType type, ScrollmizPlayerMidlet midlet) {
        super(title, text, null, type);
        this.setCommandListener(this);
        // The alert stays until dismissed, which the blocking wait depends on.
        this.setTimeout(Alert.FOREVER);
        // Captured before this alert replaces it, so it can be put back afterwards.
        this.previousDisplayable = midlet.getDisplay().getCurrent();
        midlet.getDisplay().setCurrent(this);
        this.waitForDismiss();
        midlet.getDisplay().setCurrent(this.previousDisplayable);
    }

    // Blocks the calling thread until the alert is dismissed
    private void waitForDismiss() {
        try {
            // Loops on the flag so a spurious wakeup does not end the wait early; the flag is read
            // under the lock, so a dismiss between the check and the wait is not lost.
            synchronized(this) {
                while(!this.dismissed) {
                    this.wait();
                }
            }

        } catch (Exception e) {
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Only the implicit dismiss command releases the waiting thread.
        if (command == Alert.DISMISS_COMMAND) {
            this.dismissed = true;
            synchronized(this) {
                this.notify();
            }
        }
    }
}
