/*
 * Reads an InputStream one bit at a time, each byte's high bit first; the constructor loads the
 * first byte, and returning a byte's lowest bit loads the next.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class BitInputStream
{
	private final InputStream input;
	private int currentByte;
	private int bitsLeft;
	/**
	 * Set once read() returns -1; fillBuffer then stops reading and leaves currentByte at -1.
	 */
	public boolean eof;

	public BitInputStream(InputStream in)
		throws IOException
	{
		eof = false;
		input = in;
		fillBuffer();
	}

	public final void close()
		throws IOException
	{
		input.close();
	}

	public final boolean readBit()
		throws IOException
	{
		// Bits are read from the most significant down; the lowest bit triggers a refill
		if(bitsLeft > 0)
		{
			return (currentByte & 1 << bitsLeft--) != 0;
		} else
		{
			boolean flag1 = (currentByte & 1) != 0;
			fillBuffer();
			return flag1;
		}
	}

	private void fillBuffer()
		throws IOException
	{
		if(eof)
			return;
		currentByte = input.read();
		if(currentByte == -1)
		{
			eof = true;
			return;
		} else
		{
			bitsLeft = 7;
			return;
		}
	}
}
