/*
 * Draws a waiting screen: a tiled background, a logo, six thumbnails in two rows of three, and
 * centred status text with one to three dots that change on each paint. The constructor loads and,
 * on small screens, scales the images; paintProgress lays them out. A separate thread started by
 * startAnimation moves a set of position fields once a second and asks for a repaint, and
 * stopAnimation ends it. Menu commands are matched to their actions by array index.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract
public class SearchScreen extends CommandCanvas implements
    CommandListener, Runnable {

    public int screenWidth = getWidth();  
    public int screenHeight = getHeight();
    
    /**
     * commands and commandActions must line up by index, because commandAction runs the action at
     * the position of the matched command.
     */
    private Command[] commands = MenuFactory.getCommands();
    private Runnable[] commandActions = ScrollmizPlayerMidlet.getCommandActions();        
    
    private Image background = null;
    private Image logo = null;
    private Image thumb = null;  
    /**
     * dotX moves by this step, and it flips between 1 and -1 when dotX leaves the range 0 to
     * screenWidth minus textWidth.
     */
    private int animDirection = 1;    
    private int prevX = 0;
    private int prevY = 0;
    private int dotX = prevX + 1;
    private int dotY = prevY + 3;

    private int frame = 0;
    /**
     * The span rectangle shrinks by these steps on each side per tick. For example, a screen 176
     * pixels wide gives a step of 1.
     */
    private int stepX =(screenWidth / 100);
    private int stepY =(screenHeight / 100);
    private int spanX = 0;
    private int spanY = 0;
    private int spanW = screenWidth;
    private int spanH = screenHeight;
    
    /**
     * Set when the thumbnails had to be scaled down, and read by paintProgress to pick the first
     * row's left edge and the font size.
     */
    private boolean compact = false;
    private boolean stopped = true;    
    private Thread animThread = null;
        
    private String statusText;        
    private int textWidth = 0; 
    private int textHeight = 0;    
    private int dotStep = 1;
    private int dotPosX;
    private int dotIndex;
    private int spinCounter;  
   
    private Vector images;
    private String imageBase;    

    public SearchScreen() {
    	
    	
    	imageBase = "/images/allhomes/";
    	images = new Vector();
    	
		// Any load failure ends image loading early, leaving fewer than six entries in images.
		// Command setup still runs because it comes after the catch.
		try {    	
    		this.background = Image.createImage(new String(imageBase+"blank.png"));
    		
    		logo = Image.createImage(new StringBuffer().append(imageBase).append("allhomes_logo_large.png").toString());
    		
    		// Passing the excess width as widthDelta keeps the aspect ratio. For a 200×50 logo on
    		// a 176-pixel screen the delta is 24, so the new height is (200-24)/4 = 44.
    		if (logo.getWidth() > screenWidth)
    			logo = scaleImage(logo, screenWidth, logo.getWidth() - screenWidth);
    		
    		int k = 0;
    		thumb = Image.createImage(new String(imageBase + "img"+String.valueOf(k)+".png"));
    		// Three thumbnails in a row plus margins. The width of img0 alone decides the fit, and
    		// the value never changes in the loop, so all six images take the same branch.
    		int thumbWidth = 3*thumb.getWidth() + 10 + 50;
    		
    		int thumbWidth2 = 0;
    		for (int i = 0; i < 6; i++) {
    			if (thumbWidth < screenWidth) {
    				if (i == 0) {
    					images.addElement(thumb);
    				}
    				else
    					images.addElement((Image.createImage(new String(imageBase + "img"+String.valueOf(i)+".png"))));
    			}
    			else {
    				// Thumbnails do not fit: scale them down
    				compact = true;    				
    				// For example, a 176-pixel screen gives (176-60)/3 = 38 pixels per thumbnail.
    				thumbWidth2 = (screenWidth - 60) / 3;
    				
    				if (i > 0)
    					thumb = Image.createImage(new String(imageBase + "img"+String.valueOf(i)+".PNG"));
    				
    				thumb = scaleImage(thumb, thumbWidth2, thumb.getWidth() - thumbWidth2);
    				images.addElement(thumb);    			
    			}
    		}
    		
    	}
        catch (Exception e) {
		}
		 setCommandListener(this);
         for(int i=0; i<commands.length; i++)
            addCommand(commands[i]);
    	
    }
    
    public void commandAction(Command cmd, Displayable displayable) {
		 // Commands are compared by identity. A command not in the array does nothing.
		 for(int i=0; i<commands.length; i++)
		     if (commands[i] == cmd)
		     {
		         commandActions[i].run();
		         return;
		     }

    }
    
    public void startAnimation() {
        stopped = false;
        animThread = new Thread(this);
        animThread.start();
    }

    public void stopAnimation() {
        stopped = true;
        if (animThread != null) {
            try {
                // Blocks until the thread has finished its current sleep, which can take up to
                // about one second.
                animThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Animation thread: updates the moving positions and repaints once a second.
     */
    public void run() {
        while (!stopped)
        {
            try {
                // Update the animations in the background.
                prevY = dotY;
                prevX = dotX;
                dotX = dotX + animDirection;
                // textWidth is set by paintProgress, so the right bound follows the last status
                // line that was drawn.
                if (dotX > (screenWidth -  textWidth))
                   animDirection = -1;
                if (dotX < 0)
                   animDirection = 1;   
                
                dotY = dotY + 3;
                if (dotY > screenHeight)
                    dotY = 0;

                spanX = spanX + stepX;
                spanY = spanY + stepY;
                spanW = spanW - 2 * stepX;
                spanH = spanH - 2 * stepY;
                frame++;
                // After 51 ticks both steps change sign, so the span rectangle grows back instead
                // of shrinking further.
                if (frame > 50) {
                    frame = 0;
                    stepX = (-stepX);
                    stepY = (-stepY);
                }
            } catch (Exception e) {
                // Stop the animation if we get a problem.
                stopped = true;
            }

            // Ask the screen to redraw.
            repaint();

            // Wait a moment before doing it again..
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                stopped = true;
            }
        }
    }

    /**
     * paintPending is asked first, and the progress view is drawn only when it returns false.
     */
    public void paint(Graphics g) {
        // Paint search form components to the canvas.
    	if (!paintPending(g))
        	paintProgress(g);
    }
    
    /**
     * Little tool that helps you scale images to the screen/canvas 
     * 
     * @param img image to be scaled
     * @param width new width of the image
     * @param widthDelta amount by which the image width is reduced
     * @return the scaled image, or null if img is null
     */
    public static Image scaleImage(Image img, int width, int widthDelta) {
        if (img != null) {
            double ratio = (double)img.getWidth() / (double)img.getHeight();
            // The new height is (original width minus widthDelta) divided by the width-to-height
            // ratio. That matches the new width only when widthDelta equals the original width
            // minus width.
            return ImageLoader.scaleImage(img, width, (int)((img.getWidth()-widthDelta) / ratio));
        } else
            return null;
    }
    

    
    public final void paintProgress(Graphics g) {	
	
    	try {
    		// Load background
    		paintBackground(g);
    		
    		g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);

    		int thumbX = 0;
    		int thumbY = 0;
    		for (int i = 0; i < 6; i++) {
    			thumb = (Image)images.elementAt(i);
    			
    			// The first row starts at x 25 in compact mode. Otherwise it is centred: with
    			// 50-pixel thumbnails on a 240-pixel screen, (240-160)/2 = 40.
    			if (i == 0)  {
    				if (compact)
    					thumbX = 25;
    				else
    					thumbX = (screenWidth - (3*thumb.getWidth() + 10))/2;
    				thumbY = logo.getHeight() + 15; 
    			}
    			
    			// The second row is always centred, even in compact mode, and sits one thumbnail
    			// height plus 5 pixels lower.
    			if (i == 3) {
    				thumbX = (screenWidth - (3*thumb.getWidth() + 10))/2;
    				thumbY += thumb.getHeight() + 5; 
    			}
    				
    			g.drawImage(thumb, thumbX, thumbY, Graphics.TOP | Graphics.LEFT);
    			thumbX += thumb.getWidth() + 5;
    		}
    		
    		// STATUS LABEL 
			Font type = null;			
			if (compact)
				type = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			else
				type = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			
			g.setFont(type);

			statusText = "Search PropertyFinder";	   									
			textWidth = FontUtil.stringWidth(type, statusText);
			textHeight = FontUtil.fontHeight(type);
			
			int textX = screenWidth / 2 - textWidth / 2; // left 
			// The label position comes from the thumbnail height, not from the logo height.
			int textY = ((3 * thumb.getHeight()) + 15) + textHeight; // top
			
			g.drawString(statusText, textX, textY, Graphics.TOP | Graphics.LEFT);
    		
			// Animated dots after the status label
			for (dotIndex = 0; dotIndex < dotStep; dotIndex++) { 
								
				dotPosX = textX + textWidth + (dotIndex * 4);   
				
				g.setStrokeStyle(Graphics.SOLID); 						
				if (compact)
					g.fillArc(dotPosX, textY + textHeight / 2 + 2, 2, 2, 0, 360);				
				else
					g.fillArc(dotPosX, textY + textHeight / 2 + 2, 3, 3, 0, 360);						
				
				spinCounter = 0;  
			    while(spinCounter < 1000)   
			    {  
			    	spinCounter++;  
			    } 
				
			}
			
			dotStep++;
			
			if (dotStep > 3)
				dotStep = 1;

			statusText = "This will take a moment.";	   									
			textWidth = FontUtil.stringWidth(type, statusText);
			textHeight = FontUtil.fontHeight(type);
			
			textX = screenWidth / 2 - textWidth / 2; // left 
			textY = textY + textHeight; // top
			
			g.drawString(statusText, textX, textY, Graphics.TOP | Graphics.LEFT);			
			
			statusText = "Click on each result to see details.";	   									
			textWidth = FontUtil.stringWidth(type, statusText);
			textHeight = FontUtil.fontHeight(type);
			
			textX = screenWidth / 2 - textWidth / 2; // left 
			textY = textY + textHeight; // top
			
			g.drawString(statusText, textX, textY, Graphics.TOP | Graphics.LEFT);			
			
		} 
		catch (Exception ex) { 
		}       
    }

    public final void paintBackground(Graphics g) {
        // First calculate the repeats for the x/y directions for the
        // background image.
        int bgimageWidth = background.getWidth();
        int bgimageHeight = background.getHeight();
        // The extra tile covers the last partial column. For example, 240/50 + 1 = 5 tiles, which
        // spans 250 pixels.
        int countX = (screenWidth / bgimageWidth) + 1;
        int countY = (screenHeight / bgimageHeight) + 2;

        // Now draw the background.
        for (int i = 0; i < countX; i++) {
            for (int j = 0; j < countY; j++) {
                g.drawImage(background, i *(bgimageWidth),
                        j * (bgimageHeight), Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
}
