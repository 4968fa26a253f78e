/*
 * Abstract canvas that lays out item images as a grid of 60-pixel tiles and moves a selection
 * cursor over them. initLayout takes the colour scheme, columns and rows from the midlet's static
 * settings and derives page size and spacing. The move methods update cursor, scrollRow and the
 * 1-based firstVisible..lastVisible window, then animateRefresh repaints. paint draws either the
 * grid or, when showInfo is set, an info panel. Key releases, and pointer presses when the email
 * flag is "1", go to the subclass's onButtonPressed and onGameAction.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ImageGridScreen extends CommandCanvas implements Runnable {

    /**
     * Picks the background in drawBackground: 1 to 4 are gradients, 5 is a flat dark fill, and any
     * other value draws no background. initLayout overwrites this default.
     */
    private int colorScheme = 4;
    /**
     * columns and rows are static, so initLayout in any instance changes the grid for all
     * instances. columns must be at least 2, because columns - 1 divides columnGap.
     */
    private static int columns = 3;
    private static int rows = 2;
    public boolean showInfo = false;
    public boolean active = false;

    /**
     * initLayout replaces this with 55; rowY places row 0 at topOffset + 20.
     */
    public int topOffset = (screenHeight - 10) / 2;
    public final int leftOffset = (screenWidth - 72) / 2;
    public int gap = 15;

    public final int logoX = screenWidth - 60;
    /**
     * The width left after a 10-pixel margin on each side and the 60-pixel tiles is shared among
     * the gaps. With width 240 and 3 columns it is (240 - 20 - 180) / 2 = 20, so the columns start
     * at x 10, 90 and 170.
     */
    public int columnGap = (screenWidth - 20 - columns * 60) / (columns - 1);
    public int rowGap = 5;

    public Image brandLogo = null;
    public Image partnerLogo = null;
    public String brandLogoPath = "/images/menu/SMP_TormeVan.png";
    public String partnerLogoPath = "/images/allhomes/allhomes_logo.png";
    public Image arrowsImage = null;
    public String arrowsPath = "/images/menu/SMP_Arrows.png";

    // Info banners
    public String onlinePath = "/images/status/online.png";
    public String offlinePath = "/images/status/offline.png";
    public String controlOffPath = "/images/status/download_control_no.png";
    public String feedsOffPath = "/images/status/download_feeds_no.png";
    public String contactsOffPath = "/images/status/download_contacts_no.png";
    public String controlOnPath = "/images/status/download_control_yes.png";
    public String feedsOnPath = "/images/status/download_feeds_yes.png";
    public String contactsOnPath = "/images/status/download_contacts_yes.png";

    public int footerY = screenHeight - 6;
    /**
     * Elements are cast to StringHolder in drawItems; item number i (1-based) is drawn with
     * images[i - 1].
     */
    public Vector items = null;

    /**
     * prepareImages loads these paths into images at the same index on every grid paint.
     */
    public String[] imageUrls = null;
    public Image[] images = null;

    /**
     * 0-based index of the selected item, while firstVisible and lastVisible are 1-based item
     * numbers; drawItems highlights item cursor + 1.
     */
    public int cursor = 0;
    /**
     * Grid rows scrolled off the top; rowY subtracts this from a tile's row.
     */
    public int scrollRow = 0;

    public int pageSize = 4;
    public int firstVisible = 1;
    public int lastVisible = pageSize;

    public String statusText = "";
    private int animProgress = 0;

    /**
     * Control and tile touch regions; stays null unless buildHitAreas runs.
     */
    private Vector hitAreas = null;

    public abstract void onButtonPressed(int keyCode);

    public abstract void onGameAction(int gameAction);

    public ImageGridScreen(ScrollmizPlayerMidlet midlet) {
        super(midlet);

        this.initLayout();
    }

    public ImageGridScreen() {
        super();

        this.initLayout();
    }

    public void initLayout() {
        this.colorScheme = ScrollmizPlayerMidlet.colorSetting;
        this.columns = ScrollmizPlayerMidlet.columnSetting;
        this.rows = ScrollmizPlayerMidlet.rowSetting;

        // One screen of tiles: 3 columns by 2 rows gives 6, and the window starts as items 1..6.
        this.pageSize = this.columns * this.rows;
        this.scrollRow = 0;
        this.firstVisible = 1;
        this.lastVisible = this.pageSize;

        this.columnGap = (screenWidth - 20 - this.columns * 60) / (this.columns - 1);
        this.rowGap = 5;

        if (screenHeight < 180) {
            this.gap = 15;
        } else {
            this.gap = 25;
        }

        this.topOffset = 55;

        // columnGap and topOffset are set above because buildHitAreas reads them through columnX
        // and rowY.
        if (ScrollmizPlayerMidlet.emailEnabled.equalsIgnoreCase("1")) {
            buildHitAreas();
        }
    }

    private void buildHitAreas() {
        this.hitAreas = new Vector();

        // The five control regions lie over the arrows image, which drawArrows puts at screenWidth
        // / 2 - 25, y 20. LEFT, RIGHT, UP and DOWN cover its sides and FIRE a 14-pixel square in
        // its middle.
        int arrowsMiddle = (screenWidth / 2);
        arrowsMiddle -= 25;
        this.hitAreas.addElement(new HitRegion(arrowsMiddle, 35, 15, 20, LEFT));
        int mailMiddle = (screenWidth / 2) + 10;
        this.hitAreas.addElement(new HitRegion(mailMiddle, 35, 15, 20, RIGHT));
        int arrowsMiddle2 = (screenWidth / 2);
        arrowsMiddle2 -= 10;
        this.hitAreas.addElement(new HitRegion(arrowsMiddle2, 20, 20, 15, UP));
        this.hitAreas.addElement(new HitRegion(arrowsMiddle2, 55, 20, 15, DOWN));
        this.hitAreas.addElement(new HitRegion((screenWidth / 2) - 7, 38, 14, 14, FIRE));

        // Build item hit areas
        int index;
        // Makes fourteen tile regions with codes KEY_NUM0 + 1 to KEY_NUM0 + 14, each a 66-pixel
        // square matching the outer highlight in drawItems. They use scrollRow as it is now, which
        // initLayout has just set to 0.
        for (int i = 1; i < 15; i++) {
            index = i - 1;
            int columnX_ = columnX(index % columns) - 3;

            int rowY_ = rowY(index / columns, scrollRow) - 3;
            this.hitAreas.addElement(new HitRegion(columnX_, rowY_, 66, 66, KEY_NUM0 + i));
        }
    }

    /**
     * lastVisible becomes the smaller of items.size() and pageSize, so 4 items with a page of 6
     * give the window 1..4. cursor is not changed.
     */
    public void resetPage() {
        int listSize = items.size();
        if (listSize > pageSize) lastVisible = pageSize;
        else lastVisible = listSize;
        this.firstVisible = 1;
        this.scrollRow = 0;
    }

    public void moveForward() {
        int listSize = items.size();
        cursor++;
        // At the end of the list the cursor stays on the last item; an empty list leaves it at -1.
        if (cursor >= listSize) {
            // past the last item
            cursor = listSize - 1;

            this.animateRefresh();
        } else {
            if (cursor < lastVisible) {
                // cursor is still on the visible page
                this.animateRefresh();
                return;
            } else if (cursor >= lastVisible) {
                // new line
                this.scrollRow++;
                firstVisible += this.columns;
                lastVisible += this.columns;
            }

            // Pulls back a window that runs past the list by one item. With 3 columns, a page of 6
            // and 8 items, moving from cursor 5 to 6 shifts the window from 1..6 to 4..9, and this
            // trims it to 3..8 with scrollRow 1.
            if (lastVisible > listSize) {
                this.firstVisible--;
                this.lastVisible--;
            }

            this.animateRefresh();

        }
    }

    public void moveBack() {
        int listSize = items.size();
        cursor--;
        // At 0 or below the cursor stays on item 0 and the window is left as it is; a cursor still
        // above firstVisible - 1 only repaints.
        if (cursor <= 0) {
            // repeat first car
            cursor = 0;
            this.animateRefresh();
            return;

        } else if (cursor > firstVisible - 1) {
            this.animateRefresh();
            return;

        } else if (cursor <= firstVisible - 1) {
            if (cursor == 0) {

            } else {
                this.scrollRow--;
                firstVisible -= this.columns;
                lastVisible -= this.columns;
            }
        }
        // Shifts both ends forward by one so the window never starts before item 1.
        if (firstVisible < 1) {
            this.firstVisible++;
            this.lastVisible++;
        }

        this.animateRefresh();
    }

    public void moveDown() {
        int listSize = items.size();
        int old = cursor;
        // A target past the last item puts the cursor back; reaching lastVisible or beyond scrolls
        // down one row.
        cursor += columns;

        if (cursor >= listSize) {
            cursor = old;
            this.animateRefresh();
        } else if (cursor >= lastVisible) {
            this.scrollRow++;
            firstVisible += this.columns;
            lastVisible += this.columns;
            this.animateRefresh();
        } else {

            this.animateRefresh();
        }
    }

    public void moveUp() {
        int listSize = items.size();
        int old = cursor;
        cursor -= columns;
        // A negative target puts the cursor back, and landing on item 0 restores the first page.
        // Otherwise the window scrolls up a row when the cursor falls below firstVisible.
        if (cursor < 0) {
            cursor = old;
            this.animateRefresh();
        } else if (cursor == 0) {
            this.scrollRow = 0;
            firstVisible = 1;
            lastVisible = pageSize;
            this.animateRefresh();
        } else {
            if (cursor < firstVisible) {
                this.scrollRow--;
                firstVisible -= this.columns;
                lastVisible -= this.columns;
            }
            if (firstVisible < 1) {
                this.firstVisible++;
                this.lastVisible++;
            }
            this.animateRefresh();
        }
    }

    public void animateRefresh() {
        // animProgress goes 100, then 50, then stops, so MathUtil.sleep(10L) runs twice on the
        // calling thread before the single repaint.
        animProgress = 100;
        for (; animProgress >= 1; animProgress -= 50) {
            MathUtil.sleep(10L);
        }
        animProgress = 0;
        repaint();
    }

    public void paint(Graphics g) {
        // Nothing more is drawn when paintPending returns true. Each grid layer covers the
        // previous one: white cells, background, tiles, logos, arrows.
        if (this.paintPending(g)) return;

        if (this.showInfo != true) {
            this.prepareImages(g);
            this.drawBackground(g, colorScheme);
            this.drawItems(g);
            if(ScrollmizPlayerMidlet.portalEnabled.equalsIgnoreCase("1")) this.drawLogos(g);
            if (ScrollmizPlayerMidlet.emailEnabled.equalsIgnoreCase("1")) this.drawArrows(g);
        } else {
            this.drawBackground(g, this.colorScheme);
            this.drawLogos(g);
            this.drawInfo(g);
        }
    }

    public void drawInfo(Graphics g) {
        try {
            // Rows step down 15 pixels from y 56: app name, rule, release, version twice,
            // connection label, and at 146 the online or offline banner. The downloads label sits
            // at 176 and three banners at 191, 50 pixels apart. Any exception ends drawing for the
            // rest of the panel.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(255, 255, 255);
            String appName = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "INFO", "APP");
            g.drawString(appName, 7, 56, Graphics.LEFT | Graphics.TOP);

            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            String lineStr = "____________________";
            g.drawString(lineStr, 7, 71, Graphics.LEFT | Graphics.TOP);

            String relStr = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "INFO", "REL");
            relStr = "Release: " + relStr;
            g.drawString(relStr, 7, 56 + 15 + 15, Graphics.LEFT | Graphics.TOP);

            String verStr = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "INFO", "VER");
            verStr = "Version: " + verStr;
            g.drawString(verStr, 7, 56 + 15 + 15 + 15, Graphics.LEFT | Graphics.TOP);

            String verStr2 = ScrollmizPlayerMidlet.dataStore.getValue("CONFIG", "INFO", "VER");
            verStr2 = "Version: " + verStr2;
            g.drawString(verStr2, 7, 56 + 15 + 15 + 15 + 15, Graphics.LEFT | Graphics.TOP);

            g.drawString("Connection: ", 7, 56 + 15 + 15 + 15 + 15 + 15, Graphics.LEFT | Graphics.TOP);
            // draw online graphic
            if (ScrollmizPlayerMidlet.online) {
                Image banner = Image.createImage(this.onlinePath);
                g.drawImage(banner, 2, 56 + 15 + 15 + 15 + 15 + 15 + 15, Graphics.LEFT | Graphics.TOP);
            } else {
                Image banner = Image.createImage(this.offlinePath);
                g.drawImage(banner, 2, 56 + 15 + 15 + 15 + 15 + 15 + 15, Graphics.LEFT | Graphics.TOP);
            }

            g.drawString("Downloads: ", 7, 176, Graphics.LEFT | Graphics.TOP);
            // draw downloaded graphic
            if (ScrollmizPlayerMidlet.controlDownloaded) {
                Image banner = Image.createImage(this.controlOnPath);
                g.drawImage(banner, 2, 191, Graphics.LEFT | Graphics.TOP);
            } else {
                Image banner = Image.createImage(this.controlOffPath);
                g.drawImage(banner, 2, 191, Graphics.LEFT | Graphics.TOP);
            }

            // draw downloaded graphic
            if (ScrollmizPlayerMidlet.feedsDownloaded) {
                Image banner = Image.createImage(this.feedsOnPath);
                g.drawImage(banner, 2 + 50, 191, Graphics.LEFT | Graphics.TOP);
            } else {
                Image banner = Image.createImage(this.feedsOffPath);
                g.drawImage(banner, 2 + 50, 191, Graphics.LEFT | Graphics.TOP);
            }

            // draw downloaded graphic
            if (ScrollmizPlayerMidlet.contactsDownloaded) {
                Image banner = Image.createImage(this.contactsOnPath);
                g.drawImage(banner, 2 + 50 + 50, 191, Graphics.LEFT | Graphics.TOP);
            } else {
                Image banner = Image.createImage(this.contactsOffPath);
                g.drawImage(banner, 2 + 50 + 50, 191, Graphics.LEFT | Graphics.TOP);
            }

        } catch (Exception e) {
            // missing banners are skipped
        }
    }

    public void prepareImages(Graphics g) {
        // Fills 10 by 10 white cells of one eighth of the screen size each, which covers the
        // screen with room to spare: at width 240 the cells are 30 wide and reach 300.
        int colWidth = screenWidth / 8;
        int rowHeight = screenHeight / 8;
        g.setColor(255, 255, 255);
        for (int xcord = 0; xcord < 10; xcord++) {
            for (int ycord = 0; ycord < 10; ycord++) {
                g.fillRect(0 + xcord * colWidth, 0 + ycord * rowHeight, colWidth, rowHeight);
            }
        }
        try {
            if (imageUrls != null) {
                // The array is replaced before loading, so a failing image stops the loop and
                // leaves its entry and later ones null. When imageUrls is null, the previous
                // images are kept.
                images = new Image[imageUrls.length];
                for (int i = 0; i < imageUrls.length; i++) {
                    images[i] = Image.createImage(imageUrls[i]);
                }
            }
        } catch (Exception e) {
            // Error loading images from local path
        }
    }

    public void drawBackground(Graphics g, int colorScheme) {
        int colWidth = screenWidth / 8;
        int rowHeight = screenHeight / 8;
        // Each gradient case colours the cells from their column and row. For scheme 4 the cell at
        // column 2, row 3 gets (90 - 24, 90 + 16, 90 + 40) = (66, 106, 130).
        switch (colorScheme) {
            case 1: ;
                for (int xcord = 0; xcord < 10; xcord++) {
                    for (int ycord = 0; ycord < 10; ycord++) {
                        g.setColor(205 - (ycord * 8), 205 - (xcord * 8), 205 - ((xcord + ycord) * 8));
                        g.fillRect(0 + (xcord * colWidth), 0 + (ycord * rowHeight), colWidth, rowHeight);
                    }
                }
                break;

            case 4:
                for (int xcord = 0; xcord < 10; xcord++) {
                    for (int ycord = 0; ycord < 10; ycord++) {
                        g.setColor(90 - (ycord * 8), 90 + (xcord * 8), 90 + ((xcord + ycord) * 8));
                        g.fillRect(0 + (xcord * colWidth), 0 + (ycord * rowHeight), colWidth, rowHeight);
                    }
                }
                break;

            case 2:
                for (int xcord = 0; xcord < 10; xcord++) {
                    for (int ycord = 0; ycord < 10; ycord++) {
                        g.setColor(0, 0 + (xcord * 8 * 2), 0 + ((xcord + ycord) * 8));
                        g.fillRect(0 + (xcord * colWidth), 0 + (ycord * rowHeight), colWidth, rowHeight);
                    }
                }
                break;

            case 3:
                for (int xcord = 0; xcord < 10; xcord++) {
                    for (int ycord = 0; ycord < 10; ycord++) {
                        g.setColor(90 + (ycord * 8), 90 + (xcord * 8), 90 + ((xcord + ycord) * 8));
                        g.fillRect(0 + (xcord * colWidth), 0 + (ycord * rowHeight), colWidth, rowHeight);
                    }
                }
                break;

            case 5:
                g.setColor(41, 39, 38);
                g.fillRect(0, 0, screenWidth, screenHeight);
                break;
        }
    }

    public void drawLogos(Graphics g) {
        // This check also covers the info path of paint, which calls drawLogos without testing the
        // flag.
        if(!ScrollmizPlayerMidlet.portalEnabled.equalsIgnoreCase("1")) return;

        try {
            // The brand logo goes at the right, x screenWidth - 60, and the partner logo at x 1,
            // both at y 20. Both are reloaded on every call, and a failure on the first skips the
            // second.
            this.brandLogo = Image.createImage(this.brandLogoPath);

            g.drawImage(brandLogo, this.logoX, 20, Graphics.LEFT | Graphics.TOP);

            this.partnerLogo = Image.createImage(this.partnerLogoPath);

            g.drawImage(this.partnerLogo, 1, 20, Graphics.LEFT | Graphics.TOP);

        } catch (Exception e) {
            // missing logos are skipped
        }
    }

    public void drawArrows(Graphics g) {
        if(!ScrollmizPlayerMidlet.emailEnabled.equalsIgnoreCase("1")) return;

        try {
            this.arrowsImage = Image.createImage(this.arrowsPath);

            g.drawImage(this.arrowsImage, (this.screenWidth / 2) - 25, 20, Graphics.LEFT | Graphics.TOP);
        } catch (Exception e) {
            // missing arrows image is skipped
        }

    }

    public void drawItems(Graphics g) {
        // Item i sits in column (i - 1) % columns and grid row (i - 1) / columns, moved up by
        // scrollRow in rowY. Numbers past the list end are skipped.
        for (int i = firstVisible; i <= lastVisible; i++) {
            if (i <= items.size()) {
                StringHolder profile = (StringHolder) items.elementAt(i - 1);
                // Top-left x/y cord is given for paint tile
                if (i == cursor + 1) { // active cursor

                    // The selected tile gets two rounded outlines, 64 and 66 pixels square, 2 and
                    // 3 pixels outside the 60-pixel image.
                    Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
                    try {
                        g.setColor(253, 183, 71);
                        g.drawRoundRect(this.columnX((i - 1) % columns) - 2, this.rowY((i - 1) / columns, this.scrollRow) - 2, 64, 64, 8, 8);
                        g.drawRoundRect(this.columnX((i - 1) % columns) - 3, this.rowY((i - 1) / columns, this.scrollRow) - 3, 66, 66, 8, 8);

                        g.drawImage(this.images[i - 1], this.columnX((i - 1) % columns), this.rowY((i - 1) / columns, this.scrollRow), Graphics.TOP | Graphics.LEFT);
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                    // The caption is amber by default, blue for scheme 1 and light blue for scheme
                    // 3. It is drawn even when the image fails.
                    g.setColor(245, 184, 0);
                    switch (colorScheme) {
                        case 1:
                            g.setColor(0, 0, 255);
                            break;

                        case 3:
                            g.setColor(49, 169, 224);
                            break;
                    }
                    g.setFont(defaultFont);
                    g.drawString(profile.value, 1, 3, Graphics.TOP | Graphics.LEFT);
                } else {
                    try {
                        g.drawImage(this.images[i - 1], this.columnX((i - 1) % columns), this.rowY((i - 1) / columns, this.scrollRow), Graphics.TOP | Graphics.LEFT);
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                }
            }
        }
    }

    public void run() {
        // Uses the same two-step timing as animateRefresh but repaints at each step, three
        // repaints in all.
        animProgress = 100;
        for (; animProgress >= 1; animProgress -= 50) {
            MathUtil.sleep(10L);
            repaint();
        }
        animProgress = 0;
        repaint();
    }

    public void keyPressed(int actionIndex) {
        // keys are handled on release
    }

    public void keyReleased(int actionIndex) {
        // Keys act only on release, and the raw key code is passed on.
        this.onButtonPressed(actionIndex);
    }

    private int columnX(int index) {
        return 10 + (index * (columnGap + 60));
    }

    /**
     * Rows above the scroll position are clamped to the first visible row's y. With topOffset 55,
     * row 1 at scroll 0 is at 55 + 20 + 65 = 140.
     */
    private int rowY(int index, int scroll) {
        if (index - scroll < 0) {
            return topOffset + 20;
        } else {
            return topOffset + 20 + ((index - scroll) * (rowGap + 60));
        }
    }

    public void keyRepeated(int actionIndex) {}

    public void pointerDragged(int xCoord, int yCoord) {}

    /**
     * Codes of 49 and above, which are the tiles, go to onButtonPressed. The fixed control codes
     * 1..8 go to onGameAction. A miss is negative and is ignored. hitAreas is built only when the
     * email flag is "1".
     */
    public void pointerPressed(int xCord, int yCord) {
        if (ScrollmizPlayerMidlet.emailEnabled.equalsIgnoreCase("1")) {
            int regionIndex = HitRegion.findRegionCode(this.hitAreas, xCord, yCord);
            if (regionIndex >= KEY_NUM1) {
                this.onButtonPressed(regionIndex);
            } else if (regionIndex >= 0) {
                this.onGameAction(regionIndex);
            }
        }
    }

    public void pointerReleased(int xcord, int ycord) {}

}
