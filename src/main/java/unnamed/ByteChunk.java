package unnamed;

/**
 * A linked node holding one byte array and the next navigator.
 */
public final class ByteChunk implements AppNavigator {

    public byte[] data;
    public AppNavigator next;
}
