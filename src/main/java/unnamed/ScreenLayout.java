/*
 * Static layout settings and font metrics shared by the scrolling text view. setScreenSize derives
 * the text area from the screen size, borders and paddings. Every metric is measured with the font
 * built from fontFace, fontStyle and fontSize, so changing those changes all measurements.
 * scaleImage resizes images by nearest-neighbour sampling in two passes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenLayout
{

	/**
	 * Sets both lists to null; anything reading them sees null until they are built again.
	 */
	public static void clearCaches()
	{
		cacheList = null;
		pendingList = null;
	}

	public static synchronized Font getFont()
	{
		return Font.getFont(fontFace, fontStyle, fontSize);
	}

	/**
	 * textWidth, areaX and areaY stay 0 until this runs. For a 240x320 screen, textWidth = 240 - 8
	 * = 232 and textHeight = 320 - 8 - 32 = 280; with both margins at 4, areaX = 236 and areaY =
	 * 284.
	 */
	public static synchronized void setScreenSize(int i, int j)
	{
		lineHeight = getCharWidth();
		screenWidth = i;
		screenHeight = j;
		textWidth = screenWidth - (2 * borderLeft + 2 * paddingLeft);
		textHeight = (screenHeight - (borderTop + borderRight + 2 * paddingTop)) - 32;
		edgeInset = getFontHeight();
		lineHeight = getCharWidth();
		areaX = marginLeft + textWidth;
		areaY = marginTop + textHeight;
		System.out.println((new StringBuffer()).append("Screen Width: ").append(screenWidth).toString());
		System.out.println((new StringBuffer()).append("TextArea Width: ").append(textWidth).toString());
	}

	/**
	 * Sorts the font height into levels 1 to 7: a height of 16 gives 2, 32 gives 4, and 45 or more
	 * gives 7.
	 */
	public static synchronized int getFontSizeLevel()
	{
		int i = getFontHeight();
		int j = 0;
		if(i < 10)
		{
			j = 1;
		}
		else if(i >= 10 && i < 20)
		{
			j = 2;
		}
		else if(i >= 20 && i < 30)
		{
			j = 3;
		}
		else if(i >= 30 && i < 35)
		{
			j = 4;
		}
		else if(i >= 35 && i < 40)
		{
			j = 5;
		}
		else if(i >= 40 && i < 45)
		{
			j = 6;
		}
		else if(i >= 45)
		{
			j = 7;
		}
		return j;
	}

	/**
	 * Icon items count as the width of "aa"; other items are measured by their content.
	 */
	public static synchronized int measureItem(BaseItem r)
	{
		if(r instanceof IconItem)
		{
			return measureText("aa");
		}
		else
		{
			return measureText(r.text);
		}
	}

	public static synchronized int measureText(String s)
	{
		return getFont().stringWidth(s);
	}

	public static synchronized int getCharWidth()
	{
		return getFont().charWidth('a');
	}

	public static synchronized int getFontHeight()
	{
		return getFont().getHeight();
	}

	/**
	 * Matches the three known names ignoring case and returns null for any other name.
	 */
	public static synchronized String getIconPath(String iconName)
	{
		String iconPath = null;
		if(iconName.equalsIgnoreCase("MOBILE_BEDROOM_ICON"))
		{
			iconPath = "/images/allhomes/icon_bedroom.jpg";
		}
		else
		if(iconName.equalsIgnoreCase("MOBILE_BATHROOM_ICON"))
		{
			iconPath = "/images/allhomes/icon_bathroom.jpg";
		}
		else
		if(iconName.equalsIgnoreCase("MOBILE_GARAGE_ICON"))
		{
			iconPath = "/images/allhomes/icon_garage.jpg";
		}
		return iconPath;
	}

	/**
	 * Two nearest-neighbour passes, columns then rows. Each destination column is clipped to one
	 * pixel and the source is drawn shifted so that source column x * srcW / dstW lands there.
	 * Shrinking 40 wide to 20, column 5 draws the source at 5 - 10 = -5 and shows source column
	 * 10. Both passes draw into new mutable images, so source transparency is not kept.
	 */
	public static synchronized Image scaleImage(Image src, int dstW, int dstH)
	{
		int srcW = src.getWidth();
		int srcH = src.getHeight();
		Image im = Image.createImage(dstW, srcH);
		Graphics g = im.getGraphics();
		for(int x = 0; x < dstW; x++)
		{
			g.setClip(x, 0, 1, srcH);
			g.drawImage(src, x - (x * srcW) / dstW, 0, Graphics.TOP | Graphics.LEFT);
		}

		Image im2 = Image.createImage(dstW, dstH);
		g = im2.getGraphics();
		for(int y = 0; y < dstH; y++)
		{
			g.setClip(0, y, dstW, 1);
			g.drawImage(im, 0, y - (y * srcH) / dstH, Graphics.TOP | Graphics.LEFT);
		}

		return im2;
	}

	public static boolean pauseRequested = false;
	public static Vector cacheList = null;
	public static Vector pendingList = null;
	public static int rowCount;
	public static int visibleCount = 0;
	public static int firstVisible;
	public static int lastVisible;
	public static int scrollDelay = 40;
	public static int scrollStep = 2;
	public static int dragSteps = 15;
	public static boolean scrollDown = true;
	public static int stepsPerTick = 1;
	public static int borderLeft = 2;
	public static int borderTop = 2;
	public static int borderRight = 2;
	public static int paddingLeft = 2;
	public static int paddingTop = 2;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int textWidth = 0;
	public static int textHeight = 0;
	public static int marginLeft;
	public static int marginTop;
	public static int areaX = 0;
	public static int areaY = 0;
	public static int fontFace = Font.FACE_MONOSPACE;
	public static int fontStyle;
	public static int fontSize;
	/**
	 * Colors are kept as three-element RGB arrays.
	 */
	public static int borderColor[] = {
		50, 50, 50
	};
	public static int backColor[] = {
		0, 0, 255
	};
	public static int foreColor[] = {
		255, 0, 255
	};
	public static int bgColor[] = {
		204, 232, 207
	};
	public static int lineHeight;
	public static int lineSpacing = 8;
	public static int edgeInset;

	/**
	 * marginLeft and marginTop are fixed at class load from the initial borders and paddings, both
	 * 4, so later changes to those fields do not move the margins.
	 */
	static 
	{
		fontStyle = Font.STYLE_BOLD;
		fontSize = Font.SIZE_MEDIUM;
		lineHeight = 0;
		marginLeft = borderLeft + paddingLeft;
		marginTop = borderTop + paddingTop;
	}

}
