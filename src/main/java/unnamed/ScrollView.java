/*
 * Paints a scrolling page of laid-out lines from PageBuilder over a 32-pixel menu panel along the
 * bottom, and turns keys, menu codes and Commands into scroll, speed, font-size and navigation
 * actions. Layout and scroll state live in ScreenLayout statics: the paint methods fill in
 * firstVisible and lastVisible, while the speed and font settings write scrollDelay, stepsPerTick
 * and fontSize before asking ScrollController to restart or reselect. The constructor links the
 * controller back to this view and publishes the static instance, so it must run before either is
 * used.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollView extends PlayerCanvas implements CommandListener {
	
    public Display display;
    
    public Command backCommand;
    public Command saveExitCommand;
    public Command sendSmsCommand;
    public Command sendEmailCommand;
    public Command showImagesCommand;
    public Command agentDetailsCommand;

    public ScrollController controller;
    
    /**
     * Field initializers run after the PlayerCanvas constructor, so these read the canvas size at
     * that point. With a 320-pixel height, the panel starts at y 288 and fills the bottom 32
     * pixels.
     */
    private int width = this.getWidth();
    private int height = this.getHeight();
    private final int panelWidth = width;
    private final int panelHeight = 32;
    private final int panelTop = height - panelHeight;
    
    /**
     * Set by the constructor, so it holds the most recently built view.
     */
    public static ScrollView instance;

    /**
     * ScreenLayout gets the screen size before the menu panel is created and before any paint.
     * hitRegions comes from the finished menu, and the image store is emptied last.
     */
    public ScrollView(ScrollmizPlayerMidlet midlet, ScrollmizPlayerMidlet midlet0, Display display, ScrollController controller) {
        super(midlet, midlet0);
        this.display = display;
        ScreenLayout.setScreenSize(this.getWidth(), this.getHeight());
        this.controller = controller;
        this.controller.view = this;
        this.menu = new ListPanel(this, 0, this.panelTop, this.panelWidth, this.panelHeight, "2", "2");
        this.hitRegions = this.menu.getHitRegions();
        this.createCommands();
        this.setCommandListener(this);
        ScrollView.instance = this;
        ImageStore.deleteImages();
    }

    /**
     * The null check on backCommand keeps repeated calls from adding duplicate Commands.
     */
    private void createCommands() {
        if (this.backCommand == null) {
            this.backCommand = new Command("Back", "Back", Command.BACK, 0);
            this.addCommand(this.backCommand);
            this.saveExitCommand = new Command("Save and Exit", "Save and Exit", Command.ITEM, 1);
            this.addCommand(this.saveExitCommand);
            this.sendSmsCommand = new Command("Send SMS to Agent", "Send SMS", Command.ITEM, 1);
            this.addCommand(this.sendSmsCommand);
            this.sendEmailCommand = new Command("Send EMAIL to Agent", "Send EMAIL", Command.ITEM, 1);
            this.addCommand(this.sendEmailCommand);
            this.showImagesCommand = new Command("Show Images", "Show Images", Command.ITEM, 1);
            this.addCommand(this.showImagesCommand);
            this.agentDetailsCommand = new Command("View Agent Details", "View Agent Details", Command.ITEM, 1);
            this.addCommand(this.agentDetailsCommand);
        }
    }

    /**
     * The screen id is recorded and pushed on ScreenStack before the canvas is shown.
     */
    public final void showScreen() {
        ScrollmizPlayerMidlet.setCurrentScreen(23);
        ScreenStack.push(23, 1);
        this.display.setCurrent(this);
        this.repaint();
    }

    public final void onBack() {
        this.repaint();
    }

    private void redraw() {
        this.repaint();
    }

    /**
     * Items are painted last, so lines that reach the panel area draw over it.
     */
    public final void paint(Graphics g) {
        this.paintBackground(g);
        this.paintPanel(g);
        this.paintItems(g);
    }

    /**
     * A failure while painting the menu is printed, and the items still paint.
     */
    private void paintPanel(Graphics g) {
    	try{
    		this.menu.paint(g);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Each command is tested separately, and super.commandAction runs afterwards for every
     * command, including those handled here.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            // Back drops the layout caches and the controller cache, nulling the cache reference,
            // before leaving the screen.
            ScreenLayout.clearCaches();
            ScrollmizPlayerMidlet.instance.scrollController.cache.clear();
            ScrollmizPlayerMidlet.instance.scrollController.cache = null;
            System.gc();
            ScrollmizPlayerMidlet.goBack();
        }

        if (command == this.showImagesCommand) {
        	System.gc();
            ScrollmizPlayerMidlet.instance.performAction(25951);
        }

        if (command == this.agentDetailsCommand) {
            // The wait screen is shown and hidden before the action runs.
            player.showWaitScreen();
            player.hideWaitScreen();
            player.performAction(25950);
        }

        // BACK, Home and Quit come from PlayerCanvas's shared commands.
        super.commandAction(command, displayable);
    }

    /**
     * Fills the ScreenLayout screen area with the bgColor RGB triple, covering the previous frame.
     */
    private static void paintBackground(Graphics g) {
        g.setColor(ScreenLayout.bgColor[0], ScreenLayout.bgColor[1], ScreenLayout.bgColor[2]);
        g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    }

	/**
	 * Walks the visible window of lines. ScreenLayout.firstVisible and lastVisible act as the first
	 * and last visible line numbers (1-based), and the paint methods fill them in.
	 */
	private void paintItems(Graphics g) {
        for (int line = ScreenLayout.firstVisible; line <= ScreenLayout.lastVisible; ++line) {
        	int lineType = 0;
        	// The item type picks the painter: 1 a text line, 3 a tag item, 5 a link image, 2 a
        	// bottom-anchored image and 4 a separator; any other type paints nothing. The indexes
        	// passed on are 0-based.
        	boolean isWrapped = (lineType = this.controller.getController().getItemType(line - 1)) == 1;
            if (isWrapped) {            	
            	isWrapped = this.paintTextItem(g, line - 1);
            } else if ((isWrapped = lineType == 3)) {
                isWrapped = this.paintLabelItem(g, line - 1);
            } else if ((isWrapped = lineType == 5)) {
                isWrapped = this.paintImageItem(g, line - 1);
            } else if ((isWrapped = lineType == 2)) {
                isWrapped = this.paintBottomImage(g, line - 1);
            } else if ((isWrapped = lineType == 4)) {
                isWrapped = this.paintStaticText(g, line - 1);
            }
		}
	}

    /**
     * Each painter draws only a visible item, using startY as x and offset as y. The first visible
     * item sets firstVisible to its 1-based number if still unset (0 or less), and the first
     * hidden one sets lastVisible the same way; for example index 4 gives 5.
     */
    private synchronized boolean paintTextItem(Graphics g, int i) {
        TextLineBuffer textItem;
        boolean visible;
        if ((visible = (textItem = PageBuilder.getTextItem(i)).isVisible())) {
            if (ScreenLayout.firstVisible <= 0) {
                ScreenLayout.firstVisible = i + 1;
            }
            int x = textItem.startY;
            int y = textItem.offset;
            g.setFont(ScreenLayout.getFont());
            g.setColor(ScreenLayout.borderColor[0], ScreenLayout.borderColor[1], ScreenLayout.borderColor[2]);
            g.drawString(textItem.getText(), x, y, Graphics.TOP | Graphics.LEFT);
        } else if (ScreenLayout.lastVisible <= 0) {
            ScreenLayout.lastVisible = i + 1;
        }
        return visible;
    }

    private synchronized boolean paintLabelItem(Graphics g, int i) {
        WordLayoutItem wordItem;
        boolean visible;
        if ((visible = (wordItem = PageBuilder.getTagItem(i)).isVisible())) {
            g.setFont(ScreenLayout.getFont());
            if (ScreenLayout.firstVisible <= 0) {
                ScreenLayout.firstVisible = i + 1;
            }
            int x = wordItem.startY;
            int y = wordItem.offset;
            // Wrapped tag items use foreColor and an anchor of 0, which MIDP treats as TOP|LEFT;
            // the others use backColor.
            if (wordItem.wrapped) {
                g.setColor(ScreenLayout.foreColor[0], ScreenLayout.foreColor[1], ScreenLayout.foreColor[2]);
                g.drawString(wordItem.getText(), x, y, 0);
            } else {
                g.setColor(ScreenLayout.backColor[0], ScreenLayout.backColor[1], ScreenLayout.backColor[2]);
                g.drawString(wordItem.getText(), x, y, Graphics.TOP | Graphics.LEFT);
            }
        } else if (ScreenLayout.lastVisible <= 0) {
            ScreenLayout.lastVisible = i + 1;
        }
        return visible;
    }

    private synchronized boolean paintImageItem(Graphics g, int i) {
        ImageSprite imageItem;
        boolean visible;
        if ((visible = (imageItem = PageBuilder.getLinkItem(i)).isVisible())) {
            if (ScreenLayout.firstVisible <= 0) {
                ScreenLayout.firstVisible = i + 1;
            }
            int x = imageItem.startY;
            int y = imageItem.offset;
            // The image is fetched through loadImage on every paint.
            g.drawImage(imageItem.loadImage(), x, y, 0);
        } else if (ScreenLayout.lastVisible <= 0) {
            ScreenLayout.lastVisible = i + 1;
        }
        return visible;
    }

    private synchronized boolean paintBottomImage(Graphics g, int i) {
        ImageTile tile;
        boolean visible;
        if ((visible = (tile = PageBuilder.getImageItem(i)).isVisible())) {
            if (ScreenLayout.firstVisible <= 0) {
                ScreenLayout.firstVisible = i + 1;
            }
            int x = tile.startY;
            int y = tile.offset;
            Image image = tile.image;
            // offset is the image's bottom edge, so offset 200 with a height of 40 draws the image
            // from y 160.
            g.drawImage(image, x, y - image.getHeight(), Graphics.TOP | Graphics.LEFT);
        } else if (ScreenLayout.lastVisible <= 0) {
            ScreenLayout.lastVisible = i + 1;
        }
        return visible;
    }

    private synchronized boolean paintStaticText(Graphics g, int i) {
        BreakLayoutItem posItem;
        boolean visible;
        if ((visible = (posItem = PageBuilder.getBreakItem(i)).isVisible())) {
            if (ScreenLayout.firstVisible <= 0) {
                ScreenLayout.firstVisible = i + 1;
            }
            int x = posItem.startY;
            int y = posItem.offset;
            // No colour is set here, so the separator uses whatever colour the previous draw left.
            g.setFont(ScreenLayout.getFont());
            g.drawString(BreakLayoutItem.separator(), x, y, Graphics.TOP | Graphics.LEFT);
        } else if (ScreenLayout.lastVisible <= 0) {
            ScreenLayout.lastVisible = i + 1;
        }
        return visible;
    }

    /**
     * Keys are checked first. Branches that return skip the event switch below; other keys fall
     * through to it.
     */
    public final void onKey(int eventType, int keyCode) {
        switch (keyCode) {
            // Codes 42, 52, 53 and 35 forward fixed command numbers to the player and stop.
            case 42:
                player.dispatchCommand(5);
                return;
            // The mode setting picks the menu code: "1" sends 50, "2" sends 51, and anything else
            // sends 49.
            case 54:
                if (player.getModeSetting().equals("1")) {
                    this.sendCommand(eventType, 50);
                    return;
                }
                if (player.getModeSetting().equals("2")) {
                    this.sendCommand(eventType, 51);
                    return;
                } else {
                    this.sendCommand(eventType, 49);
                    return;
                }
            case 48:
                return;
            // These codes highlight the matching menu entry and apply their speed or font change.
            // handleKey is then called with the event type, which acts only if that number equals
            // one of its cases.
            case 49:
            case 50:
            case 51:
            case 55:
            case 56:
            case 57:
                this.routeKey(1, keyCode);
                this.handleKey(eventType);
                return;
            case 52:
                player.dispatchCommand(120);
                return;
            case 53:
                player.dispatchCommand(130);
                return;
            case 35:
                player.dispatchCommand(10);
                return;
            default:
                break;
        }
        // Only keys that matched no case above reach here. Types 1 and 6 drag, 2 and 5 go to the
        // menu panel, and 8 hands the panel's result to handleMenuCode without a repaint here.
        switch (eventType) {
            case 1:
                this.onDragUp();
                this.repaint();
                return;
            case 2:
                this.menu.handleEvent(eventType);
                this.repaint();
                return;
            case 5:
                this.menu.handleEvent(eventType);
                this.repaint();
                return;
            case 6:
                this.onDragDown();
                this.repaint();
                return;
            case 8:
                this.handleMenuCode(this.menu.handleEvent(eventType));
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the menu entry for the key code, then applies that key's setting.
     */
    private void routeKey(int eventType, int keyCode) {
        this.menu.select(keyCode);
        this.handleKey(keyCode);
    }

    /**
     * 49 calls setSpeedFast, 51 setSpeedSlow, and 50 and 54 setSpeedMedium; 57, 55 and 56 set
     * large, small and medium fonts. Any other code does nothing.
     */
    private void handleKey(int keyCode) {
        switch (keyCode) {
            case 49:
                this.setSpeedFast();
                return;
            case 51:
                this.setSpeedSlow();
                return;
            case 48:
                return;
            case 50:
            case 54:
                this.setSpeedMedium();
                return;
            case 57:
                this.setFontSize(Font.SIZE_LARGE);
                return;
            case 55:
                this.setFontSize(Font.SIZE_SMALL);
                return;
            case 56:
                this.setFontSize(Font.SIZE_MEDIUM);
                break;
            default:
                break;
        }

    }

    /**
     * Menu codes 30 and 40 drag down and up, 15 and 20 start and stop scrolling, 50, 60 and 70 set
     * small, medium and large fonts, and 80, 90 and 100 call the fast, medium and slow speed
     * setters. Unknown codes are ignored.
     */
    public final void handleMenuCode(int menuCode) {
        switch (menuCode) {
            case 30:
                this.onDragDown();
                return;
            case 40:
                this.onDragUp();
                return;
            case 15:
                this.startScroll();
                return;
            case 20:
                this.stopScroll();
                return;
            case 50:
                System.out.println("Font size small");
                this.setFontSize(Font.SIZE_SMALL);
                return;
            case 60:
                System.out.println("Font size medium");
                this.setFontSize(Font.SIZE_MEDIUM);
                return;
            case 70:
                System.out.println("Font size big");
                this.setFontSize(Font.SIZE_LARGE);
                return;
            case 80:
                this.setSpeedFast();
                return;
            case 90:
                this.setSpeedMedium();
                return;
            case 100:
                this.setSpeedSlow();
                break;
            default:
                break;
        }

    }

    /**
     * Replaces model with a new table holding only cmd, the menu's selection after menuCode is
     * selected, and submits it with selectedIndex before redrawing.
     */
    private void sendCommand(int eventType, int menuCode) {
        this.menu.select(menuCode);
        this.model = new KeyValueTable();
        this.model.store("cmd", new Integer(this.menu.getSelection()));
        player.submitCommand(this.selectedIndex, this.model);
        this.redraw();
    }

    private void setSpeedFast() {
        // All three speeds also set stepsPerTick to 1 and restart scrolling; only scrollDelay
        // differs (100, 60 or 40).
        ScreenLayout.scrollDelay = 100;
        ScreenLayout.stepsPerTick = 1;
        this.startScroll();
    }

    private void setSpeedMedium() {
        ScreenLayout.scrollDelay = 60;
        ScreenLayout.stepsPerTick = 1;
        this.startScroll();
    }

    private void setSpeedSlow() {
        ScreenLayout.scrollDelay = 40;
        ScreenLayout.stepsPerTick = 1;
        this.startScroll();
    }

    /**
     * Delegates to the controller's refresh start; stopScroll below delegates the stop the same
     * way.
     */
    private void startScroll() {
        this.controller.startRefresh();
    }

    private void stopScroll() {
        this.controller.stopRefresh();
    }

    /**
     * The size is stored before selectTokens runs on ListCanvas.currentTitle, and the canvas
     * repaints afterwards.
     */
    private void setFontSize(int size) {
    	ScreenLayout.fontSize = size;
        this.controller.selectTokens(ListCanvas.currentTitle);
        this.repaint();
    }

    /**
     * While scrolling runs downward, a drag up only turns it upward; the next one animates.
     * When stopped, every drag up animates.
     */
    public final void onDragUp() {
        if (this.controller.running) {
            if (ScreenLayout.scrollDown) {
                ScreenLayout.scrollDown = false;
                return;
            }
            // onDragUp passes false and onDragDown passes true as animate's first argument,
            // matching the scrollDown value each one sets.
            controller.animate(false, ScreenLayout.dragSteps);
        } else {
            controller.animate(false, ScreenLayout.dragSteps);
        }
    }

    /**
     * The mirror of onDragUp: while scrolling runs upward, a drag down turns it downward instead of
     * animating.
     */
    public final void onDragDown() {
        if (controller.running) {
            if (!ScreenLayout.scrollDown) {
                ScreenLayout.scrollDown = true;
                return;
            }
            controller.animate(true, ScreenLayout.dragSteps);
        } else {
            controller.animate(true, ScreenLayout.dragSteps);
        }
    }
}
