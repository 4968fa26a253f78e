/*
 * Base for items placed at x, y inside an ItemContainer scene, with a size, RGB color triples, an
 * image path and text; subclasses paint themselves in drawItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable
{
	public abstract String drawItem(Graphics graphics, boolean focused);

	public ItemContainer scene;
	public int x;
	public int y;
	public int width;
	public int height;
	public int colorRgb[] = {
		255, 255, 0
	};
	public int borderColorRgb[] = {
		255, 255, 204
	};
	public String imagePath;
	public String text;

	public Drawable()
	{
		scene = null;
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}
}
