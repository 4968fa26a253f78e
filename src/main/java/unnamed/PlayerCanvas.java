/*
 * Serves as the base for player screens built on Canvas. It installs the midlet's shared commands
 * and runs the Runnable at the same index when one fires. It turns key releases and touch taps
 * into onKey(gameAction, keyCode) calls, and vertical drags into single onDragUp or onDragDown
 * steps. A message posted with setPendingAction is held in static state shared by every canvas and
 * shown in a MessageBox when paintPending or firePending next runs.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class PlayerCanvas extends Canvas implements CommandListener
{
	public static int defaultScrollSpeed = 10;
	public static String pendingAction;
	public static PlayerCanvas currentCanvas;
	public ListPanel menu;
	public KeyValueTable model;
	public int selectedIndex;
	public ScrollmizPlayerMidlet midlet;
	public ScrollmizPlayerMidlet player;
	public Vector hitRegions;
	/**
	 * Parallel to commandActions: the command at index n runs the action at index n.
	 */
	private Command commands[];
	private Runnable commandActions[];
	/**
	 * While nonzero, checkBack will not dismiss the pending message with FIRE.
	 */
	private static int lockCount;
	private int releaseState;
	private int lastPointerY;

	public PlayerCanvas(ScrollmizPlayerMidlet midlet, ScrollmizPlayerMidlet mp)
	{
		super();
		menu = null;
		model = null;
		selectedIndex = 0;
		this.midlet = null;
		player = null;
		hitRegions = null;
		commands = ScrollmizPlayerMidlet.getCommands();
		commandActions = ScrollmizPlayerMidlet.getCommandActions();
		releaseState = 0;
		lastPointerY = 0;
		this.midlet = midlet;
		player = mp;
		model = new KeyValueTable();
		setCommandListener(this);
		// With no shared commands the canvas keeps its listener but gets no commands.
		if(commands == null)
			return;
		if(commands.length > 0)
			removeAllCommands();
		for(int nAt = 0; nAt < commands.length; nAt++)
			addCommand(commands[nAt]);

	}

	/**
	 * A non-null action stores the lock count and repaints currentCanvas when one is set.
	 */
	public static void setPendingAction(String sAction, int nLocks)
	{
		pendingAction = sAction;
		// A null action clears the message but leaves the previous lock count in place.
		if(sAction != null)
		{
			lockCount = nLocks;
			if(currentCanvas != null)
				currentCanvas.repaint();
		}
	}

	public final boolean firePending()
	{
		if(pendingAction != null)
		{
			// The box blocks until dismissed, so it runs off the paint call, once per message.
			final String sAction = pendingAction;
			pendingAction = null;
			final MessageBox b = MessageBox.create(midlet);
			new Thread() { public void run() { b.show(sAction, 0, PlayerCanvas.this); } }.start();

			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Ignores the Graphics; true means a pending message was taken and its box started.
	 */
	public final boolean paintPending(Graphics g)
	{
		return firePending();
	}

	/**
	 * Returns 999 when the key was consumed and 0 otherwise; for example, with a message pending,
	 * no locks and FIRE pressed, the message is cleared, onBack runs and 999 is returned.
	 */
	public final int checkBack(int keyCode)
	{
		// A pending message without locks is dismissed by the FIRE action
		if(pendingAction != null && lockCount == 0)
		{
			int action = getGameAction(keyCode);
			if(action == FIRE)
			{
				pendingAction = null;
				onBack();
				return 999;
			}
		}
		return 0;
	}

	public final void removeAllCommands()
	{
		for(int nAt = 0; nAt < commands.length; nAt++)
			removeCommand(commands[nAt]);

	}

	public void commandAction(Command c, Displayable d)
	{
		for(int nAt = 0; nAt < commands.length; nAt++)
		{
			if(commands[nAt] != c)
				continue;
			commandActions[nAt].run();
			return;
		}

	}

	/**
	 * Presses and repeats do nothing; keys act only on release.
	 */
	public void keyPressed(int keyCode)
	{
	}

	public void keyRepeated(int keyCode)
	{
	}

	public void keyReleased(int keyCode)
	{
		handleKey(keyCode);
		if(releaseState == 1)
			player.openItem(selectedIndex, null);
	}

	private void handleKey(int keyCode)
	{
		int gameAction = getGameAction(keyCode);
		onKey(gameAction, keyCode);
	}

	private void routeKey(int keyCode, int gameAction)
	{
		onKey(gameAction, keyCode);
	}

	public void pointerPressed(int x, int y)
	{
		if(!ScrollmizPlayerMidlet.touchMode.equalsIgnoreCase("1"))
			return;
		// A drag counts from where this touch starts, not from where the last one ended.
		lastPointerY = y;
		int keyCode = -1;
		int gameAction = -1;
		int region = HitRegion.findRegionCode(hitRegions, x, y);
		// Regions map to input as follows: 0 is FIRE, 1 is key 6, 2 depends on the icon shown, 3
		// is DOWN, 4 is UP, 5 is pound and 6 is star; any other code sends keyCode and gameAction
		// of -1.
		switch(region)
		{
		default:
			break;
		case 0: // '\0'
			menu.focusIndex = 0;
			gameAction = FIRE;
			break;
		case 1: // '\001'
			gameAction = -1;
			keyCode = KEY_NUM6;
			break;
		case 2: // '\002'
			menu.focusIndex = 2;
			// The key sent follows the icon now at slot 2; an icon matching none of the three
			// paths leaves keyCode at -1.
			String sButton = menu.getIconPath(2);
			if(sButton.equals("/images/player_icons/1_ft.png"))
				keyCode = KEY_NUM8;
			if(sButton.equals("/images/player_icons/2_ft.png"))
				keyCode = KEY_NUM9;
			if(sButton.equals("/images/player_icons/3_ft.png"))
				keyCode = KEY_NUM7;
			gameAction = -1;
			break;
		case 3: // '\003'
			menu.focusIndex = 3;
			gameAction = DOWN;
			break;
		case 4: // '\004'
			menu.focusIndex = 4;
			gameAction = UP;
			break;
		case 5: // '\005'
			menu.focusIndex = 5;
			gameAction = -1;
			keyCode = KEY_POUND;
			break;
		case 6: // '\006'
			menu.focusIndex = 6;
			gameAction = -1;
			keyCode = KEY_STAR;
			break;
		}
		routeKey(keyCode, gameAction);
	}

	public void pointerDragged(int x, int y)
	{
		if(!ScrollmizPlayerMidlet.touchMode.equalsIgnoreCase("1"))
			return;
		// One scroll step per pixel of vertical movement
		if(y > lastPointerY)
		{
			for(int i = 0; i < y - lastPointerY; i++)
				onDragDown();

		} else
		if(lastPointerY > y)
		{
			// For example, moving from y 100 to y 97 calls onDragUp three times and then records
			// 97.
			for(int i = 0; i < lastPointerY - y; i++)
				onDragUp();

		}
		lastPointerY = y;
	}

	public void pointerReleased(int x, int y)
	{
	}

	public abstract void onDragUp();

	public abstract void onDragDown();

	public abstract void onBack();

	public abstract void onKey(int i, int j);

}
