package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The player's control strip of 7 buttons along the bottom of a PlayerCanvas: 0 start/stop,
 * 1 speed, 2 font, 3 down, 4 up, 5 '#', 6 '*'. The codes it gives are the ones
 * ScrollView.handleMenuCode decodes: 15 start, 20 stop, 30 down, 40 up, 50/60/70 font S/M/L,
 * 80/90/100 speed 1/2/3; '#' gives 10 and '*' gives 5, as the keys send to dispatchCommand.
 */
public final class ListPanel
{
	public int focusIndex = 0;
	public boolean running = false;
	private int left;
	private int top;
	private int width;
	private int height;
	public int speedLevel;
	public int fontLevel;
	private int selection;

	public ListPanel(PlayerCanvas owner, int x, int y, int w, int h, String speed, String font)
	{
		left = x;
		top = y;
		width = w;
		height = h;
		speedLevel = toLevel(speed);
		fontLevel = toLevel(font);
		selection = codeFor(focusIndex);
	}

	private static int toLevel(String s)
	{
		try
		{
			int n = Integer.parseInt(s.trim());
			if (n >= 1 && n <= 3)
				return n;
		}
		catch (Exception e) {}
		// A null, non-numeric or out-of-range value falls back to level 2.
		return 2;
	}

	/**
	 * The code FIRE sends on button i: start or stop, the next speed or font level, or the
	 * button's fixed code.
	 */
	private int codeFor(int i)
	{
		switch (i)
		{
		case 0:
			return running ? 20 : 15;
		case 1:
			// Gives the code of the next level, wrapping around: speed 1 gives 90, 2 gives 100, 3
			// gives 80.
			return 80 + 10 * (speedLevel % 3);
		case 2:
			// Font 1 gives 60, 2 gives 70, 3 gives 50.
			return 50 + 10 * (fontLevel % 3);
		case 3:
			return 30;
		case 4:
			return 40;
		case 5:
			return 10;
		default:
			return 5;
		}
	}

	/**
	 * Takes a code into the panel's state and moves the focus to its button.
	 */
	private void apply(int code)
	{
		if (code == 15 || code == 20)
		{
			running = code == 15;
			focusIndex = 0;
		}
		else if (code == 80 || code == 90 || code == 100)
		{
			// Inverse of codeFor: 80, 90 and 100 become levels 1, 2 and 3; 50, 60 and 70 map the
			// same way for font.
			speedLevel = (code - 70) / 10;
			focusIndex = 1;
		}
		else if (code == 50 || code == 60 || code == 70)
		{
			fontLevel = (code - 40) / 10;
			focusIndex = 2;
		}
	}

	public final Vector getHitRegions()
	{
		Vector regions = new Vector();
		// Integer division: a width of 100 gives buttons 14 wide, leaving the last 2 pixels
		// uncovered.
		int w = width / 7;
		for (int i = 0; i < 7; i++)
		{
			regions.addElement(new HitRegion(left + i * w, top, w - 1, height - 1, i));
		}
		return regions;
	}

	/**
	 * LEFT and RIGHT move the focus; FIRE gives the selected code and takes it in. Other actions
	 * give -1.
	 */
	public final int handleEvent(int gameAction)
	{
		if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)
		{
			// Adding 6 modulo 7 is one step left, so the focus wraps from 0 to 6 and from 6 to 0.
			focusIndex = (focusIndex + (gameAction == Canvas.LEFT ? 6 : 1)) % 7;
			selection = codeFor(focusIndex);
			return -1;
		}
		if (gameAction != Canvas.FIRE)
			return -1;
		// The code returned is the one from before apply; selection is recomputed afterwards, so
		// the next FIRE toggles or advances again.
		int code = selection;
		apply(code);
		selection = codeFor(focusIndex);
		return code;
	}

	/**
	 * Keys '1'/'2'/'3' pick speed 80/90/100 and '7'/'8'/'9' font 50/60/70; other keys change
	 * nothing.
	 */
	public final void select(int keyCode)
	{
		int code;
		switch (keyCode)
		{
		// 49 to 51 and 55 to 57 are the character codes of '1' to '3' and '7' to '9'.
		case 49:
			code = 80;
			break;
		case 50:
			code = 90;
			break;
		case 51:
			code = 100;
			break;
		case 55:
			code = 50;
			break;
		case 56:
			code = 60;
			break;
		case 57:
			code = 70;
			break;
		default:
			return;
		}
		apply(code);
		// selection keeps the chosen code until the focus moves or FIRE is pressed.
		selection = code;
	}

	public final int getSelection()
	{
		return selection;
	}

	public final String getIconPath(int i)
	{
		// Only button 2 has an icon path; every other index gives null.
		if (i == 2)
			return "/images/player_icons/" + fontLevel + "_ft.png";
		return null;
	}

	public final void paint(Graphics g)
	{
		int w = width / 7;
		g.setColor(0x303030);
		g.fillRect(left, top, width, height);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		for (int i = 0; i < 7; i++)
		{
			int x = left + i * w;
			g.setColor(i == focusIndex ? 0x3060C0 : 0x606060);
			g.fillRect(x + 1, top + 1, w - 2, height - 2);
			g.setColor(0xFFFFFF);
			g.drawString(label(i), x + w / 2, top + (height - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private String label(int i)
	{
		switch (i)
		{
		case 0:
			return running ? "||" : ">";
		case 1:
			return "S" + speedLevel;
		case 2:
			return "F" + fontLevel;
		case 3:
			return "v";
		case 4:
			return "^";
		case 5:
			return "#";
		default:
			return "*";
		}
	}
}
