/*
 * Turns on touch input once, when the canvas reports pointer events and touchMode is not yet "1".
 * It writes ENABLE_TOUCH_SCREEN, saves the config and returns whether anything changed.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Canvas;

public final class TouchScreenSetup {
    public static boolean enableTouchScreen(ScrollmizPlayerMidlet midlet, Canvas canvas) {
        if ((canvas.hasPointerEvents() && !ScrollmizPlayerMidlet.touchMode.equals("1"))) {
            ScrollmizPlayerMidlet.touchMode = "1";
            ConfigScreen config = midlet.getConfigScreen();
            ConfigScreen.writeConfig("USER", "CONTROL", "ENABLE_TOUCH_SCREEN", "1");
            config.saveConfig();
            return true;
        } else {
            return false;
        }
    }
}
