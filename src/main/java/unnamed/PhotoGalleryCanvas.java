/*
 * Full-screen viewer for a list of photo labels. Navigation changes the current index and queues
 * that label on a FetchQueue, whose background thread hands each label to ImageSaver. ImageSaver
 * shows the wait screen and either reloads an image already stored by ImageStore or downloads,
 * decodes and stores it. It sets the image as current only if its index is still current, then
 * refreshes and shows the canvas. Back stops the thread, drops the cache and returns to the
 * previous screen.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that shows a list of photos one at a time.
 *
 * LEFT and RIGHT arrow keys, or the Previous and Next commands, page
 * through the photos; Back closes the gallery.
 */
public final class PhotoGalleryCanvas extends Canvas implements CommandListener
{
	/**
	 * Fraction of the shorter screen side used for the photo
	 */
	private double scaleRatio = 0.90d;

	/**
	 * Background worker that fetches photos away from the UI thread; created last in the
	 * constructor and stopped by release.
	 */
	private FetchQueue loader;

	private Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
	private Font bodyFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private String hintText = "Press the LEFT or RIGHT Arrow Keys to navigate";

	/**
	 * Current image to be displayed
	 */
	private Image currentImage;


	/**
	 * Width and height of the image on the screen
	 */
	private int imageWidth, imageHeight;

	private int margin = 5;
	private int padding = 10;
	private Display display;
	private int screenWidth, screenHeight;
	/**
	 * index is the zero-based current photo and count the list size. xOffset centers the image:
	 * for a 240 wide screen and a 206 pixel image, 120 - 103 = 17.
	 */
	private int index, count, xOffset;
	private Vector photoPaths;
	/**
	 * Keys and values are both the Integer position of a photo already saved through ImageStore,
	 * marking positions that can be reloaded without downloading.
	 */
	private Hashtable imageCache;

	/* Images used on this screen */
	private String prevIconPath = "/images/menu/prev.png";
	private String nextIconPath = "/images/menu/next.png";
	private Image prevIcon = null;
	private Image nextIcon = null;

	public Command previousCommand;
	public Command nextCommand;
	public Command backCommand;

	/**
	 * ImageSaver compares this with the fetched photo's position to decide whether the result is
	 * still the one to show.
	 */
	public static int getCurrentIndex(PhotoGalleryCanvas canvas)
	{
		return canvas.index;
	}

	public static Hashtable getImageCache(PhotoGalleryCanvas canvas)
	{
		return canvas.imageCache;
	}

	public static int getImageWidth(PhotoGalleryCanvas canvas)
	{
		return canvas.imageWidth;
	}

	public static int getImageHeight(PhotoGalleryCanvas canvas)
	{
		return canvas.imageHeight;
	}

	public static void setCurrentImage(PhotoGalleryCanvas canvas, Image image)
	{
		canvas.currentImage = image;
	}

	/**
	 * A single worker thread with a first-in, first-out list of labels; pending serves as the lock
	 * and the wait/notify monitor shared by run, enqueue and stop.
	 */
	private final class FetchQueue implements Runnable  {

		private boolean stopped = false;
		private Vector pending = new Vector();
		private ImageSaver saver = null;
		FetchQueue()
		{
			// The thread starts here, so the queue takes work as soon as it is created.
			saver = new ImageSaver(PhotoGalleryCanvas.this);
			Thread t = new Thread(this);
			t.start();
		}

		public final void run()
		{
			do
			{
				// stop sets this flag and notifies, so a waiting thread wakes, loops and leaves
				// here.
				if(stopped)
				{
					break;
				}

				Object unprocessed = null;
				synchronized(pending)
				{
					if(pending.size() > 0)
					{
						unprocessed = pending.elementAt(0);
						pending.removeElementAt(0);
					}
					else
					{
						try
						{
							// After waking, the loop checks stopped and the list again instead of
							// assuming an item arrived.
							pending.wait();
						}
						catch (InterruptedException ignored) { }
					}
				}

				if(unprocessed != null)
				{
					// The fetch runs outside the lock, so enqueue is not blocked during a
					// download.
					saver.fetchAndStore((String)unprocessed);
				}
			} while(true);
		}

		/**
		 * Once stopped, the label is dropped and false is returned.
		 */
		public final boolean enqueue(Object o)
		{
			synchronized(pending)
			{
				if(!stopped)
				{
					pending.addElement(o);
					pending.notify();
					return true;
				}
				else
				{
					return false;
				}
			}
		}



		public final void stop()
		{
			synchronized(pending)
			{
				stopped = true;
				pending.notify();
			}
		}

}

	/**
	 * Static nested class that holds its canvas in a field and reaches the canvas's private state
	 * through the static accessors and direct field access.
	 */
	private static final class ImageSaver
	{
		private final PhotoGalleryCanvas canvas;

		ImageSaver(PhotoGalleryCanvas canvasParam)
		{
			canvas = canvasParam;
		}

		/**
		 * Caches under the label's own position in the list, and shows the photo only while that
		 * position is still the current one.
		 */
		public final void fetchAndStore(String imageLabel)
		{
			ScrollmizPlayerMidlet.instance.showWaitScreen();
			// Finds the position by equality with indexOf: a label not in the list gives -1, and
			// for a repeated label the first position is used.
			Integer imageIndex = new Integer(canvas.photoPaths.indexOf(imageLabel));

				try
				{
					// A stored position is reloaded from ImageStore at the gallery size instead of
					// being downloaded again.
					if (PhotoGalleryCanvas.getImageCache(canvas).containsKey(imageIndex)) {
						if (imageIndex.intValue() == PhotoGalleryCanvas.getCurrentIndex(canvas)) PhotoGalleryCanvas.setCurrentImage (canvas, ImageStore.loadImage("IMAGE",   imageIndex + "", PhotoGalleryCanvas.getImageWidth(canvas), PhotoGalleryCanvas.getImageHeight(canvas)));
						System.out.println("Image exist!");

					}
					else {
						ImageDownloader loader = new ImageDownloader(
								imageLabel,
								PhotoGalleryCanvas.getImageWidth(canvas),
								PhotoGalleryCanvas.getImageHeight(canvas),
								"20");

						byte[] bytes = loader.fetchBytes();

						// Decoding comes before saving, so bytes that fail to decode are neither
						// shown nor stored, and the position stays out of imageCache.
						Image image = Image.createImage(bytes, 0, bytes.length);
						if (imageIndex.intValue() == PhotoGalleryCanvas.getCurrentIndex(canvas)) PhotoGalleryCanvas.setCurrentImage(canvas, image);

						ImageStore.saveImage("IMAGE",   imageIndex + "", bytes,
						PhotoGalleryCanvas.getImageWidth(canvas), PhotoGalleryCanvas.getImageHeight(canvas));
						// The position is marked as stored only after the save call returns.
						PhotoGalleryCanvas.getImageCache(canvas).put(imageIndex, imageIndex);

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// Runs whether or not the fetch failed, so the wait screen is hidden and the
				// canvas shown again either way.
				ScrollmizPlayerMidlet.instance.hideWaitScreen();
				canvas.refresh();
				canvas.showScreen();
		}
	}





	/**
	 * Empties and drops the cache, stops the worker and tells the midlet to release its viewer; a
	 * fetch already running finishes before the worker thread exits.
	 */
	private void release()
        {
            if (this.imageCache != null && this.imageCache.size()>0)
                this.imageCache.clear();

            this.imageCache=null;
            this.loader.stop();
            this.loader = null;
            ScrollmizPlayerMidlet.instance.releaseImageViewer();


        }
	/**
	 * Only sets state and starts the worker; nothing is fetched until loadCurrentPhoto or
	 * navigation queues a label.
	 */
	public PhotoGalleryCanvas(Display display_, Vector photoPaths_, String sellerName)
	{
		this.loader = null;
		this.display = display_;
		this.photoPaths = photoPaths_;
		this.count = this.photoPaths.size();
		this.imageCache = new Hashtable();

		// The first photo will be shown first
		this.index = 0;

		// Calculate size of the image to be drawn
		this.screenWidth = getWidth();
		this.screenHeight = getHeight();
		// The image is a square sized from the shorter side: 90% of it minus two margins. For a
		// 240x320 screen, 240 * 0.9 - 10 = 206, so imageWidth and imageHeight are both 206.
		if (screenWidth > screenHeight)
		{
			this.imageWidth = (int) (this.screenHeight * this.scaleRatio - 2
					* this.margin);
			this.imageHeight = imageWidth;
		}
		else if (screenWidth < screenHeight)
		{
			this.imageWidth = (int) (this.screenWidth * this.scaleRatio - 2
					* this.margin);
			this.imageHeight = imageWidth;
		}
		else
		{
			this.imageWidth = (int) (this.screenWidth * this.scaleRatio - 2
					* this.margin);
			this.imageHeight = imageWidth;
		}

		// Initial translation offsets
		this.xOffset = (this.screenWidth / 2) - this.imageWidth / 2;

		// Create Generic commands
		this.createCommands();
		// Set generic command listener
		this.setCommandListener(this);

                // Icon loading failures are swallowed, and an icon that failed stays null.
                try
                {
                    this.prevIcon = Image.createImage(prevIconPath);
                    this.nextIcon = Image.createImage(nextIconPath);
                }
                catch(Exception e)
                {
                }

                // The worker starts last, after the fields it reads have been set.
                this.loader = new FetchQueue();


	}


        private void createCommands()
	{
		this.previousCommand = new Command("Previous", "Previous", Command.ITEM,
				0);
		this.nextCommand = new Command("Next", "Next", Command.ITEM, 0);
		this.backCommand = new Command("Back", "Back", Command.BACK, 0);

		this.addCommand(this.previousCommand);
		this.addCommand(this.nextCommand);

		this.addCommand(this.backCommand);
	}

	/**
	 * Stops at the first photo. Moving only queues the new label, and the old image stays on
	 * screen until the fetch sets the new one.
	 */
	private void showPrevious()
	{
		if (index == 0)
			return;
		index--;
            this.loadCurrentPhoto();

	}

	/**
	 * Stops at the last photo, the counterpart of showPrevious.
	 */
	private void showNext()
	{
		if (index == count - 1)
			return;
		index++;
            this.loadCurrentPhoto();

	}
	/**
	 * Command handler
	 */


	public final void commandAction(Command c, Displayable d) {
		// Separate if statements, but any one command matches at most one of them.
		if (c == this.previousCommand)
		{
			showPrevious();
		}
		if (c == this.nextCommand)
		{
			showNext();
		}

		if (c == this.backCommand)
		{
                                // Release runs before leaving, so the worker is stopped and the
                                // cache emptied before the previous screen shows.
                                this.release();
				ScrollmizPlayerMidlet.showPreviousScreen();
		}

	}

	public final void loadCurrentPhoto()
	{
		String imageLabel = (String) photoPaths.elementAt(this.index);
                // Every call enqueues, even for a label already queued; ImageSaver's cache check
                // stops a stored position from being downloaded again.
                this.loader.enqueue(imageLabel);

	}




	public final void showScreen()
	{
		this.display.setCurrent(this);
	}
	public final void refresh()
	{
		this.repaint();
	}
	public final void paint(Graphics g)
	{
		// Nothing is painted until ImageSaver has set a first image.
		if(currentImage != null)
		{
		g.setFont(this.titleFont);
		// Paint background in neutral color
		g.setColor(0xCCE8CF);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);

		// Paint the Red bounds
		g.setColor(255, 0, 0);
		// A red rectangle 2 pixels larger than the image on each side serves as its border.
		g.fillRect(this.xOffset - 2, this.margin - 2, this.imageWidth + 4,
				this.imageHeight + 4);

		// Draw the image
		g.drawImage(this.currentImage, this.xOffset, this.margin,
				Graphics.LEFT | Graphics.TOP);

		// Draw the photo count
		g.setColor(0, 0, 0);
		// One-based position, so the third of ten photos reads "3 / 10", centered below the image
		// by half its text width.
		String countText = (this.index + 1) + " / " + this.count;
		int countTextWidth = this.titleFont
				.stringWidth(countText);

		g.drawString(countText,
				this.screenWidth / 2 - countTextWidth / 2, margin + imageHeight + this.padding,
				Graphics.LEFT | Graphics.TOP);

		// Draw the previous and next arrow icons
		g.drawImage(this.prevIcon, margin, margin + imageHeight + this.padding,
				Graphics.LEFT | Graphics.TOP);
		// The next arrow sits margin pixels from the right edge, placed using prevIcon's width.
		g.drawImage(this.nextIcon, screenWidth - margin - this.prevIcon.getWidth(),
				margin + imageHeight + this.padding, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Handle key releases
	 */

	public final void keyReleased(int key)
	{
		// Navigation acts when a key is released, not when it is pressed.
		handleKey(key);

	}

	private void handleKey(int key) {
		// Keys are mapped to game actions so arrow keys and their device equivalents page through
		// photos; FIRE, UP and DOWN do nothing.
		int gameAction = this.getGameAction(key);
		switch (gameAction) {
			case FIRE:
				break;
			case RIGHT:
				showNext();
				break;
			case LEFT:
				showPrevious();
				break;
			case UP:
				break;
			case DOWN:
				break;
		}
	}
}
