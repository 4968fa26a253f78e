/*
 * Abstract MIDlet base that also listens for commands, declaring no members.
 */
package com.tormevan.common.icfme.meicfui;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.midlet.MIDlet;

public abstract class MeIcfBaseMidlet extends MIDlet implements CommandListener 
{


}//end class
