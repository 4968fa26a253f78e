/*
 * A menu canvas that shows one of several fixed four-item menus, chosen by the inherited menuId.
 * init sets menuId and asks the midlet to refresh the menu. onPause rebuilds the item Vector and
 * icon list for menuId, resets the cursor and page, pushes the id onto ScreenStack and repaints.
 * confirmSelection passes the cursor index to the handler for the current menu. That handler
 * either opens a screen through midlet.showScreen, or changes menuId and calls midlet.refreshMenu.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * Menu screen whose menu id picks the menu: 200 main, 300 settings, 500 help, 310 setup.
 */
public final class MainMenuScreen extends ScrollmizScreen {
    /**
     * Each label array and its icon array are parallel, so label i is drawn with icon i and the
     * two must keep the same length and order.
     */
    private String[] mainMenuItems;

    private String[] mainMenuIcons;

    private String[] settingsMenuItems;

    private String[] settingsMenuIcons;

    private String[] helpMenuItems;

    private String[] helpMenuIcons;

    /**
     * This constructor passes the midlet to the superclass. The no-argument one below leaves
     * midlet unset until init assigns it.
     */
    public MainMenuScreen(ScrollmizPlayerMidlet midlet) {
        super(midlet);
        this.mainMenuItems = new String[]{"1 Last Search", "2 New Search", "3 Settings", "4 User Guide"};
        this.mainMenuIcons = new String[]{"/images/menu_icons/lastsearch.png", "/images/menu_icons/newsearch.png", "/images/menu_icons/settings.png", "/images/menu_icons/documents.png"};
        this.settingsMenuItems = new String[]{"1 Change Operational Setting", "2 Download updates from the Portal", "3 Check Product Versions", "0 Go Back"};
        this.settingsMenuIcons = new String[]{"/images/menu_icons/quickconfig.png", "/images/menu_icons/download.png", "/images/menu_icons/checkproductver.png", "/images/menu_icons/goback.png"};
        this.helpMenuItems = new String[]{"1 Parkview Home Page", "2 User Guide", "3 Terms and Conditions", "0 Go Back"};
        this.helpMenuIcons = new String[]{"/images/menu_icons/home.png", "/images/menu_icons/userguide.png", "/images/menu_icons/terms.png", "/images/menu_icons/goback.png"};
    }

    public MainMenuScreen() {
        this.mainMenuItems = new String[]{"1 Last Search", "2 New Search", "3 Settings", "4 User Guide"};
        this.mainMenuIcons = new String[]{"/images/menu_icons/lastsearch.png", "/images/menu_icons/newsearch.png", "/images/menu_icons/settings.png", "/images/menu_icons/documents.png"};
        this.settingsMenuItems = new String[]{"1 Change Operational Setting", "2 Download updates from the Portal", "3 Check Product Versions", "0 Go Back"};
        this.settingsMenuIcons = new String[]{"/images/menu_icons/quickconfig.png", "/images/menu_icons/download.png", "/images/menu_icons/checkproductver.png", "/images/menu_icons/goback.png"};
        this.helpMenuItems = new String[]{"1 Parkview Home Page", "2 User Guide", "3 Terms and Conditions", "0 Go Back"};
        this.helpMenuIcons = new String[]{"/images/menu_icons/home.png", "/images/menu_icons/userguide.png", "/images/menu_icons/terms.png", "/images/menu_icons/goback.png"};
    }

    public final void onBackPressed() {
        this.repaint();
    }

    public final Displayable getDisplayable() {
        return this;
    }

    public final void init(ScrollmizPlayerMidlet midlet, int mode) {
        this.midlet = midlet;
        // Any negative mode opens the main menu, 200.
        if ((mode < 0)) {
            mode = 200;
        }

        this.menuId = mode;
        midlet.refreshMenu();
    }

    // Fills the item list for the current menu (200 main, 190 main after clearing history, 300 settings, 500 help)
    public final void onPause() {
        // A new Vector is made on each call, so items from the previous menu never remain. For an
        // id with no branch below, the list stays empty.
        this.items = new Vector();
        int index;
        if ((this.menuId == 200)) {
            ScrollmizPlayerMidlet.setMenuLevel(0);

            for(index = 0; index < this.mainMenuItems.length; ++index) {
                this.items.addElement(new StringHolder(this.mainMenuItems[index]));
            }

            this.firstVisible = 0;
            this.imageUrls = this.mainMenuIcons;
        } else if ((this.menuId == 190)) {
            // Id 190 first clears ScreenStack back to its root and then becomes 200. The push
            // below records 200, and later selections are handled as main-menu picks.
            ScreenStack.clearToRoot();
            ScrollmizPlayerMidlet.setMenuLevel(0);

            for(index = 0; index < this.mainMenuItems.length; ++index) {
                this.items.addElement(new StringHolder(this.mainMenuItems[index]));
            }

            this.firstVisible = 0;
            this.imageUrls = this.mainMenuIcons;
            this.menuId = 200;
        } else if ((this.menuId == 300)) {
            ScrollmizPlayerMidlet.setMenuLevel(0);

            for(index = 0; index < this.settingsMenuItems.length; ++index) {
                this.items.addElement(new StringHolder(this.settingsMenuItems[index]));
            }

            this.firstVisible = 0;
            this.imageUrls = this.settingsMenuIcons;
        } else if ((this.menuId == 500)) {
            ScrollmizPlayerMidlet.setMenuLevel(0);

            for(index = 0; index < this.helpMenuItems.length; ++index) {
                this.items.addElement(new StringHolder(this.helpMenuItems[index]));
            }

            this.firstVisible = 0;
            this.imageUrls = this.helpMenuIcons;
        }

        // Every menu opens on its first item and its first page.
        this.cursor = 0;
        this.resetPage();
        ScreenStack.push(this.menuId, 2);
        this.repaint();
    }

    private void handleMainSelection(int selection) {
        // Items 0 and 1 open screens. Items 2 and 3 move to the settings menu (300) and the help
        // menu (500) in place.
        switch(selection) {
            case 0:
                this.midlet.showScreen(24235);
                break;
            case 1:
                this.midlet.showScreen(24230);
                break;
            case 2:
                this.setMenuId(300);
                this.midlet.refreshMenu();
                break;
            case 3:
                this.setMenuId(500);
                this.midlet.refreshMenu();
        }

    }

    private void handleSettingsSelection(int selection) {
        switch(selection) {
            // Index 3 is the "0 Go Back" entry, and -1 is handled the same way, returning to the
            // main menu.
            case -1:
            case 3:
                this.setMenuId(200);
                this.midlet.refreshMenu();
                break;
            case 0:
                this.midlet.showScreen(24220);
                break;
            case 1:
                this.midlet.showScreen(24670);
                break;
            case 2:
                this.midlet.showScreen(24210);
                break;
            default:
        }

    }

    private void handleHelpSelection(int selection) {
        switch(selection) {
            case -1:
            case 3:
                this.setMenuId(200);
                this.midlet.refreshMenu();
                break;
            case 0:
                this.midlet.showScreen(24450);
                break;
            case 1:
                this.midlet.showScreen(24400);
                // Returning here has the same effect as a break, because nothing follows the
                // switch.
                return;
            case 2:
                this.midlet.showScreen(24460);
        }

    }

    /**
     * This handler serves menu id 310 and keeps the same back handling as the settings and help
     * menus.
     */
    private void handleSetupSelection(int selection) {
        switch(selection) {
            case -1:
            case 3:
                this.setMenuId(200);
                this.midlet.refreshMenu();
                break;
            case 0:
                this.midlet.showScreen(3060);
                break;
            case 1:
                this.midlet.showScreen(3062);
                break;
            case 2:
                this.midlet.showScreen(3066);
        }

    }

    public final void confirmSelection() {
        int selection = this.cursor;
        // An id with no handler, such as 190 before onPause turns it into 200, ignores the
        // selection.
        if ((this.menuId == 200)) {
            this.handleMainSelection(selection);
        } else if ((this.menuId == 300)) {
            this.handleSettingsSelection(selection);
        } else if ((this.menuId == 310)) {
            this.handleSetupSelection(selection);
        } else if ((this.menuId == 500)) {
            this.handleHelpSelection(selection);
        }
    }
}
