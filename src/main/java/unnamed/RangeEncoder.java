/*
 * Encodes symbols by narrowing an integer interval from value to maxValue, both held in LongRange,
 * and emits bits through a BitOutputStream as the interval's leading bits settle. Each encode
 * narrows the interval to one symbol's cumulative-frequency slice and then rescales it. finish
 * must come last, to emit the closing bits and close the output.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class RangeEncoder extends LongRange {
    private final BitOutputStream output;
    private int pendingBits;

    private RangeEncoder(BitOutputStream output) {
        this.output = output;
    }

    public RangeEncoder(OutputStream byteOutput) {
        this(new BitOutputStream(byteOutput));
    }

    public final void finish() throws IOException {
        this.pendingBits++;
        if (this.value < 33554432L) {
            this.writeNoCarry();
        } else {
            this.writeCarry();
        }
        this.output.close();
    }

    public final void flush() throws IOException {
        this.output.flush();
    }

    /**
     * freqTable holds the symbol's cumulative low count, its cumulative high count and the total,
     * in that order; the total must be above zero.
     */
    public final void encode(int[] freqTable) throws IOException {
        this.updateRange(freqTable[0], freqTable[1], freqTable[2]);
    }

    private void updateRange(int symbolLow, int symbolHigh, int totalFreq) throws IOException {
        long range = this.maxValue - this.value + 1L;
        this.maxValue = this.value + range * symbolHigh / totalFreq - 1L;
        this.value += range * symbolLow / totalFreq;

        // The thresholds act as a half point of 2^26 and quarter points of 2^25 and 3×2^25.
        // Example: interval [0, 2^27-1] with slice 1..3 of 4 gives [2^25, 100663295], which
        // straddles the half point, so pendingBits rises, both ends drop by 2^25 and double to [0,
        // 134217727], and the loop returns.
        while (true) {
            if (this.maxValue < 67108864L) {
                this.writeNoCarry();
            } else if (this.value >= 67108864L) {
                this.writeCarry();
                this.value -= 67108864L;
                this.maxValue -= 67108864L;
            } else {
                if (this.value < 33554432L || this.maxValue >= 100663296L) {
                    return;
                }

                this.pendingBits++;
                this.value -= 33554432L;
                this.maxValue -= 33554432L;
            }

            this.value <<= 1;
            this.maxValue = (this.maxValue << 1) + 1L;
        }
    }

    private void writeCarry() throws IOException {
        this.output.writeOne();

        while (this.pendingBits > 0) {
            this.output.writeZero();
            this.pendingBits--;
        }
    }

    private void writeNoCarry() throws IOException {
        this.output.writeZero();

        while (this.pendingBits > 0) {
            this.output.writeOne();
            this.pendingBits--;
        }
    }
}
