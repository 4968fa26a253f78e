package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Command;

/**
 * Builds the soft-key commands and their actions for ScrollmizPlayerMidlet.currentScreen.
 */
public final class MenuFactory {
    public static Command[] getCommands() {
        // Screens -1, 1, 20, 21 and the default case all get BACK, Home, Quit in that order.
        switch(ScrollmizPlayerMidlet.currentScreen) {
        case -1:
        case 1:
        case 20:
        case 21:
            Command[] commands;
            return commands = new Command[]{new Command("BACK", 2, 1), new Command("Home", 1, 1), new Command("Quit", 1, 1)};
        default:
            Command[] defaultCommands;
            return defaultCommands = new Command[]{new Command("BACK", 2, 1), new Command("Home", 1, 1), new Command("Quit", 1, 1)};
        }
    }

    /**
     * The array index is meant to match the command order from getCommands; both branches return
     * the same three actions.
     */
    public static Runnable[] getMenuActions() {
        switch(ScrollmizPlayerMidlet.currentScreen) {
        case -1:
        case 1:
            Runnable[] actions;
            return actions = new Runnable[]{new Runnable() {
                public final void run() {
                    ScrollmizPlayerMidlet.goBack();
                }
            }, new Runnable() {
                public final void run() {
                    ScrollmizPlayerMidlet.goHome();
                }
            }, new Runnable() {
                public final void run() {
                    ScrollmizPlayerMidlet.quit();
                }
            }};
        default:
            Runnable[] defaultActions;
            return defaultActions = new Runnable[]{new Runnable() {
                public final void run() {
                    ScrollmizPlayerMidlet.goBack();
                }
            }, new Runnable() {
                public final void run() {
                    ScrollmizPlayerMidlet.goHome();
                }
            }, new Runnable() {
                public final void run() {
                    ScrollmizPlayerMidlet.quit();
                }
            }};
        }
    }
}
