package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageBox extends Canvas implements
    Runnable, CommandListener {

    private int mode = 0;
    /**
     * The box takes the full canvas, measured once when the object is built.
     */
    private final int height = getHeight();
    private int width = getWidth();
    private int boxHeight = height;
    private String text = null;
    private int textX = 4;
    private int textY = 40;
    private int result = 0;
    private int selection = 0;    
    private static ScrollmizPlayerMidlet midlet = null;
    private boolean dismissed = false;  
    
    private Command okCommand = new Command("Ok", Command.CANCEL, 1);
    private Command yesCommand = new Command("Yes", Command.OK, 1);
    private Command noCommand = new Command("No", Command.CANCEL, 1);
    
    private MessageBox(ScrollmizPlayerMidlet midlet) 
    {
    	MessageBox.midlet = midlet;
        setCommandListener(this);
    }


    /**
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
     *      javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command aCommand, Displayable displayable) 
    {
        if (aCommand == okCommand) 
        {        	
            selection = 0;            	
        } 
        else if (aCommand == yesCommand) 
        {
            // Yes and Ok both report 0. Only No reports 1.
            selection = 0;
        } 
        else if (aCommand == noCommand) 
        {
            selection = 1;
        }    
        // The selection is stored before the waiting show() is released.
        dismiss();
    }
    
    /**
     * Get a new instance of a message box window.
     *
     * @param midlet
     *            The instance of the top level midlet.
     * @return
     *            A new message box screen canvas.
     */
    public static MessageBox create(ScrollmizPlayerMidlet midlet)
    {
        // Each call makes a new box, but midlet is static, so the last box created sets it for all
        // of them.
        return new MessageBox(midlet);
    }

    /**
     * Show a message and wait until the dialog is dismissed.
     * 
     * @param aText
     *            The text message to write to the window.
     * @param aMode
     *            A flag indicating what sort of dialog this is. Options are:
     *            0 = ok dialog. Redisplays the previous screen when done.
     *            1 = no commands. Opens the document when done.
     *            2 = yes/no dialog.
     * @return 0 if OK/Yes was selected, 1 if No was selected.
     */
    public final int show(String aText, int aMode,
        Displayable displayable) 
    {
        text = aText;
        mode = aMode;
        
        width = getWidth();
        boxHeight = height;
        
        switch (mode) 
        {
        case 0:
            addOkCommand();
            break;
        case 2:
            addYesNoCommands(text);
            break;
        default:
            break;
        }       
        
        midlet.getDisplay().setCurrent(this);
        // Blocks the calling thread until a command or FIRE key dismisses the box. It must not be
        // called on the UI event thread.
        waitForDismiss();
        
        // Mode 0 goes back to the previous screen and mode 1 opens the document. Mode 2 leaves the
        // display to the caller.
        if (this.mode == 0)
        	ScreenStack.redisplayTop();   
        else if (this.mode == 1)
        	midlet.openDocument();        	        
        
        // We were dismissed, so continue.     
        return selection;        
    }
    
    /**
     * Run method for dialog based threads. Used to show dialogs as separate
     * through starting a new instance of the dialog thread.
     */
    public final void run() 
    {
        // Run command depends on the mode.
    	midlet.getDisplay().setCurrent(this);
        switch (mode) 
        {
        case 0:
            addOkCommand();
            break;
        case 2:
            addYesNoCommands(text);
            break;
        default:
            break;
        }
        
        repaint();
    }

    /**
     * Private. Add an OK command to the dialog.
     */
    private void addOkCommand() 
    {
        addCommand(okCommand);
    }

    /**
     * Private. Add Yes and No commands to the dialog.
     * 
     * @param param
     *            The text message of the dialog.
     */
    private void addYesNoCommands(String param) 
    {
        text = param;
        mode = 2;
        addCommand(yesCommand);
        addCommand(noCommand);
    }

    /**
     * Blocks until the dialog is dismissed.
     */
    private void waitForDismiss() 
    {
        try 
        {
            // dismissed is never reset, so a box can be shown only once. A second show() returns
            // at once.
            synchronized (this) 
            {
                while (!dismissed) 
                {
                    wait();
                }
            }
            // We've been dismissed. Return.
            return;
        } 
        catch (Exception e)
        { }
    }

    /**
     * Private. Marks the dialog as dismissed and wakes up the waiting thread.
     */
    private void dismiss() {
        try {
            dismissed = true;
            synchronized (this) {
                notify();
            }
        } catch (Exception e ) {
        }
    }

    public final void paint(Graphics graphics)
    {
        graphics.setColor(0x53,0x53,0x53);
        graphics.drawRect(0,0,width,boxHeight);
        int fontSize = Font.SIZE_SMALL;
        if (width > 140)
        	fontSize = Font.SIZE_MEDIUM;
        graphics.setColor(0xd2,0xd2,0xd2);
        graphics.fillRect(1, 1,width-2,boxHeight-2);       
        
        Font out = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
        graphics.setFont(out);
        graphics.setColor(0x53,0x53,0x53);

        Vector lines = wrapText(text, out);
        
        if (lines != null && lines.size() > 0)
        {
        	for (int it=0; it<lines.size();it++) 
            {
                String line = (String) lines.elementAt(it);    
                // Lines are spaced a fixed 23 pixels apart, whatever the font height.
                graphics.drawString(line, textX, textY+(it*23), 20);                
            }
        }
    	
    }

	
    private Vector wrapText(String text, Font out)
    {
		Vector words = new Vector(0);
        Vector lines = new Vector();
        
        // This is a 4-pixel left margin. A word is moved to a new line when the line's width would
        // reach width - 16.
        int contentWidth = 4;
        
        TextPager.splitLines(words, text);
        
    	String line = "";
        
        if (words.size() > 0) 
        {		                 
	        for (int x = 0; x < words.size(); x++) 
	        {
	            String textToDraw = (String) words.elementAt(x);   
	            int stringWidth = FontUtil.stringWidth(out, textToDraw);
	
	            if (contentWidth + stringWidth < width - 16) {
	              line=line.concat(new StringBuffer().append(textToDraw).append(" ").toString()); 
	              contentWidth = contentWidth + stringWidth; 
	            }
	            else { 
	              lines.addElement(line);
	              line = "";
	              line = line.concat(new StringBuffer().append(textToDraw).append(" ").toString());
	              contentWidth = 4 + stringWidth;
	            }
	        }

	        // The last partial line is always added. If the first word is already too wide, an
	        // empty first line is added before it.
	        lines.addElement(line);
	        return lines;
		} else {
			return null;
        }
    }    

    
    public final void keyPressed(int i) 
    {
    }

    public final void keyRepeated(int aKey) 
    {
    }

    public final void pointerDragged(int aX, int aY) 
    {
    }

    public final void pointerPressed(int aX, int aY)
    {
    }

    public final void pointerReleased(int aX, int aY) 
    {
    }

    public final void keyReleased(int key)
    {
        handleKey(key);

    }
    
    private void handleKey(int key)
    {
        int gameAction = (getGameAction(key));
      
        switch (gameAction) 
        {
            case UP:
                break;
            case LEFT: 
            {
                // result is never changed from 0, so LEFT and RIGHT never move the selection.
                if (result > 1 && selection > 0)
                    selection--;
                repaint();
                break;
            }
            case RIGHT: 
            {               	
                if (result > 1 && selection < 1)
                    selection++;
                repaint();
                break;
            }
            case DOWN:
                break;
            case FIRE: 
            {
                // The screen is switched here, and show() switches it again after it wakes up.
                if (mode == 0)
                	ScreenStack.redisplayTop();   
                else if (mode == 1)
                	midlet.openDocument();  
            	this.dismiss();   
            	break;
            }         
        }
    }
    

}
