/*
 * Packs bits into bytes on the wrapped stream, most significant bit first. bitCount counts down
 * from 7 as each bit is shifted into bitBuffer. The eighth bit completes the byte, which is then
 * written.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A helper class for bit level output stream.
 */
public final class BitOutputStream {

    private final OutputStream out;
    private int bitBuffer;
    private int bitCount;

    public BitOutputStream(OutputStream out) {
        super();
        this.out = out;
        reset();
    }

    public void close() throws IOException {
        if (bitCount < 7) {
            // Pads the pending bits with zeros on the right: after 1, 0, 1 the buffer is 10 with
            // bitCount 4, so 160 is written. At bitCount 7 nothing is pending and nothing is
            // written.
            out.write(bitBuffer << bitCount);
        }
        out.close();
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void writeOne() throws IOException {
        if (bitCount == 0) {
            out.write(bitBuffer + 1);
            reset();
        } else {
            bitBuffer = (bitBuffer + 1) << 1;
            bitCount--;
        }
    }

    public void writeZero() throws IOException {
        if (bitCount == 0) {
            out.write(bitBuffer);
            reset();
        } else {
            bitBuffer = bitBuffer << 1;
            bitCount--;
        }
    }

    private void reset() {
        bitBuffer = 0;
        bitCount = 7;
    }

}
