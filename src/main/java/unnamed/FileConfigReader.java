package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a config file bundled as a resource of the suite.
 */
public final class FileConfigReader
{
	/**
	 * Returns the resource's text (UTF-8), or null when it is missing or unreadable.
	 */
	public static String readFile(ScrollmizPlayerMidlet midlet, String path)
	{
		try
		{
			InputStream in = midlet.getClass().getResourceAsStream(path);
			if (in == null)
			{
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever the platform default; an encoding error lands in the catch
			// and gives null.
			return new String(out.toByteArray(), "UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
