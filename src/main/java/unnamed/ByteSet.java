/*
 * Keeps a set of byte values as 256 bits in four long words, one word for each block of 64 values;
 * add and contains pick the word from the byte's range.
 */
package unnamed;

/**
 * A set of byte values, kept as 256 bits in four words.
 */
public final class ByteSet
{
	private long lowWord,   // byte <  -64
			midLowWord, // byte >= -64 && byte < 0
			midHighWord, // byte >= 0 && byte < 64
			highWord;   // byte >= 64

	public final void clear ()
	{
		lowWord = 0L;
		midLowWord = 0L;
		midHighWord = 0L;
		highWord = 0L;
	}

	public final void add (byte b)
	{
		// Each branch shifts the byte to bit 0 to 63 of its word: 70 uses bit 6 of highWord, -1
		// bit 63 of midLowWord, -128 bit 0 of lowWord.
		if (b > 63)
		{
			highWord |= (long) 1 << (b + (-64));
		}
		else if (b >= 0)
		{
			midHighWord |= (long) 1 << b;
		}
		else if (b > -65)
		{
			midLowWord |= (long) 1 << (64 + b);
		}
		else
		{
			lowWord |= (long) 1 << (128 + b);
		}
	}

	public final boolean containsIndex (int index)
	{
		return contains (ByteConverter.toByte (index));
	}
	public final boolean contains (byte b)
	{
		if (b > 63)
		{
			if (0 != (highWord & ((long) 1 << (b + (-64)))))
			{
				return true;
			}

			return false;
		}

		if (b >= 0)
		{
			if (0 != (midHighWord & ((long) 1 << b)))
			{
				return true;
			}

			return false;
		}

		if (b > -65)
		{
			if (0 != (midLowWord & ((long) 1 << (64 + (b)))))
			{
				return true;
			}

			return false;
		}

		if (0 != (lowWord & ((long) 1 << (128 + (b)))))
		{
			return true;
		}

		return false;
	}
}
