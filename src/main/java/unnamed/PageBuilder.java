/*
 * Runs as a thread that turns ScreenLayout.cacheList parts into LayoutItems appended to
 * ScreenLayout.pendingList. Text, tag and link parts of one kind are merged into one item until
 * the horizontal pen would pass ScreenLayout.areaX or the kind (or a tag's selected index)
 * changes; images and breaks always get their own item. scrollBy then adds scrollOffset to the
 * vertical position of the items from firstVisible to lastVisible, a 1-based inclusive range.
 * State lives mostly in static ScreenLayout fields and the static flags here, and remote images
 * arrive later through the render callback.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PageBuilder extends Thread implements ImageRenderer {

	/**
	 * Checked before each part after the first; setting it ends layout early, though the open item
	 * is still committed.
	 */
	public static boolean stopped = false;
	/**
	 * Set by commitRow in mode 1 for the first non-image item that reports isPastEnd while loading
	 * is false; nothing here clears it.
	 */
	public static boolean finished;
	public static int mode;

	/**
	 * Added to each item's vertical position; scrolling down lowers it by scrollStep, and
	 * scrolling up raises it back toward 0.
	 */
	private int scrollOffset;
	private int rowTop;
	private int rowBottom;
	private int rowStartY;
	private int rowEndY;
	/**
	 * Horizontal pen for the row being filled: reset to marginLeft on a new row and advanced by
	 * each part's width plus lineHeight.
	 */
	private int yCursor;
	/**
	 * Both count commits, but only itemCount restarts on reset, so addedCount keeps growing across
	 * loads.
	 */
	private int addedCount = 0;
	private int itemCount;

	/**
	 * Cleared when layoutItems finishes; while it is true, commitRow never sets finished. Nothing
	 * here sets it to true.
	 */
	public boolean loading;

	private LayoutItem currentItem;
	private LayoutItem selectedItem;

	public PageBuilder() {
	}

	private void reset() {
		scrollOffset = 0;
		// An empty window: firstVisible 1 and lastVisible 0, which commitRow grows as visible
		// items are committed.
		ScreenLayout.firstVisible = 1;
		ScreenLayout.lastVisible = 0;
		rowTop = rowStartY = ScreenLayout.marginLeft;
		rowBottom = rowEndY = ScreenLayout.marginTop;
		itemCount = 0;
	}

	public final void run() {
		load();
	}

	public final void load() {
		try {
			reset();
			// pendingList is replaced before layout, so readers see an empty list until items
			// arrive. Any exception, including an IOException from image loading, is printed and
			// stops layout where it is, leaving loading as it was.
			ScreenLayout.pendingList = new Vector();
			ScreenLayout.rowCount = 0;
			layoutItems();
			ScreenLayout.rowCount = ScreenLayout.pendingList.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void layoutItems() throws IOException {
		// No parts means no items: the list stays empty and loading is left unchanged.
		if (ScreenLayout.cacheList == null || ScreenLayout.cacheList.size() <= 0)
			return;
		int total = ScreenLayout.cacheList.size();
		ImageUrlItem img = null;
		BaseItem part = null;
		// The first part opens the first item at the top margin; an image as the first part is
		// placed by addImageItem without a begin call.
		if ((part = (BaseItem) ScreenLayout.cacheList.elementAt(0)) instanceof NamedItem) {
			beginTextRow(true);
			addTextPart(part);
		} else if (part instanceof TaggedItem) {
			beginTagRow(true);
			addTagPart(part);
		} else if (part instanceof ImageUrlItem) {
			img = (ImageUrlItem) part;
			addImageItem(img, 0);
		} else if (part instanceof IconItem) {
			beginLinkRow(true);
			addLinkPart(part);
		} else if (part instanceof BreakItem) {
			startNewBreak();
		}
		for (int i = 1; i < total && !stopped; i++) {
			if ((part = (BaseItem) ScreenLayout.cacheList.elementAt(i)) instanceof NamedItem) {
				// needsNewRow is true while nothing has been committed yet, so the second part
				// always commits the first item and starts a new row.
				if (this.needsNewRow(part)) {
					commitRow();
					yCursor = ScreenLayout.marginLeft;
					beginTextRow(false);
					addTextPart(part);
				} else if (this.differsFromCurrent(part)) {
					commitRow();
					this.startNewText();
					addTextPart(part);
				} else {
					addTextPart(part);
				}
			} else if (part instanceof ImageUrlItem) {
				img = (ImageUrlItem) part;
				// An image always closes the current item and starts over at the left margin.
				commitRow();
				yCursor = ScreenLayout.marginLeft;
				addImageItem(img, i);
			} else if (part instanceof IconItem) {
				if (this.needsNewRow(part)) {
					commitRow();
					yCursor = ScreenLayout.marginLeft;
					beginLinkRow(false);
					addLinkPart(part);
				} else if (this.differsFromCurrent(part)) {
					commitRow();
					this.startNewLink();
					addLinkPart(part);
				} else {
					addLinkPart(part);
				}
			} else if (part instanceof TaggedItem) {
				if (this.needsNewRow(part)) {
					commitRow();
					yCursor = ScreenLayout.marginLeft;
					beginTagRow(false);
					addTagPart(part);
				} else if (this.differsFromCurrent(part)) {
					commitRow();
					startNewTag();
					addTagPart(part);
				} else {
					addTagPart(part);
				}
			} else if (part instanceof BreakItem) {
				commitRow();
				yCursor = ScreenLayout.marginLeft;
				startNewBreak();
			}
			// While ScreenLayout.pauseRequested is set, the thread parks after each part until
			// notified, then clears the flag so it parks only once per request.
			synchronized (this) {
				try {
					if (ScreenLayout.pauseRequested) {
						wait();
						ScreenLayout.pauseRequested = !ScreenLayout.pauseRequested;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		// The last item is still open: no later part committed it.
		commitRow();
		loading = false;
	}

	private void beginTextRow(boolean first) {
		currentItem = new TextLineBuffer(1);
		rowStartY = rowTop = ScreenLayout.marginLeft;
		// The first row sits at marginTop plus the font size level; later rows step down by font
		// height plus that level, e.g. 14 + 2 moves a row at 6 to 22.
		if (first) {
			rowBottom = rowEndY = ScreenLayout.marginTop
					+ ScreenLayout.getFontSizeLevel();
		} else {
			rowBottom += ScreenLayout.getFontHeight()
					+ ScreenLayout.getFontSizeLevel();
			rowEndY += ScreenLayout.getFontHeight()
					+ ScreenLayout.getFontSizeLevel();
		}
		// startY receives the horizontal start, while offset and startX both receive the vertical
		// position; placeItem later rebuilds offset from startX.
		currentItem.startY = this.rowStartY;
		currentItem.offset = this.rowEndY;
		currentItem.startX = this.rowBottom;
	}

	private void addTextPart(BaseItem part) {
		// Skips the part when no item is open or its type differs from the open item's index;
		// otherwise the width returned by addWord moves the pen.
		if (currentItem == null || currentItem.index != part.type)
			return;
		int width = currentItem.addWord(part);
		yCursor += width + ScreenLayout.lineHeight;
	}

	private void beginLinkRow(boolean first) {
		// Same row placement as beginTextRow, for a link item.
		currentItem = new ImageSprite(5);
		rowStartY = rowTop = ScreenLayout.marginLeft;
		if (first) {
			rowBottom = rowEndY = ScreenLayout.marginTop
					+ ScreenLayout.getFontSizeLevel();
		} else {
			rowBottom += ScreenLayout.getFontHeight()
					+ ScreenLayout.getFontSizeLevel();
			rowEndY += ScreenLayout.getFontHeight()
					+ ScreenLayout.getFontSizeLevel();
		}
		currentItem.startY = this.rowStartY;
		currentItem.offset = this.rowEndY;
		currentItem.startX = this.rowBottom;
	}

	private void beginTagRow(boolean first) {
		// Same row placement as beginTextRow, for a tag item.
		currentItem = new WordLayoutItem(3);
		rowStartY = rowTop = ScreenLayout.marginLeft;
		if (first) {
			rowBottom = rowEndY = ScreenLayout.marginTop
					+ ScreenLayout.getFontSizeLevel();
		} else {
			rowBottom += ScreenLayout.getFontHeight()
					+ ScreenLayout.getFontSizeLevel();
			rowEndY += ScreenLayout.getFontHeight()
					+ ScreenLayout.getFontSizeLevel();
		}
		currentItem.startY = this.rowStartY;
		currentItem.offset = this.rowEndY;
		currentItem.startX = this.rowBottom;
	}

	private void addLinkPart(BaseItem part) {
		if (currentItem == null || currentItem.index != part.type)
			return;
		int width = currentItem.addWord(part);
		yCursor += width + ScreenLayout.lineHeight;
	}

	private void addTagPart(BaseItem part) {
		if (currentItem == null || currentItem.index != part.type)
			return;
		int width = currentItem.addWord(part);
		int idx = ((WordLayoutItem) currentItem).lineIndex;
		// lineIndex -1 marks a tag item with no selection yet, so the first tag part fixes it and
		// differsFromCurrent splits on any later part with another selectedIndex.
		if (idx == -1) {
			((WordLayoutItem) currentItem).lineIndex = ((TaggedItem) part).selectedIndex;
		}
		yCursor += width + ScreenLayout.lineHeight;
	}

	private void addImageItem(ImageUrlItem img, int i) throws IOException {
		Image image = null;
		String url = img.name;

		// A non-http name is resolved locally, to the known placeholder image or else the bundled
		// logo, and the result is cached back into its cacheList slot.
		if (!url.startsWith("http://")) {
			if ((image = loadNamedImage(url)) == null)
				image = Image.createImage(ScrollmizPlayerMidlet.logoPath);
			img.image = image;
			ScreenLayout.cacheList.setElementAt(img, i);
		}

		// Images still missing are fetched at text width and half the text height; this object is
		// passed as the renderer so render(image, idx) can store a later result.
		if ((image = img.image) == null) {
			image = new ImageDownloader(this, url, ScreenLayout.textWidth,
					ScreenLayout.textHeight / 2, i,
					ScrollmizPlayerMidlet.imageQuality).fetchImage();
			img.image = image;
			ScreenLayout.cacheList.setElementAt(img, i);
		}

		currentItem = new ImageTile(2);
		((ImageTile) currentItem).image = image;
		currentItem.addWord(img);
		rowStartY = rowTop = ScreenLayout.marginLeft;
		// Both vertical positions jump past the image at once, e.g. rowEndY 40, height 120 and
		// level 2 give 162 for both rowEndY and rowBottom.
		rowBottom = rowEndY += image.getHeight()
				+ ScreenLayout.getFontSizeLevel();
		currentItem.startY = this.rowStartY;
		currentItem.offset = this.rowEndY;
		currentItem.startX = this.rowBottom;
	}

	private boolean needsNewRow(BaseItem part) {
		if (ScreenLayout.pendingList == null
				|| ScreenLayout.pendingList.size() == 0)
			return true;
		// A break or image item never takes more parts; otherwise a new row is needed when the
		// remaining width is too small, e.g. areaX 176, pen 150 and part 30 give 26 < 30.
		if (currentItem instanceof BreakLayoutItem) {
			return true;
		} else if (currentItem instanceof ImageTile
				|| ScreenLayout.areaX - yCursor < ScreenLayout
						.measureItem(part)) {
			return true;
		} else
			return false;
	}

	private synchronized void commitRow() {
		itemCount++;
		ScreenLayout.pendingList.addElement(currentItem);
		ScreenLayout.rowCount++;
		addedCount++;
		// Each visible item raises lastVisible and visibleCount as it is committed, so the window
		// fills during layout.
		if (currentItem.isVisible()) {
			ScreenLayout.lastVisible++;
			ScreenLayout.visibleCount++;
		}
		if (mode == 1 && !(currentItem instanceof ImageTile)
				&& currentItem.isPastEnd() && !finished && !loading) {
			finished = true;
		}
		// Clearing the item makes the add*Part guards ignore parts until a begin or startNew call
		// opens another.
		currentItem = null;
	}

	private boolean differsFromCurrent(BaseItem part) {
		if (currentItem.index != part.type) {
			return true;
		} else if (currentItem.index == 3
				&& part.type == 3) {
			int idx = ((WordLayoutItem) currentItem).lineIndex;
			if (idx != ((TaggedItem) part).selectedIndex) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private void startNewText() {
		currentItem = new TextLineBuffer(1);
		// Continues on the same line: the new item starts at the pen while the vertical position
		// stays unchanged.
		rowStartY = rowTop = yCursor;
		currentItem.startY = this.rowStartY;
		currentItem.offset = this.rowEndY;
		currentItem.startX = this.rowBottom;
	}

	private void startNewLink() {
		currentItem = new ImageSprite(5);
		rowStartY = rowTop = yCursor;
		currentItem.startY = this.rowStartY;
		currentItem.offset = this.rowEndY;
		currentItem.startX = this.rowBottom;
	}

	private void startNewTag() {
		currentItem = new WordLayoutItem(3);
		rowStartY = rowTop = yCursor;
		currentItem.startY = rowStartY;
		currentItem.offset = rowEndY;
		currentItem.startX = rowBottom;
	}

	private void startNewBreak() {
		// A break item moves down one line the same way a non-first row does, starting at the left
		// margin.
		currentItem = new BreakLayoutItem(4);
		rowStartY = rowTop = ScreenLayout.marginLeft;
		rowBottom += ScreenLayout.getFontHeight()
				+ ScreenLayout.getFontSizeLevel();
		rowEndY += ScreenLayout.getFontHeight()
				+ ScreenLayout.getFontSizeLevel();
		currentItem.startY = rowStartY;
		currentItem.offset = rowEndY;
		currentItem.startX = rowBottom;
	}

	/**
	 * Moves the window by num steps of scrollStep: refills an edge, re-places every visible item
	 * (firstVisible..lastVisible, 1-based), then shifts the offset. Returns false once the last item
	 * is visible going down or the top is reached going up.
	 */
	public final synchronized boolean scrollBy(boolean down, int num) {
		boolean ok = true;
		try {
			for (int i = 0; i < num; i++) {
				if (down) {
					fillBottom();
				} else {
					fillTop();
				}
				// Every visible item is re-placed after each edge update, using the offset from
				// before this step's shift.
				for (int j = ScreenLayout.firstVisible; j <= ScreenLayout.lastVisible; j++) {
					placeItem(j);
				}
				if (down) {
					// Past the last item the offset stops changing, and ok turns false only once
					// the final item is visible, so a step can return true without moving.
					if (ScreenLayout.lastVisible >= ScreenLayout.rowCount) {
						LayoutItem item = (LayoutItem) ScreenLayout.pendingList
								.lastElement();
						if (item.isVisible()) {
							ok = false;
						}
					} else {
						scrollOffset -= ScreenLayout.scrollStep;
					}
				} else {
					// Upward scrolling stops at item 1 with offset 0.
					if (ScreenLayout.firstVisible <= 1 && scrollOffset == 0) {
						ok = false;
					} else {
						scrollOffset += ScreenLayout.scrollStep;
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends scrolling and reports false.
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}

	private synchronized int placeItem(int idx) {
		LayoutItem item = (LayoutItem) ScreenLayout.pendingList
				.elementAt(idx - 1);
		// idx is 1-based; e.g. startX 100 with scrollOffset -24 puts the item at 76.
		item.offset = item.startX + scrollOffset;
		return item.startX;
	}

	private synchronized void fillBottom() {
		// An item below is taken in first; only if one existed is the top edge checked for an item
		// that scrolled out.
		if (ScreenLayout.lastVisible <= ScreenLayout.rowCount
				&& addBottomItem()) {
			addTopItem();
		}
	}

	private synchronized void fillTop() {
		if (ScreenLayout.firstVisible > 1) {
			if (removeTopItem()) {
				removeBottomItem();
			}
		}
	}

	private synchronized boolean addBottomItem() {
		// Returns true whenever a next item exists, even when it is not yet visible and the window
		// stays the same.
		if (ScreenLayout.lastVisible >= ScreenLayout.rowCount)
			return false;
		int idx = ScreenLayout.lastVisible + 1;
		LayoutItem item = (LayoutItem) ScreenLayout.pendingList.elementAt(idx - 1);
		int offset = item.startX + scrollOffset;
		if (item.isVisibleAt(offset)) {
			item.offset = offset;
			ScreenLayout.lastVisible = idx;
			ScreenLayout.visibleCount++;
		}
		return true;
	}

	private void addTopItem() {
		// Tests the entry after firstVisible; if it is off-screen at the current offset,
		// firstVisible moves to it and visibleCount drops.
		int idx = ScreenLayout.firstVisible + 1;
		if (idx < 1)
			return;
		LayoutItem item = (LayoutItem) ScreenLayout.pendingList.elementAt(idx - 1);
		int offset = item.startX + scrollOffset;
		if (!item.isVisibleAt(offset)) {
			item.offset = offset;
			ScreenLayout.firstVisible = idx;
			ScreenLayout.visibleCount--;
		}
	}

	private synchronized boolean removeTopItem() {
		// Tests the entry just above the window; returns false only when the window already starts
		// at item 1.
		int idx = ScreenLayout.firstVisible - 1;
		if (idx < 1)
			return false;
		LayoutItem item = (LayoutItem) ScreenLayout.pendingList.elementAt(idx - 1);
		int offset = item.startX + scrollOffset;
		if (item.isVisibleAt(offset)) {
			item.offset = offset;
			ScreenLayout.firstVisible = idx;
			ScreenLayout.visibleCount++;
		}
		return true;
	}

	private void removeBottomItem() {
		// Mirrors addTopItem at the bottom: the entry before lastVisible is tested, and
		// lastVisible drops to it if it is off-screen.
		int idx = ScreenLayout.lastVisible - 1;
		LayoutItem item = (LayoutItem) ScreenLayout.pendingList.elementAt(idx - 1);
		int offset = item.startX + scrollOffset;
		if (!item.isVisibleAt(offset)) {
			item.offset = offset;
			ScreenLayout.lastVisible = idx;
			ScreenLayout.visibleCount--;
		}
	}

	public final int getItemType(int i) {
		// Indexes here are 0-based, unlike the 1-based window; the item is also kept in
		// selectedItem.
		if (i >= ScreenLayout.pendingList.size()) {
			return -1;
		} else {
			this.selectedItem = (LayoutItem) ScreenLayout.pendingList
					.elementAt(i);
			return this.selectedItem.index;
		}
	}

	public final static TextLineBuffer getTextItem(int i) {
		// Like the other typed getters, this casts without checking, so callers choose the getter
		// from getItemType; a wrong kind throws ClassCastException.
		if (i >= ScreenLayout.pendingList.size()) {
			return null;
		} else {
			return (TextLineBuffer) ScreenLayout.pendingList.elementAt(i);
		}
	}

	public final static WordLayoutItem getTagItem(int i) {
		if (i >= ScreenLayout.pendingList.size()) {
			return null;
		} else {
			return (WordLayoutItem) ScreenLayout.pendingList.elementAt(i);
		}
	}

	public final static ImageSprite getLinkItem(int i) {
		if (i >= ScreenLayout.pendingList.size()) {
			return null;
		} else {
			return (ImageSprite) ScreenLayout.pendingList.elementAt(i);
		}
	}

	public final static ImageTile getImageItem(int i) {
		if (i >= ScreenLayout.pendingList.size()) {
			return null;
		} else {
			return (ImageTile) ScreenLayout.pendingList.elementAt(i);
		}
	}

	public final static BreakLayoutItem getBreakItem(int i) {
		if (i >= ScreenLayout.pendingList.size()) {
			return null;
		} else {
			return (BreakLayoutItem) ScreenLayout.pendingList.elementAt(i);
		}
	}

	private final static BaseItem getPart(int i) {
		// Returns null for an empty cache; an out-of-range index still throws.
		if (ScreenLayout.cacheList == null || ScreenLayout.cacheList.size() <= 0)
			return null;
		return (BaseItem) ScreenLayout.cacheList.elementAt(i);
	}

	/**
	 * Callback for downloaded images: idx is the cacheList index given to ImageDownloader, and the
	 * image is stored in that part before the shared ScrollView repaints.
	 */
	public final void render(Image image, int idx) {
		ImageUrlItem part = (ImageUrlItem) getPart(idx);
		part.image = image;
		ScreenLayout.cacheList.setElementAt(part, idx);
		ScrollView.instance.repaint();
	}

	/**
	 * The index-free callback does nothing; images are recorded only through render(image, idx).
	 */
	public final void render(Image image) {
	}

	/**
	 * Loads an image bundled with the app for a known placeholder URL,
	 * scaled to the screen width.
	 */
	private static Image loadNamedImage(String url) {
	    Image img = null;
	    // Only this one placeholder name, in any case, maps to a bundled image, scaled to text
	    // width and a fifth of text height; any other name or a failed load returns null, which
	    // makes the caller use the logo.
	    if (url.equalsIgnoreCase("ALLHOMES_LOGO_IMAGE_URL")) {
	        try {
	            img = Image.createImage("/images/allhomes/allhomes_logo_small.jpg");
	        } catch (IOException e) {
	            img = null;
	        }
	        if (img != null) {
	            img = ScreenLayout.scaleImage(img, ScreenLayout.textWidth,
	                    ScreenLayout.textHeight / 5);
	        }
	    }
	    return img;
	}

}
