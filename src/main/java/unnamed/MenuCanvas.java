package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a list of labels in black on a white canvas and pans the drawing 50 pixels for each arrow
 * key press.
 */
public final class MenuCanvas extends Canvas {
	
	private String[] labels = {"Display Menu", "Display Player"};
	
	public int firstItem = 0;
	
	public MenuCanvas() {
		
	}
	
	// Measurements used to render the canvas
	public int width, height;
	public int lineHeight;
	
	public Font font;
	
	public int offsetX = 0;
	public int offsetY = 0;
	
	public MenuCanvas(ScrollmizPlayerMidlet midlet) {
		
	}
	
	public final void paint(Graphics g) {
		// Font, size and line height are measured on the first paint only.
		if(font == null) {
			// Allocate the font and measure it
			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			width = getWidth(); height = getHeight();
			lineHeight = font.getHeight();
		}
		// Starts one line down because strings are anchored at their baseline.
		int y = lineHeight;
		// Clear the background
		g.setColor(255,255,255);
		g.fillRect(0, 0, width, height);
		// Draw the text
		g.setColor(0, 0, 0);
		g.setFont(font);
		// Translation comes after the clear, so the background still fills the screen while the
		// text shifts left or up as the offsets grow.
		g.translate(-offsetX, -offsetY);
		for(int i = firstItem;i < labels.length; i++) {
			g.drawString(labels[i], 0, y, Graphics.BASELINE | Graphics.LEFT);
			y += lineHeight;
		}		
	}
	
	/**
	 * Keys without an arrow game action still trigger a repaint.
	 */
	public final void keyPressed(int keyCode) {
		if(getGameAction(keyCode) == RIGHT) {
			offsetX += 50;
		} else if(getGameAction(keyCode) == LEFT) {
			offsetX -= 50;
		} else if(getGameAction(keyCode) == UP) {
			offsetY -= 50;
		} else if(getGameAction(keyCode) == DOWN) {
			offsetY += 50;
		}
		
		repaint();
	}

}
