/*
 * Tracks the current ScrollmizScreen and puts it, or a settings AnimatedCanvas, on the Display.
 * show or switchScreen must run first, because getTitle, refresh, setScreenMode and getSelection
 * all use currentScreen. refresh calls the screen's onPause to rebuild it and then shows it again.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ScreenNavigator {
    private ScrollmizScreen currentScreen;

    private AnimatedCanvas settingsScreen = null;

    private ScrollmizPlayerMidlet midlet = null;

    public ScreenNavigator() {
        currentScreen = null;
    }

    public final String getTitle() {
        return this.currentScreen.getLabel();
    }

    /**
     * The screen is set current before init and again after it, and its own displayable is
     * returned.
     */
    public final Displayable show(ScrollmizPlayerMidlet midlet, ScrollmizScreen screen, Display display, int mode) {
        this.midlet = midlet;
        this.currentScreen = screen;
        display.setCurrent(screen);
        screen.init(midlet, mode);
        this.showCurrent(display);
        return screen.getDisplayable();
    }

    public final void switchScreen(ScrollmizPlayerMidlet midlet, ScrollmizScreen screen, Display display, int mode) {
        this.midlet = midlet;
        this.currentScreen = screen;
        // The settings canvas is only rebuilt in screen mode 2; in other modes the previously
        // built canvas is shown, or the requested screen while none has been built.
        if ((ScrollmizPlayerMidlet.screenMode == 2)) {
            // A canvas built earlier, or else the requested screen, is shown while the new canvas
            // is created and started. The call after this block then shows the new canvas.
            this.showSettings(display);
            this.settingsScreen = new AnimatedCanvas();
            this.settingsScreen.show(midlet);
            this.settingsScreen.startRepaintThread();
        }

        this.showSettings(display);
    }

    public final void refresh(Display display) {
        this.currentScreen.onPause();
        this.showCurrent(display);
    }

    public final void setScreenMode(int mode) {
        this.currentScreen.init(this.midlet, mode);
    }

    public final int getSelection() {
        return this.currentScreen.getSelection();
    }

    private void showCurrent(Display display) {
        display.setCurrent(this.currentScreen);
    }

    private void showSettings(Display display) {
        display.setCurrent(this.settingsScreen != null ? (Displayable) this.settingsScreen : this.currentScreen);
    }
}
