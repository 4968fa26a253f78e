/*
 * Base canvas that installs the midlet's shared command set and runs the action at the same array
 * index when a command fires. Subclasses paint through paintPending. When a static pendingTarget
 * message is queued, paintPending clears it and shows a MessageBox on a new thread instead of
 * painting. handleBackKey lets the FIRE game action drop a queued message and call onBackPressed.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class CommandCanvas extends Canvas implements CommandListener { public int screenWidth = getWidth(); public int screenHeight = getHeight(); public abstract void onBackPressed();

/**
 * Static, so a message queued from any canvas is shown by whichever canvas paints next.
 */
public static String pendingTarget = null;
private Command[] commands;
private Runnable[] commandActions;
private static int inputLock = 0;
public ScrollmizPlayerMidlet player;

public CommandCanvas()
{
	commands = ScrollmizPlayerMidlet.getCommands();
	commandActions = ScrollmizPlayerMidlet.getCommandActions();
	player = null;
	setCommandListener(this);
	// With no command set the listener is still installed, but removeAllCommands and commandAction
	// would throw NullPointerException on the null array.
	if (commands == null)
		return;
	if (commands.length > 0)
	{
		removeAllCommands();
	}
	for (int i = 0; i < commands.length; ++i)
	{
		addCommand(commands[i]);
	}
}

public CommandCanvas(ScrollmizPlayerMidlet midlet)
{
	commands = ScrollmizPlayerMidlet.getCommands();
	commandActions = ScrollmizPlayerMidlet.getCommandActions();
	player = midlet;
	setCommandListener(this);
	if (commands == null)
		return;
	if (commands.length > 0)
	{
		removeAllCommands();
	}
	for (int i = 0; i < commands.length; ++i)
	{
		addCommand(commands[i]);
	}
}

public final boolean dispatchPending()
{
	if (pendingTarget != null)
	{
		// The box blocks until dismissed, so it runs off the paint call, once per message.
		final String target = pendingTarget;
		pendingTarget = null;
		final MessageBox box = MessageBox.create(player);
		new Thread() { public void run() { box.show(target, 0, CommandCanvas.this); } }.start();
		return true;
	}
	return false;
}

public final boolean paintPending(Graphics g)
{
	if (dispatchPending())
	{
		return true;
	}
	return false;
}

public final int handleBackKey(int action)
{
	// Ignored while inputLock is nonzero or no message is queued.
	if (pendingTarget != null && inputLock == 0)
	{
		int val = getGameAction(action);
		if (val == FIRE)
		{
			pendingTarget = null;
			onBackPressed();
			// A nonzero result tells the caller the key was consumed; 0 means it was not.
			return 999;
		}
	}
	return 0;
}

public final void removeAllCommands()
{
	for (int i = 0; i < commands.length; ++i)
	{
		removeCommand(commands[i]);
	}
}

public void commandAction(Command c, Displayable d)
{
	for (int i = 0; i < commands.length; ++i)
	{
		// Commands are matched by identity, so commandActions must stay index-aligned with
		// commands.
		if (commands[i] == c)
		{
			commandActions[i].run();
			return;
		}
	}
}

}
