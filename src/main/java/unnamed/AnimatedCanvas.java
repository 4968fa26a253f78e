/*
 * A numbered-grid screen that, from construction, ignores keys and repaints once a second while
 * animating is true. Once animating is false, number keys pick a grid cell and direction keys move
 * the cursor through the inherited moves. Both show and startRepaintThread start the repaint
 * thread.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Canvas;

public final class AnimatedCanvas extends ImageGridScreen {
	// set by '*' so that the next digit selects items from 10 on
	private int pendingDigit;
	// while true, keys are ignored and the canvas repaints every second
	public boolean animating;

	/**
	 * on back press
	 */
	public final void onBackPressed() {
		repaint();
	}
	
	/**
	 * The midlet argument is not used: showing only starts the repaint thread, so each call starts
	 * one more thread.
	 */
	public final void show(ScrollmizPlayerMidlet midlet)
	{
        startRepaintThread();
	}	

	public AnimatedCanvas() {
		this.pendingDigit = 0;
		this.animating = true;
	}
	
	/**
	 * start the thread that repaints once a second while animating
	 */
	public final void startRepaintThread() {
		super.active = true;
		new Runnable() {
			public Thread thread;
			public final AnimatedCanvas canvas;
			{
				canvas = AnimatedCanvas.this;
				thread = null;
			}
			/**
			 * start animation
			 */
			public final void start() {
				try { thread = new Thread(this);
                    thread.start();
                }
                catch (Exception ex) { }
			}
			/**
			 * run
			 */
			public final void run() {
				try {
					while (canvas.animating)
					{
						MathUtil.sleep(1000L);
						canvas.repaint();
					}
				}
                catch (Exception ex) { }
			}
		}.start();
	}	

	public final void pointerReleased(int x, int y)
	{
	}
	
	public final void onButtonPressed(int buttonNum)
	{
		// Back is checked before the animating test, so it works even while other keys are
		// ignored.
		if (super.handleBackKey(buttonNum) > 0)
		{
			repaint();
			return;
		}
		
		// no activity just return
		if (this.animating)
			return;

		// '*'
		if (buttonNum == KEY_STAR)
		{
			pendingDigit = 10;
			return;
		}
		// '0'
		if (buttonNum == KEY_NUM0)
		{
			// '0' clears the selection by setting cursor to -1 and leaves pendingDigit as it is.
			super.cursor = -1;
			return;
		}
		// '1'..'9'
		if ((buttonNum >= KEY_NUM1) && (buttonNum <= KEY_NUM9))
		{
			if (this.pendingDigit > 0)
			{
				// After '*', digit n selects index n + 9, so '*' then '2' gives 9 + 2 = 11;
				// pendingDigit stays set across further digits and '0', and only another key
				// clears it below.
				super.cursor = (9 + buttonNum - KEY_NUM0);
				return;
			}
			// Without '*', '1'..'9' map to indexes 0..8, so '2' gives 2 - 1 = 1.
			super.cursor = (buttonNum - KEY_NUM0 - 1);
			return;
		}
		this.pendingDigit = 0;
		onGameAction(getGameAction(buttonNum));
	}
	
	public final void onGameAction(int gameAction)
	{
		switch (gameAction)
		{
			case Canvas.UP:
				super.moveUp();
				return;
			case Canvas.LEFT:
				super.moveBack();
		    	return;
			case Canvas.RIGHT:
				super.moveForward();
				return;
			case Canvas.DOWN:
				super.moveDown();
		    	break;
			default:
				break;
		}
	}
}
