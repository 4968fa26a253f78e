package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class EncodingOutputStream extends OutputStream {
    private final Model model;

    private final RangeEncoder writer;

    /**
     * Scratch array the model fills with a symbol's range for each encode call.
     */
    private final int[] buffer = new int[3];

    private EncodingOutputStream(RangeEncoder rangeEncoder, Model model) {
        writer = rangeEncoder;
        this.model = model;
    }

    private EncodingOutputStream(DataOutputStream stream, Model model) {
        this(new RangeEncoder(stream), model);
    }

    public EncodingOutputStream(OutputStream stream, Model model) {
        this(new DataOutputStream(stream), model);
    }

    /**
     * Symbol -1 is coded as the end marker before the encoder is finished, so close must not be
     * called twice.
     */
    public final void close() throws IOException {
        emit(-1);
        writer.finish();
    }

    public final void flush() throws IOException {
        writer.flush();
    }

    public final void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    /**
     * Writes length bytes from start, as OutputStream.write does.
     */
    public final void write(byte[] bytes, int start, int length) throws IOException {
        for (int end = start + length; start < end;)
            write(ByteConverter.toInt(bytes[(start++)]));
    }

    public final void write(int symbol) throws IOException {
        emit(symbol);
    }

    // -2 is written as an escape while the model cannot code the symbol directly
    private void emit(int symbol) throws IOException {
        // The escape may be needed several times before the model can code the symbol.
        while (model.needsEscape(symbol)) {
            model.getRange(-2, buffer);
            writer.encode(buffer);
        }
        model.getRange(symbol, buffer);
        writer.encode(buffer);
    }
}
