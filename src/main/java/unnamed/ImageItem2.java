package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageItem2 extends BaseItem
{

	/**
	 * Item carrying an image source and its decoded image.
	 */
	public ImageItem2(int i)
	{
		super(i);
	}

	public String name;
	public Image image;
}
