/*
 * Item holding a name and the Image loaded for it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageUrlItem extends BaseItem
{

	public ImageUrlItem(int i)
	{
		super(i);
	}

	public String name;
	public Image image;
}
