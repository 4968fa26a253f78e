package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WelcomeScreen extends ImageGridScreen
{
	/**
	 * Computed from the superclass's screenHeight once, during construction, and fixed afterwards.
	 */
	public final int textTop = (super.screenHeight - 10) / 2;
	public String message = "";
	public Image logoImage;
	public String menuText = "|";

	/**
	 * The menu text and item list are set here, so the screen can paint and take keys before the
	 * controller fills it.
	 */
	public WelcomeScreen()
	{
		super();
		items = new Vector();
	}

	public final void onBackPressed()
	{
		repaint();
	}

	public final void paint(Graphics g)
	{
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
		super.drawBackground(g, ScrollmizPlayerMidlet.colorSetting);
		g.setColor(255, 255, 255);
		g.setFont(font);
		g.drawString("Welcome", 10, 10, Graphics.TOP | Graphics.LEFT);
		// The logo is drawn only together with a non-empty message.
		if(!message.equals(""))
		{
			g.drawString(message, 10, 20, Graphics.TOP | Graphics.LEFT);
			g.drawImage(logoImage, super.leftOffset + 10, super.gap + 20, Graphics.TOP | Graphics.LEFT);
		}
		drawMenu(g, menuText);
	}

	/**
	 * Splits on every '|' and keeps empty pieces: "Play|Exit" gives two items, and the default "|"
	 * gives two empty strings. The text needs at least one '|', since indexOf then returns -1 and
	 * substring(0, -1) throws.
	 */
	private static String[] splitItems(String s)
	{
		Vector parts = new Vector();
		for(int i = s.indexOf('|'); ; i = s.indexOf('|'))
		{
			parts.addElement(s.substring(0, i));
			if((s = s.substring(i + 1)).indexOf('|') != -1)
			{
				continue;
			}
			parts.addElement(s.substring(0));
			String items[] = new String[parts.size()];
			for(int j = 0; j < items.length; j++)
			{
				items[j] = (String) parts.elementAt(j);
			}

			return items;
		}
	}

	private void drawMenu(Graphics g, String s)
	{
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		String items[] = splitItems(s);
		for(int i = 0; i < items.length; i++)
		{
			g.drawString(items[i], 10, textTop + 15 * i, Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Keys taken by handleBackKey repaint; '*' is ignored; others go through as game
	 * actions.
	 */
	public final void onButtonPressed(int key)
	{
		// handleBackKey returning more than 0 means the key was taken there.
		if(handleBackKey(key) > 0)
		{
			repaint();
			return;
		}
		if(key == KEY_STAR)
		{
			return;
		}
		else
		{
			// Keys with no game action match no case in onGameAction and do nothing.
			onGameAction(getGameAction(key));
			return;
		}
	}

	public final void onGameAction(int direction)
	{
		switch(direction)
		{
		case UP:
			super.moveUp();
			return;

		case LEFT:
			super.moveBack();
			return;

		case RIGHT:
			super.moveForward();
			return;

		case DOWN:
			super.moveDown();
			return;
		}
	}
}
