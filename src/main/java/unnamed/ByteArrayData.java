package unnamed;

import org.bouncycastle.crypto.params.KeyParameter;

public final class ByteArrayData extends KeyParameter {
    public byte[] data;

    public ByteArrayData(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    /**
     * Copies the given range, so later changes to the caller's array do not reach data.
     */
    private ByteArrayData(byte[] bytes, int offset, int length) {
        super(bytes, offset, length);
        data = new byte[length];
        System.arraycopy(bytes, offset, data, 0, length);
    }
}
