/*
 * Layout item that shows one icon. addWord records each item's id and takes the first IconItem's
 * text as the tag. loadImage maps that tag to a bundled image through ScreenLayout.getIconPath and
 * scales it to two character widths by one font height. The visibility checks compare a vertical
 * offset with ScreenLayout's text area.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageSprite extends LayoutItem
{
	private String tag;
	private Image image = null;

	public ImageSprite(int style)
	{
		super(style);
	}

	public final boolean isVisible()
	{
		// Visible only from marginTop + edgeInset to areaY - edgeInset, both ends inclusive;
		// isVisibleAt applies the same bounds to a given position.
		if(offset < ScreenLayout.marginTop + ScreenLayout.edgeInset)
		{
			return false;
		}
		if(offset > ScreenLayout.areaY - ScreenLayout.edgeInset)
		{
			return false;
		}
		return true;
	}

	public final boolean isVisibleAt(int i)
	{
		if(i < ScreenLayout.marginTop + ScreenLayout.edgeInset)
		{
			return false;
		}
		if(i > ScreenLayout.areaY - ScreenLayout.edgeInset)
		{
			return false;
		}
		return true;
	}

	public final Image loadImage()
	{
		try
		{
			image = Image.createImage(ScreenLayout.getIconPath(tag));
			image = ScreenLayout.scaleImage(image, ScreenLayout.getCharWidth() * 2,
				ScreenLayout.getFontHeight());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return image;
	}

	public final int addWord(BaseItem item)
	{
		items.addElement(new Integer(item.id));
		if(tag == null)
		{
			tag = ((IconItem) item).text;
		}

		// Each icon advances the line by the width of "aa", the same width
		// ScreenLayout.measureItem gives icon items.
		return ScreenLayout.measureText("aa");
	}

	public final boolean isPastEnd()
	{
		// Past the end once offset exceeds twice areaY; with areaY = 284 that is any offset above
		// 568.
		if(offset > ScreenLayout.areaY * 2)
		{
			return true;
		}
		return false;
	}
}
