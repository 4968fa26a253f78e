package unnamed;

import org.bouncycastle.crypto.CipherParameters;

/**
 * A linked node holding one byte array and the next navigator.
 */
public final class ByteChunk implements CipherParameters {

    public byte[] data;
    public CipherParameters next;
}
