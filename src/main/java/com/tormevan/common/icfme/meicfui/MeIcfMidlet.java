/*
 * Abstract MIDlet that gives subclasses a ready Exit command and empty lifecycle methods, ending
 * the MIDlet when that command is chosen.
 */
package com.tormevan.common.icfme.meicfui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public abstract class MeIcfMidlet extends MIDlet implements CommandListener 
{
	public Command exitCommand;
	public MeIcfMidlet()
	{
		exitCommand = new Command("Exit", Command.SCREEN, 2);
	}
	
	public void startApp(){}
	public void pauseApp(){}
	public void destroyApp(boolean unconditional){}
	
	public void commandAction (Command c, Displayable d)
	{
	     if (c == exitCommand) 
	     {
            // destroyApp runs before notifyDestroyed so a subclass's cleanup happens before the
            // platform is told the MIDlet ended.
            destroyApp(false);
            notifyDestroyed();
	     }
	}
}//end class
