/*
 * Turns hex-encoded bytes back into raw bytes with Bouncy Castle's HexEncoder.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.util.encoders.HexEncoder;

/**
 * Utility class to decode Hex-encoded strings.
 */
public final class HexDecoder
{

	public static byte[] decodeHex(byte[] buffer)
	{
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();

		// An IOException from the decoder is rethrown as a RuntimeException, so callers need no
		// throws clause.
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
         * Instance of HexEncoder
         */
	private static final HexEncoder codec = new HexEncoder();


}
