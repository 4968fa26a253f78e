/*
 * Supplies the soft-key commands and their matching actions for the midlet's currentScreen. Every
 * branch of both switches yields the same three entries in the same order: index 0 is back, 1 is
 * home and 2 is quit in both arrays. A caller can therefore run the action at the index of the
 * chosen command. Each call builds new objects.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Command;

public final class MenuFactory {
    public static Command[] getCommands() {
        switch(ScrollmizPlayerMidlet.currentScreen) {
        case -1:
        case 1:
        case 20:
        case 21:
            // Back is typed Command.BACK so the device can map it to its back key; Home and Quit
            // are screen commands, all at priority 1.
            return new Command[]{new Command("BACK", Command.BACK, 1), new Command("Home", Command.SCREEN, 1), new Command("Quit", Command.SCREEN, 1)};
        default:
            return new Command[]{new Command("BACK", Command.BACK, 1), new Command("Home", Command.SCREEN, 1), new Command("Quit", Command.SCREEN, 1)};
        }
    }

    public static Runnable[] getMenuActions() {
        switch(ScrollmizPlayerMidlet.currentScreen) {
        case -1:
        case 1:
            return new Runnable[]{new Runnable() {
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
            return new Runnable[]{new Runnable() {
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
