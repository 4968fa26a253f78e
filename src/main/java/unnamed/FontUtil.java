/*
 * Measures text for layout: stringWidth gives a whole string's pixel width through charsWidth, and
 * fontHeight gives the font's line height.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontUtil
{
	public static int stringWidth(Font font,String text)
	{				
		return font.charsWidth(text.toCharArray(),0,text.length());											
	}
	
	public static int fontHeight(Font font)
	{		
		return font.getHeight();
	}
}
