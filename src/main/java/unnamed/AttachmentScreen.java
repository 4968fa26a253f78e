/*
 * Shows a scrolling list of a message's attachment names on a bordered canvas, ending in a BACK
 * row, and opens the chosen one through the midlet. open must run first: it stores the midlet,
 * envelope and mail request, then loadAttachments builds attachmentNames and loadLayout sizes rows
 * from the font and sets the visible window. In touch mode, buildHitAreas then uses that window
 * and the clip icon. Rows are numbered from 1, row n shows attachmentNames element n-1, and row
 * attachmentCount is the BACK row. Keys, drags and taps move selectedIndex and the
 * firstVisible..lastVisible window, and paint redraws from those fields.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class Displays the List of Attachments for Messages
 */
public final class AttachmentScreen extends CommandCanvas {

    //Constants for Font and displaying
    private int fontSize=Font.SIZE_MEDIUM;
    /**
     * Each list row is rowSpacing line heights tall: loadLayout divides the row count by it and
     * drawItem multiplies by it.
     */
    private int rowSpacing=2; //double the spacing between lines

    // Evenodd variables to alternately toggle two row styles
    private int oddRowStyle=1;
    private int evenRowStyle=2;
    private int backRowStyle=3; //last row - BACK option
    /**
     * rowStyle is a field, so the odd/even alternation in drawList carries on from wherever the
     * previous paint left it.
     */
    private int rowStyle=evenRowStyle;

    //Screen size
    private int width=this.getWidth();
    private int height=this.getHeight();

    //Area inside the border
    private int innerWidth=width-6;
    /**
     * The 3-pixel border on each side leaves width-6 by height-6 for the rows.
     */
    private int innerHeight=height-6;

    private ScrollmizPlayerMidlet midlet=null;
    private EmailXmlRequest mail =null;
    private RecordData envelope =null;
    public String mailbox;    //Where are we Located
    private int lineHeight=0;
    private int rowsArea=0;
    private int visibleRows=0;
    private int attachmentCount=0;
    private int selectedIndex=0;
    private Image clipIcon=null;
    public  String currentAttachment=null;
    private int openIndex=-1;
    /**
     * firstVisible..lastVisible is the inclusive, 1-based range of rows on screen, and it can
     * include the BACK row numbered attachmentCount.
     */
    private int firstVisible=1;
    private int lastVisible=1;
    private Vector attachmentNames=null;
    private int lastPointerY=0;
    private Vector hitAreas = null;

    public final void onBackPressed() {
        repaint();
    }

    public final boolean open(ScrollmizPlayerMidlet midlet, RecordData  envelope, EmailXmlRequest  mail, int type, String mailbox) {
        this.midlet=midlet;
        this.envelope =envelope;
        this.mail =mail;
        this.mailbox=mailbox;
        // A failure in either loading step makes open return false and skips building hit areas.
        if (!loadAttachments()) {
            return false;
        }

        if (!loadLayout()) {
            return false;
        }

        // Hit areas are built after loadLayout because they depend on lastVisible, lineHeight and
        // the clip icon that it loads.
        if (ScrollmizPlayerMidlet.touchMode.equalsIgnoreCase("1")){
        	buildHitAreas();
        }

        return true;
    }
    
    /**
     * Creates lastVisible+1 regions, one per slot i counting from 0, each covering only the clip
     * icon at x=3 and top 3+i*rowSpacing*lineHeight, which is where drawItem places row nPos=i+1;
     * for example, lineHeight 16 gives tops 3, 35 and 67.
     */
    private void buildHitAreas(){
		int startY = 3;
		this.hitAreas = new Vector();
		for(int  i=0; i <= this.lastVisible; i++){
			int startX = startY ;
			int top = startX + i * this.rowSpacing * (this.lineHeight + 0);
			int w = this.clipIcon.getWidth();
			int h = this.clipIcon.getHeight();
			HitRegion hitRegion = new HitRegion(startX, top, w, h, i);
			this.hitAreas.addElement(hitRegion);   
		}
	}

    private boolean loadAttachments() {
        try {
            try {
                String attachment;
                // attachmentCount is one more than the number of names fetched: fields AT_1 to
                // AT_(count-1) are read, and the extra number is the BACK row. An envelope index
                // below 0 gives a count of 0 or less and fails the load.
                attachmentCount = envelope.index + 1;
                if (attachmentCount <= 0) {
                    return false;
                }
                //For Iterating throughall the attachments
                attachmentNames = new Vector();
                for (int i = 1; i < attachmentCount; i++) {
                    currentAttachment = mail.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "AT_" + i));
                    attachmentNames.addElement(currentAttachment);
                }
                String temp;
                Vector images = new Vector();
                int x;
                // Scans backwards, so names containing SM_IMAGES at an index above 0 are collected
                // last-first; a name that starts with SM_IMAGES is not counted.
                for (int i = attachmentCount - 2; i >=0; i--) {
                    attachment = (String)attachmentNames.elementAt(i);
                    x = attachment.indexOf("SM_IMAGES");
                    if (x > 0) {
                        images.addElement(attachment);
                    }
                }
                // When any were found, the list is rebuilt as those names followed by the rest in
                // field order; for example, [a.txt, d/SM_IMAGES/p, d/SM_IMAGES/q] becomes
                // [d/SM_IMAGES/q, d/SM_IMAGES/p, a.txt].
                if (images.size() > 0) {
                    for (int i = 1; i < attachmentCount; i++) {
                        temp = mail.getField(StringUtil.quad("EMAIL", "HEADER", "ENVALOP", "AT_" + i));
                        x = temp.indexOf("SM_IMAGES");
                        if (x <= 0) {
                            images.addElement(temp);
                        }
                    }
                    attachmentNames = images;
                }
            }
            catch (Exception z) {
                // An exception here is printed, and loadAttachments still returns true with
                // whatever names were collected.
                System.out.println(z.toString());
            }
        }
        catch (Exception x) {
            return false;
        }
        return true;
    }

    private boolean loadLayout() {
        Image tmp;
        try {
            lineHeight=FontUtil.fontHeight(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,fontSize));

            // For example, innerHeight 314 and lineHeight 16 give rowsArea 19 and visibleRows 9,
            // so at most 9 rows show at once.
            rowsArea=innerHeight/(lineHeight + 0);
            visibleRows=rowsArea/rowSpacing;
            // The window and the selection reset to row 1 on every call, including calls from the
            // font-size keys in handleKey.
            firstVisible=1;
            if (attachmentCount >visibleRows) {
                lastVisible=visibleRows;
            }
            else {
                lastVisible =attachmentCount;
            }
            selectedIndex =1;

            tmp=Image.createImage("/images/icon_mail.png");
           clipIcon=Image.createImage("/images/icon_attc.png");
            ScrollmizPlayerMidlet.setState(4);
        }
        catch (Exception x) {
            // Any exception, such as a missing icon resource, makes the layout fail.
            return false;
        }
        return true;
    }

    /**
     * An n at or beyond attachmentCount is the BACK row and leaves the screen; otherwise the name
     * is stored in currentAttachment, and openIndex is set, before the midlet task is started.
     */
    public final void openAttachment(int n) {
        if (n >= attachmentCount) {
            midlet.goBack();
        }
        else {
           midlet.showBusy();
            //Start new thread for opening the image
            openIndex =n;
            currentAttachment = (String) attachmentNames.elementAt(n - 1);
            midlet.startTask(24100);
        }
    }

    public final void paint(Graphics g) {
        if (!paintPending(g))
            drawList(g);
    }

    private void drawList(Graphics g) {
        int nPos;

        //Border and background
        g.setColor(253, 153, 51);
        g.fillRect(0, 0, width, height);
        g.setColor(255, 255, 204);
        g.fillRect(3, 3, innerWidth, innerHeight);
        nPos=1;
        // nPos counts screen slots from 1 while i is the list row; the row equal to
        // attachmentCount is drawn as BACK.
        for (int i = firstVisible; i <= lastVisible; i++) {
            if (i < attachmentCount) {
                // The even and odd branches of drawItem use the same colors and font, so the
                // alternation does not change what is drawn.
                if (rowStyle==oddRowStyle) {
                    rowStyle=evenRowStyle;
                }
                else {
                    rowStyle=oddRowStyle;
                }
                drawItem(g, i, nPos, rowStyle);
            }
            else {
                drawItem(g, attachmentCount, nPos, backRowStyle);
            }
            nPos++;
        }
    }

    private void drawItem(Graphics g, int n, int nPos, int style) {

        // For example, lineHeight 16 and nPos 3 give nYTop 3+2*2*16=67 and a row 32 pixels high.
        int nYTop = 3 + (nPos - 1) * rowSpacing * (lineHeight + 0);
        // The selected row gets a yellow bar and bold blue text whatever its style.
        if (selectedIndex==n) {
        	g.setColor(255, 255, 0);
            g.fillRect(3, nYTop, innerWidth, rowSpacing * (lineHeight + 0));
            g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,fontSize));
            g.setColor(0,0,255);
        }
        else {
            if (style==evenRowStyle) {
            	g.setColor(255, 255, 204);
                g.fillRect(3, nYTop, innerWidth, rowSpacing * (lineHeight + 0));
                g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,fontSize));
                g.setColor(0,0,0);
            }
            else {
            	g.setColor(255, 255, 204);
                g.fillRect(3, nYTop, innerWidth, rowSpacing * (lineHeight + 0));
                g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,fontSize));
                g.setColor(0,0,0);
            }
        }
        try {
            // The icon and the text sit lineHeight-16 below the row top, with the text at x=18 to
            // the right of the icon.
            g.drawImage(clipIcon, 3, nYTop + lineHeight - 16, Graphics.LEFT | Graphics.TOP);
        }
        catch (Exception e) {
            System.out.println(e.toString());
        }

        if (style==backRowStyle) {
        	g.drawString("BACK", 18, nYTop + lineHeight - 16, Graphics.LEFT | Graphics.TOP);
        }
        else {
            currentAttachment=(String) attachmentNames.elementAt(n-1);
            g.drawString(StringUtil.stripPrefix(currentAttachment), 18, nYTop + lineHeight - 16, Graphics.LEFT | Graphics.TOP);
        }
       	g.setColor(253, 153, 51);
        // A separator in the border color is drawn on the last pixel line of the row.
        g.drawLine(3, nYTop + rowSpacing * (lineHeight + 0) - 1, 3 + innerWidth,nYTop + rowSpacing * (lineHeight + 0) - 1);

    }

    public final void keyPressed(int keyCode) {
    }

    /**
     * Keys act on release, since keyPressed and keyRepeated do nothing.
     */
    public final void keyReleased(int keyCode) {
        handleKey(keyCode);
    }

    private void scrollDown() {
        selectedIndex++;
        // The selection can reach attachmentCount, the BACK row, but not go beyond it.
        if (selectedIndex >attachmentCount) {
            selectedIndex--;
        }
        else {
            // The window moves only when the selection leaves it; it shifts by one row and is
            // pulled back if that would pass the BACK row.
            if (selectedIndex <=lastVisible)return;
            firstVisible++;
            lastVisible++;
            if (lastVisible > attachmentCount) {
                firstVisible--;
                lastVisible--;
            }
        }
    }

    private void scrollUp() {
        selectedIndex--;
        // Row 1 is the floor. Moving above firstVisible shifts the window up by one row, and the
        // shift is undone if the window would start before row 1.
        if (selectedIndex < 1) {
            selectedIndex++;
        }
        else {
            if (selectedIndex >= firstVisible) return;
            firstVisible--;
            lastVisible--;
            if (firstVisible < 1) {
                firstVisible++;
                lastVisible++;
            }
        }
    }

    private void handleKey(int keyCode) {
        switch (keyCode) {
        case Canvas.KEY_NUM1:
           fontSize=Font.SIZE_SMALL;
            loadLayout();
            repaint();
            break;
        case Canvas.KEY_NUM2:
           fontSize=Font.SIZE_MEDIUM;
            loadLayout();
            repaint();
            break;
        case Canvas.KEY_NUM3:
          fontSize=Font.SIZE_LARGE;
            loadLayout();
            repaint();
            break;
        default:
            switch (getGameAction(keyCode)) {
                case Canvas.FIRE:
                    openAttachment(selectedIndex);
                    break;
                case Canvas.UP:
                    scrollUp();
                    repaint();
                    break;
                case Canvas.DOWN:
                    scrollDown();
                    repaint();
                    break;
                case Canvas.LEFT:
                    break;
                case Canvas.RIGHT:
                    break;
            }
        }
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void pointerDragged(int x, int y) {
    	if (!ScrollmizPlayerMidlet.touchMode.equalsIgnoreCase("1"))
    		return;
    	
        // Each drag event moves the selection by at most one row, found by comparing y with the
        // previous event; lastPointerY starts at 0, so the first drag at any y above 0 scrolls
        // down.
        if(y > this.lastPointerY)
        	scrollDown();
        else
        if(y < this.lastPointerY)
        	scrollUp();
    
        this.lastPointerY = y;
        onBackPressed();
    }
    public final void pointerPressed(int x, int y) {
		
    }
    public final void pointerReleased(int x, int y) {
    	if (!ScrollmizPlayerMidlet.touchMode.equalsIgnoreCase("1"))
    		return;
		
		// Region codes are slot offsets, so the tapped row is firstVisible plus the code; for
		// example, firstVisible 3 and the second slot (code 1) open row 4. Only codes of 0 or more
		// select and open a row.
		int code = HitRegion.findRegionCode(this.hitAreas, x, y);
		if(code >= 0){
			this.selectedIndex = this.firstVisible + code;
			openAttachment(this.selectedIndex);
		}
	
    }
    
}
