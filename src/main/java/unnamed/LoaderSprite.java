/*
 * Drawable that shows a shared loader graphic until its real image arrives. buildImage fetches
 * imagePath at the sprite's size through ImageDownloader. render(Image) stores an image and asks
 * the scene's owner to refresh. drawItem paints whichever image is current, offset by the scene's
 * left and top.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoaderSprite extends Drawable
	implements ImageRenderer
{

	public LoaderSprite(ItemContainer parent)
	{
		cachedImage = null;
		scene = parent;
		// The loader graphic is loaded once and shared by every sprite; if loading fails it stays
		// null, and the next construction tries again.
		if(loaderImage == null)
		{
			try
			{
				loaderImage = Image.createImage("/images/status/loader.png");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void buildImage()
	{
		ImageDownloader image_loader = new ImageDownloader(this, imagePath, width, height,
			ScrollmizPlayerMidlet.imageQuality);

		// Blocks on the portal fetch; a failed fetch leaves the loader graphic in place.
		cachedImage = image_loader.fetchImageFromPortal();

		if (cachedImage != null)
		ScrollmizPlayerMidlet.errorLog.send("IMG W = " + cachedImage.getWidth() +
			"  H = " + cachedImage.getHeight());

	}

	public final void render(Image image)
	{
		cachedImage = image;
		scene.owner.refresh();
	}

	public final void render(Image image, int i)
	{

	}

	public final String drawItem(Graphics g, boolean flag)
	{
		try
		{
			if(cachedImage == null)
			{
				// The loader graphic is inset 5 pixels in both directions, while the fetched image
				// is drawn at the exact position.
				g.drawImage(loaderImage, scene.left + x + 5, scene.top + 5 + y, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawImage(cachedImage, scene.left + x, scene.top + y, Graphics.TOP | Graphics.LEFT);
			}
		}
		catch (Exception e)
		{
			// Drawing errors are returned as text instead of being thrown; null means the draw
			// succeeded.
			return e.toString();
		}
		return null;
	}

	public Image cachedImage;
	private static Image loaderImage = null;


}
