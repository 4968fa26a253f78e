/*
 * Base canvas for a scrolling list of ItemContainer rows: subclasses draw extra content in
 * drawContent and act on a chosen row in onItemSelected. initLayout reads font and itemTotal,
 * drawAll reads itemList and itemCount, and show uses display, so these must be set first;
 * loadItems must run before taps can hit rows. selectedIndex is static, so every instance shares
 * one selection, and initLayout resets it to 0. The Back command closes the list and returns to
 * the previous screen.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class ListCanvas extends Canvas implements CommandListener{
	public ListCanvas canvas = this;
	public Vector items;
	public ContainerList itemList = null;
	public int itemCount;
	public int itemIndex;
	public int  itemTotal;
	public int rowHeight = 0;
	public static int selectedIndex;
	public static String currentTitle;
	public ScrollmizPlayerMidlet midlet;
	public Display display;
	private final int WIDTH = getWidth();
	private final int HEIGHT = getHeight();
	public final int  innerWidth = WIDTH - 0;
	public final int innerHeight = HEIGHT - 0;
	public Font font = null;
	public int lineHeight;
	public int capHeight;
	private int firstRow = 0;
	private int lastRow = 0;
	private int rowsOnScreen;
	private int pageSize;
	private Vector hitAreas = null;
	private int lastPointerY = 0;
	public static int maxRows = 0;
	private Command backCommand;
	/**
	 * The Back command is created once, so commandAction can compare it by identity.
	 */
	private Command getBackCommand() {
		if(backCommand == null) {
			backCommand = new Command("Back", "Back", Command.SCREEN, 0);
		}
		return backCommand;
	}
	/**
	 * Clears the items and the container list and releases the shared view and player resources; the
	 * canvas is not usable again until it is reloaded.
	 */
	public final void close() {
		if(items != null && items.size() > 0){
			items.removeAllElements();
			items = null;
		}
		if(itemList != null && itemList.size() > 0){
			itemList.clearAll();
			itemList = null;
		}
		ScrollView.instance = null;
		ScrollmizPlayerMidlet.instance.releaseResources();
	}
	
	public void commandAction(Command command, Displayable displayable) {
		// Back releases the list and the shared resources through close before going back.
		if(command == backCommand){
			this.close();
			ScrollmizPlayerMidlet.showPreviousScreen();
		}
		
	}

	public final void initLayout() {
		lineHeight = FontUtil.fontHeight(this.font);
		this.capHeight = FontUtil.stringWidth(this.font, "A");
		selectedIndex= 0;
		this.lineHeight = FontUtil.fontHeight(this.font);

		// For example, innerHeight 320 and lineHeight 15 give rowsOnScreen 20 and pageSize 5, so
		// lastRow is 4 when there are more than 5 items, and itemTotal-1 otherwise.
		rowsOnScreen=this.innerHeight/(lineHeight + 1);
		pageSize = rowsOnScreen / 4;
		firstRow = 0;
		if (itemTotal > pageSize) {
			lastRow = pageSize - 1;
		}
		else {
			lastRow = itemTotal - 1;
		}

		this.addCommand(getBackCommand());
		this.setCommandListener(this);
	}

	public final void loadItems(){
		hitAreas = new Vector();
		// The container list fills in the regions and returns the vector to use, which can be a
		// different vector from the one passed in.
		hitAreas = this.itemList.addHitRects(hitAreas);
	}

	public final void show(){
		display.setCurrent(this);
		refresh();
	}
	public final void refresh(){
		repaint();
	}

	public void paint(Graphics g) {
		drawAll(g);
	}

	public abstract void drawContent(Graphics g);

	public final void drawAll(Graphics g){
		//draw background
		g.setColor(204, 232, 207);
		g.fillRect(0,0,this.innerWidth,this.innerHeight);

		for(int i = 0; i < this.itemCount; i++){
			ItemContainer item = (ItemContainer) this.itemList.elementAt(i);
            
			// Once the selection passes the last row of the first page, every item moves up by one
			// item height per extra row; for example, pageSize 5, selectedIndex 7 and height 40
			// shift items up by 120 pixels.
			if(selectedIndex > this.pageSize - 1)
				item.top = item.scrollY - ((selectedIndex - (this.pageSize - 1)) * item.height);
			else
				item.top = item.scrollY;
			
			boolean focus = false;
			if(i == selectedIndex)
				focus = true;

			item.paint(g, focus);
		}

		drawContent(g);
	}

	public void keyReleased(int keyCode) {
		handleKey(keyCode);
	}
	private void handleKey(int keyCode) {
		switch(keyCode) {
		case Canvas.KEY_NUM0:
			break;
		case Canvas.KEY_NUM7:
			repaint();
			break;
		case Canvas.KEY_NUM9:
			break;
		case Canvas.KEY_STAR:
			break;
		case Canvas.KEY_NUM8:
			break;
		default:
			switch(getGameAction(keyCode)) {
			case Canvas.FIRE:
				onItemSelected(selectedIndex);
				break;
			case Canvas.UP:
				scrollUp();
				repaint();
				break;
			case Canvas.DOWN:
				scrollDown();
				repaint();
				break;
			case Canvas.LEFT:
				break;
			case Canvas.RIGHT:
				break;
			}
			break;
		}
	}

	public abstract void onItemSelected(int n);
	/**
	 * The selection is 0-based and capped at itemCount-1, and the firstRow..lastRow window shifts
	 * only when the selection leaves it.
	 */
	private void scrollDown() {
		selectedIndex++;
		if(selectedIndex >= itemCount) {
			selectedIndex--;
			return;
		}
		if(selectedIndex <= lastRow)
			return;
		firstRow++;
		lastRow++;
		if(lastRow >= itemCount) {
			firstRow--;
			lastRow--;
		}
	}

	private void scrollUp() {
		selectedIndex--;
		if(selectedIndex < 0) {
			selectedIndex++;
			return;
		}
		if(selectedIndex >= firstRow)
			return;
		firstRow--;
		lastRow--;
		if(firstRow < 0) {
			firstRow++;
			lastRow++;
		}
	}

	public void pointerDragged(int  x, int y) {
		if (!ScrollmizPlayerMidlet.touchMode.equalsIgnoreCase("1"))
    		return;
    	
        if(y > this.lastPointerY)
        	this.scrollDown();
        else
        if(y < this.lastPointerY)
        	this.scrollUp();
    
        this.lastPointerY = y;
        this.refresh();
	}
	public void pointerPressed(int x, int y) {
	}
	public void pointerReleased(int x, int y) {
		if (!ScrollmizPlayerMidlet.touchMode.equalsIgnoreCase("1"))
    		return;

		// firstRow*rowHeight converts the screen y into list coordinates; rowHeight starts at 0
		// and no method in this class changes it.
		int absY = y + (this.firstRow *this.rowHeight);
		// item codes start at 10000
		int code = HitRegion.findRegionCode(this.hitAreas, x, absY);
		// Item regions carry codes from 10000 up, so code 10003 selects and opens item 3.
		if(code >= 10000){
			selectedIndex = code - 10000;
			this.onItemSelected(selectedIndex);
		}
	}
}
