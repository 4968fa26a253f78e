package unnamed;

/**
 * Converts between signed bytes and their unsigned int values 0..255.
 */
public final class ByteConverter {
    public static byte toByte(int i) { return (byte) i; }

    /**
     * Masking undoes sign extension: byte -1 gives 255.
     */
    public static int toInt(byte b) { return 0xFF & b; }
}
