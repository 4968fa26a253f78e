/*
 * Decodes a byte stream from a range-coded source using a symbol Model, keeping one decoded value
 * ahead in pending. The public constructor wraps the input in DataInputStream, then
 * BitInputStream, then RangeDecoder, and decodes the first symbol at once. Each read returns
 * pending and decodes the next; -1 marks the end and stays once reached.
 */
package unnamed;

public final class UnigramInputStream extends java.io.InputStream {

  /**
   * Scratch array that getRange fills and applyRange reads for each decoded symbol.
   */
  private final int[]           buffer   = new int[3];
  private final Model           model;
  /**
   * The value the next read() returns; -1 after the end.
   */
  private int                   pending;
  private final RangeDecoder    reader;

  private UnigramInputStream(final RangeDecoder reader, final Model model) throws java.io.IOException {
    this.reader = reader;
    this.model = model;
    fill();
  }

  private UnigramInputStream(final BitInputStream in, final Model model) throws java.io.IOException {
    this(new RangeDecoder(in), model);
  }

  private UnigramInputStream(final java.io.DataInputStream in, final Model model) throws java.io.IOException {
    this(new BitInputStream(in), model);
  }

  public UnigramInputStream(final java.io.InputStream in, final Model model) throws java.io.IOException {
    this(new java.io.DataInputStream(in), model);
  }

  /**
   * Reports one value while a decoded symbol is waiting, otherwise zero.
   */
  public final int available() {
    return pending >= 0 ? 1 : 0;
  }

  public final void close() throws java.io.IOException {
    reader.close();
  }

  public final void mark(final int readlimit) {
  }

  public final boolean markSupported() {
    return false;
  }

  public final int read(final byte[] b) throws java.io.IOException {
    return read(b, 0, b.length);
  }

  /**
   * Returns -1 only if the end came before any byte was stored; otherwise it returns the count
   * stored. A len of 0 returns 0.
   */
  public final int read(final byte[] b, int off, final int len) throws java.io.IOException {
    int i;
    for (i = off; i < off + len; i++) {
      final int read = read();
      if (read == -1) {
        return i == off ? -1 : i - off;
      }
      b[i] = ByteConverter.toByte(read);
    }
    return len > 0 ? len : 0;
  }

  public final int read() throws java.io.IOException {
    final int result = pending;
    fill();
    return result;
  }

  public final void reset() throws java.io.IOException {
    throw new java.io.IOException("reset not supported in AdaptiveUnigramInputStream");
  }

  /**
   * Returns fewer than n when the end comes first.
   */
  public final long skip(final long n) throws java.io.IOException {
    long i;
    for (i = 0; i < n; i++) {
      final int read = read();
      if (read == -1) {
        return i;
      }
    }
    return n;
  }

  /**
   * Each pass decodes a symbol from the scaled value, fetches its range into buffer and narrows
   * the decoder with it. The loop repeats on -2, so read never returns -2.
   */
  private void fill() throws java.io.IOException {
    if (pending == -1) {
      return;
    }
    if (reader.endReached) {
      pending = -1;
      return;
    }
    do {
      pending = model.decode(reader.scaledValue(model.total()));
      model.getRange(pending, buffer);
      reader.applyRange(buffer);
    } while (pending == -2);
  }
}
