package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageTile extends LayoutItem {

	/**
	 * the image to draw for this tile
	 */
	public Image image = null;
	
	/**
	 * Creates a new instance of ImageTile
	 */
	public ImageTile(int newOffset) {
		super(newOffset);
	}

	/** 
	 * Whether this tile lies within the visible area.
	 */
	public final boolean isVisible() {
		if(offset + image.getHeight() < ScreenLayout.marginTop) return false;
		if(offset - image.getHeight() > ScreenLayout.areaY) return false;
		return true;
	}
	
	public final boolean isVisibleAt(int actualOffset) {
		if(actualOffset + image.getHeight() < ScreenLayout.marginTop) return false;
		if(actualOffset - image.getHeight() > ScreenLayout.areaY) return false;
		return true;
	}
	
	/** 
	 * Add a single word to the current set we are building.
	 *
	 * @param InputWord is the word to be added
	 */
	public final int addWord(BaseItem InputWord) {
		items.addElement(new Integer(InputWord.id));
		// Only the word's index is stored, and the return is always -1.
		return -1;
	}
	
	/** 
	 * Determine whether tile is past the end of the page.
	 */
	public final boolean isPastEnd() {
		// A tile counts as past the end only beyond twice the visible area height.
		if(offset > (ScreenLayout.areaY*2)) {
			return true;
		}
		return false;
	}

}
