package unnamed;

import java.io.IOException;

/**
 * <b>Range decoder</b> of the data compression algorithm.
 */
public final class RangeDecoder extends LongRange {

	private final BitInputStream bitStream;

	/**
	 * The value of the sequence of bits which this object is reading from.
	 */
	private long code;

	/**
	 * Set when the end of the stream has been reached.
	 */
	public boolean endReached = false;

	private int pendingBits;

	/**
	 * Constructs a range decoder, which reads from the specified bit input
	 * stream.
	 *
	 * @param input the bit input stream to read from
	 * @throws IOException
	 */
	public RangeDecoder(BitInputStream input) throws IOException {
		this.bitStream = input;
		// Fills code with its first 27 bits; pendingBits counts them so that after end of input
		// the same number of zero bits can still be shifted in.
		for (int i = 1; i <= 27; i++) {
			readBit();
			pendingBits++;
		}
	}

	public final int scaledValue(int scale) {
		// Maps code into 0..scale-1 in proportion to its place in the current interval.
		return (int) (((code - value + 1L) * scale - 1L) / (maxValue - value + 1L));
	}

	/**
	 * range holds low, high and total cumulative frequencies, in that order.
	 */
	public final void applyRange(int[] range) throws IOException {
		narrow(range[0], range[1], range[2]);
	}

	/**
	 * Narrows the range of this coder to account for new data, then reads
	 * and/or shifts bits as necessary.
	 *
	 * @param low the low frequency of the symbol
	 * @param high the high frequency of the symbol
	 * @param total the accumulated frequency at the last symbol
	 * @throws IOException
	 */
	private void narrow(long low, long high, long total) throws IOException {

		// The interval is inclusive, so its width is maxValue - value + 1.
		final long range = maxValue - value + 1;
		maxValue = value + range * high / total - 1;
		value += range * low / total;
		for (;;) {
			// 0x04000000 is the middle of the 27-bit range, and 0x02000000 and 0x06000000 are the
			// quarter marks used for the straddle case.
			if (maxValue >= 0x04000000L) {
				if (value >= 0x04000000L) {
					// both in the upper half
					code -= 0x04000000L;
					value -= 0x04000000L;
					maxValue -= 0x04000000L;
				}
				else {
					// stop unless the range straddles the middle
					if (value < 0x02000000L || maxValue >= 0x06000000L)
						return;
					code -= 0x02000000L;
					value -= 0x02000000L;
					maxValue -= 0x02000000L;
				}
			}
			// Each doubling of the interval takes in one more code bit, which keeps code aligned
			// with value.
			value <<= 1;
			maxValue = (maxValue << 1) + 1;
			readBit();
		}
	}

	/**
	 * Closes this range decoder, and the underlying input stream.
	 *
	 * @throws IOException
	 */
	public final void close() throws IOException {
		bitStream.close();
	}

	/**
	 * Reads a bit from the input stream to update the code.
	 *
	 * @throws IOException
	 */
	private void readBit() throws IOException {

        if (bitStream.eof) {
            // After end of input, zeros are shifted in until the preloaded bits are used up, and
            // then the decoder marks the end.
            if (pendingBits == 0) {
            	endReached = true;
                return;
            }
            else {
            	code <<= 1;
                pendingBits--;
                return;
            }
        }
		code <<= 1;
		if (bitStream.readBit()) {
			code |= 1;
		}
	}
}
