package unnamed;

public final class ByteArrayData implements AppNavigator {
    public byte[] data;

    public ByteArrayData(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    /**
     * Copies the given range, so later changes to the caller's array do not reach data.
     */
    private ByteArrayData(byte[] bytes, int offset, int length) {
        data = new byte[length];
        System.arraycopy(bytes, offset, data, 0, length);
    }
}
