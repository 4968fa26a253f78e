package unnamed;

/**
 * A probability model driving EncodingOutputStream and UnigramInputStream.
 * Symbols are 0..255, -1 for end of stream and -2 for an escape.
 */
public interface Model {
    /** Whether symbol must be preceded by an escape (-2) in the current state. */
    boolean needsEscape(int symbol);

    /** Writes {low, high, total} of symbol into range, then adapts to it. */
    void getRange(int symbol, int[] range);

    /** The symbol whose [low, high) holds count; leaves the state unchanged. */
    int decode(int count);

    /** The current total count; leaves the state unchanged. */
    int total();
}
