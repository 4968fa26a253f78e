/*
 * Shows an animated ScrollmizCanvas as a wait screen and later stops it. start makes a new canvas
 * current; finish stops the animation and, for command 0 or 1, calls proceed or proceedAfter(200)
 * on the midlet. close only stops the animation. The one static screen means finish and close act
 * on the latest start.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Display;

public final class WaitScreen
{

        /**
         * static Reference
         */
	private static ScrollmizCanvas currentScreen = null;

	public final void start(ScrollmizPlayerMidlet midlet)
	{
		try
		{
			WaitScreen.currentScreen = new ScrollmizCanvas();
			WaitScreen.currentScreen.startAnimation();
			Display.getDisplay(midlet).setCurrent(WaitScreen.currentScreen);
		}
		catch (Exception e)
		{
		}
	}

        

	public static void finish(ScrollmizPlayerMidlet midlet, int cmdId)
	{
		try
		{
			// With no screen started, the exception is swallowed and the midlet is not told to
			// proceed.
			currentScreen.stopAnimation();
			switch(cmdId)
			{
			case 0:
				midlet.proceed();
				break;

			case 1:
				midlet.proceedAfter(200);
				break;


			}

                    currentScreen = null;
		}
		catch (Exception e)
		{
		}
	}

	public static void close()
	{
		try
		{
			currentScreen.stopAnimation();
		}
		catch (Exception e)
		{
		}
	}
}
