package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Utility class to decode Hex-encoded strings.
 */
public final class HexDecoder
{

	/**
	 * Decodes the whole buffer; an IO failure becomes an unchecked RuntimeException.
	 */
	public static byte[] decodeHex(byte[] buffer)
	{
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();

		try
		{
			codec.decode(buffer, 0, buffer.length, bOut);
		}
		catch (IOException e)
		{
			throw new RuntimeException("exception decoding Hex string: " + e);
		}

		return bOut.toByteArray();
	}

        /**
         * Instance of HexCodec
         */
	private static final HexCodec codec = new HexCodec();


}
