/*
 * Player canvas that draws a scrolling feed page: a gray frame, a colored text panel, a scrollbar
 * strip on its right and a 32-pixel ListPanel menu along the bottom. Lines and images come from
 * source.pager. redraw records a mode, and paint later uses it to choose which parts to draw. With
 * useContentLayout, every visible item is drawn where it reports itself. Otherwise only text lines
 * in view are drawn, at offsets computed from the scroll position, with a marker at the read
 * position. Keys and drags become numeric commands sent to the player.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Field initializers run before the constructor body, so trackHeight and trackY are fixed while
 * topMargin is still 0. The later topMargin of 8 shifts the frame, thumb and text offsets but not
 * the track itself.
 */
public final class FeedListScreen extends PlayerCanvas { public static int viewWidth = 0; public static int viewHeight = 0; private int screenWidth = getWidth(); private int screenHeight = getHeight(); public static int bodyWidth = 0; public static int bodyHeight = 0; private final int menuWidth = screenWidth; private int topMargin = 0; private final int trackWidth = screenWidth - 16; private final int trackHeight = (screenHeight - 32) - 2 * topMargin; private final int trackY = topMargin; private final int menuY = screenHeight - 32; private int redrawMode = 0; private ScrollmizPlayerMidlet player2 = null; public PageStore source; private FontLayout layout; private int itemIndex; private boolean firstItem; public int barColor; private int itemOffset;

public FeedListScreen(ScrollmizPlayerMidlet midlet, ScrollmizPlayerMidlet ml)
{
	super(midlet, ml);
	player2 = ml;
	source = null;
	layout = null;
	itemIndex = 0;
	firstItem = false;
	viewWidth = screenWidth;
	viewHeight = screenHeight;
	bodyWidth = trackWidth;
	bodyHeight = trackHeight;
	currentCanvas = this;
	if (ScrollmizPlayerMidlet.useContentLayout)
		topMargin = 0;
	else
		topMargin = 8;
}

public final void onBack()
{
	repaint();
}

/**
 * Must run before the first paint, since source, layout and menu are null until then.
 */
public final void initialize(int ci, PageStore mgr, FontLayout layout, String title, String cmd2, int theme)
{
	selectedIndex = ci;
	source = mgr;
	this.layout = layout;
	barColor = theme;
	layout.panelWidth = trackWidth;
	layout.panelHeight = trackHeight;
	layout.marginLeft = 8;
	layout.marginTop = trackY;
	menu = new ListPanel(this, 0, menuY, menuWidth, 32, title, cmd2);
	hitRegions = menu.getHitRegions();
}

public final void redrawFull()
{
	redraw(1);
}

public final void redrawStatus()
{
	redraw(1);
}

public final void redrawMenu()
{
	redraw(1);
}

public final void redraw(int mode)
{
	redrawMode = mode;
	if (mode == 1)
		repaint();
	else if (mode == 2)
	{
		repaint(8, trackY, trackWidth, trackHeight);
	}
	else if (mode == 3)
	{
		repaint(0, menuY, menuWidth, 32);
	}
	else if (mode == defaultScrollSpeed)
	{
		return;
	}
}

public final void paint(Graphics g)
{
	// A queued message takes this paint call, and the page itself waits for the next repaint.
	if (paintPending(g))
	{
	}
	else
		paintByMode(g);
}

private void paintByMode(Graphics g)
{
	if (redrawMode == 1)
	{
		if (ScrollmizPlayerMidlet.useContentLayout)
		paintItemsAll(g);
		else
		paintItemsForward(g);
		paintMenu(g);
		paintScrollbar(g);
	}
	else if (redrawMode == 2)
	{
		if (ScrollmizPlayerMidlet.useContentLayout)
		paintItemsAll(g);
		else
		paintItemsForward(g);
		paintScrollbar(g);
	}
	else if (redrawMode == 3)
	{
		paintMenu(g);
	}
	else if (redrawMode == defaultScrollSpeed)
	{
	}
	else
	{
		// Any other mode, including 0 before the first redraw, paints just the scrollbar.
		paintScrollbar(g);
	}
}

private void paintItemsForward(Graphics g)
{
	try
	{
		int total = ScrollmizPlayerMidlet.itemCount;
		g.setColor(0x808080);
		g.fillRect(0, trackY - topMargin, trackWidth + 16, trackHeight + 2 * topMargin);
		g.setColor(barColor);
		g.fillRect(8, trackY, trackWidth, trackHeight);
		firstItem = true;
		// Begins at cacheCount and walks forward until isBeforeView turns true, then extends the
		// end while paragraphs stay in view, capped at itemCount.
		int vi = source.cacheCount;
		// skip paragraphs up to the first one in view
		for (TextLine info = source.pager.getParagraph(vi); !source.pager.isBeforeView(info.y); info = source.pager.getParagraph(vi))
		{
			vi = vi + 1;
		}
		int start = vi;
		vi = vi + 1;
		// advance over the paragraphs that remain in view
		for (; source.pager.isInView(source.pager.getParagraph(vi).y); )
		{
			vi = vi + 1;
			if (vi >= total)
			break;
		}
		int end = vi;
		itemIndex = start;
		// Runs through end+1 inclusive, one line past the last in view; any exception from the
		// pager ends the pass silently through the catch.
		while (itemIndex <= end + 1)
		{
			if (total <= 0)
				break;
			int type = source.pager.getItemType(itemIndex);
			// Only type 1 items are drawn in this layout; other types are skipped.
			if (type == 1)
			{
				paintItemWithMarker(g, itemIndex);
			}
			itemIndex = itemIndex + 1;
		}
	}
	catch (Exception e) {}
}

private void paintItemsAll(Graphics g)
{
	try
	{
		g.setColor(0x808080);
		g.fillRect(0, trackY - topMargin, trackWidth + 16, trackHeight + 2 * topMargin);
		g.setColor(barColor);
		g.fillRect(8, trackY, trackWidth, trackHeight);
		int total = ScrollmizPlayerMidlet.itemCount;
		firstItem = true;
		itemIndex = 0;
		while (itemIndex < total)
		{
			if (itemIndex >= ScrollmizPlayerMidlet.itemCount)
				break;
			int type = source.pager.getItemType(itemIndex);
			if (type == 1)
			{
				// Type 1 items are text lines; every other type is drawn as an image.
				paintTextItem(g, itemIndex);
			}
			else
			{
				paintImageItem(g, itemIndex);
			}
			itemIndex = itemIndex + 1;
		}
	}
	catch (Exception e) {}
}

private void paintTextItem(Graphics g, int i)
{
	TextLine t = source.pager.getParagraph(i);
	if (!t.isInView())
		return;
	ScrollmizPlayerMidlet.lastPaintedIndex = i;
	int[] pos = t.getPosition();
	g.setFont(t.font);
	g.setColor(t.color);
	g.drawString(t.getText(), pos[0] + 2, pos[1], Graphics.TOP | Graphics.LEFT);
}

private void paintItemWithMarker(Graphics g, int i)
{
	TextLine t = source.pager.getParagraph(i);
	// Vertical offset from the scroll position, e.g. lineHeight 12, charGap 2, i=5, scrollOffset
	// 40 gives 70-40=30. A negative offset means the line is above the panel, so it is skipped.
	itemOffset = (int)(i * (layout.lineHeight + layout.charGap) - source.pager.scrollOffset);
	if (itemOffset < 0)
		return;
	int[] pos = computeItemPosition(t);
	// The first line that passes the offset check is the topmost one drawn. It becomes
	// lastPaintedIndex and, in player state 15, the new read position.
	if (firstItem)
	{
		firstItem = false;
		ScrollmizPlayerMidlet.lastPaintedIndex = i;
		if (ScrollmizPlayerMidlet.playerState == 15)
			player2.setReadPosition(t.paragraphNumber);
	}
	g.setFont(t.font);
	// A green bar in the left gutter marks the line whose paragraphNumber equals the current read
	// position.
	if (t.paragraphNumber == player2.getReadPosition())
	{
		g.setColor(0x00FF00);
		g.drawString("|", 0, pos[1] + 2, Graphics.TOP | Graphics.LEFT);
	}
	g.setColor(t.color);
	g.drawString(t.getText(), pos[0], pos[1], Graphics.TOP | Graphics.LEFT);
}

private void paintImageItem(Graphics g, int i)
{
	ImageItemView it = source.pager.getItem(i);
	if (it.isVisible())
	{
		ScrollmizPlayerMidlet.lastPaintedIndex = i;
		int[] pos = it.getPosition();
		g.drawImage(it.image, pos[0], pos[1], Graphics.TOP | Graphics.LEFT);
	}
}

private int[] computeItemPosition(TextLine t)
{
	int[] ret = new int[2];
	ret[1] = trackY + topMargin + 2 + itemOffset;
	if (source.pager.direction.equals("L2R"))
	{
		ret[0] = 10;
	}
	else
	{
		// Right-aligns the line: x = trackWidth + 13 - extent. E.g. trackWidth 160 and extent 100
		// give x=73, so the text ends at 173.
		ret[0] = 8 + trackWidth + 2 - t.getExtent() + 8 - 5;
	}
	return ret;
}

private void paintScrollbar(Graphics g)
{
	if (ScrollmizPlayerMidlet.useContentLayout)
		return;
	try
	{
		g.setColor(255);
		g.fillRect(8 + trackWidth, trackY, 8, trackHeight);
		long maxVal = trackHeight - 2 * topMargin;
		// Thumb position scales the scroll fraction onto the track, e.g. maxVal 272, scrollOffset
		// 500 of contentLimit 1000 gives trackY+136. A zero contentLimit throws, and the catch
		// absorbs it.
		int pos = (int)(trackY + (int)(maxVal * source.pager.scrollOffset) / source.pager.contentLimit);
		g.setColor(0xFF0000);
		g.fillRect(8 + trackWidth, pos, 8, topMargin);
	}
	catch (Exception e) {}
}

private void paintMenu(Graphics g)
{
	try
	{
		menu.paint(g);
	}
	catch (Exception e)
	{
		player2.logMessage("Player menu error: " + e.toString());
	}
}

public final void onDragUp()
{
	player.dispatchCommand(40);
}

public final void onDragDown()
{
	player.dispatchCommand(30);
}

public final void onKey(int action, int code)
{
	// A positive checkBack result means the key was consumed, so only a repaint follows.
	int val = checkBack(code);
	if (val > 0)
	{
		repaint();
		return;
	}
	switch (code)
	{
		// Codes 35, 42 and 48 to 57 are the standard '#', '*' and digit key codes; digits 0 to 3
		// and 7 to 9 select menu entries directly.
		case 35:
			player.dispatchCommand(10);
			return;
		case 51:
		case 50:
		case 49:
		case 55:
		case 56:
		case 57:
		case 48:
			routeKey(action, code);
			return;
		case 42:
			player.dispatchCommand(5);
			return;
		case 52:
			player.dispatchCommand(120);
			return;
		case 53:
			player.dispatchCommand(130);
			return;
		case 54:
		{
			// Key 6 acts as key 2, 3 or 1 for mode setting "1", "2" or anything else.
			if (player.getModeSetting().equals("1"))
			{
				routeKey(action, 50);
			}
			else if (player.getModeSetting().equals("2"))
			{
				routeKey(action, 51);
			}
			else
			{
				routeKey(action, 49);
			}
			return;
		}
	}
	// Remaining keys go by game action: UP and DOWN send commands, FIRE submits the highlighted
	// entry, and LEFT and RIGHT only move the menu.
	switch (action)
	{
		case 1:
			player.dispatchCommand(790);
			break;
		case 6:
			player.dispatchCommand(780);
			break;
		case 8:
			// The selection is stored before handleEvent, so the submitted value is the entry
			// highlighted when FIRE was pressed. This path reuses the existing model instead of
			// creating one.
			model.store("cmd", new Integer(menu.getSelection()));
			menu.handleEvent(action);
			player.submitCommand(selectedIndex, model);
			redraw(1);
			break;
		case 2:
			menu.handleEvent(action);
			redraw(1);
			break;
		case 5:
			menu.handleEvent(action);
			redraw(1);
			break;
	}
}

private void routeKey(int action, int code)
{
	menu.select(code);
	// A fresh table per key press, so earlier submitted models are not written to again here.
	model = new KeyValueTable();
	model.store("cmd", new Integer(menu.getSelection()));
	player.submitCommand(selectedIndex, model);
	redraw(1);
}

}
