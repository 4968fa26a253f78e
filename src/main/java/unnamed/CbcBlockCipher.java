package unnamed;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * implements Cipher-Block-Chaining (CBC) mode on top of a simple cipher.
 */
public final class CbcBlockCipher implements BlockCipher {
    /*
     * block size in bytes.
     */
    private int blockSize;
    
    private BlockCipher cipher = null;
    
    /*
     * Vectors - IV and running CBC value. 
     */
    private byte[] iv;
    private byte[] cbcV;
    private byte[] tempV;
    
    /*
     * CBC mode encryption or decryption.
     */
    private boolean encrypting;
    
    /**
     * Basic constructor.
     * @param cipher the block cipher to be used as the basis of chaining.
     */
    public CbcBlockCipher(BlockCipher cipher) {
    	this.cipher = cipher;
        blockSize = cipher.getBlockSize();
        iv = new byte[blockSize];
        cbcV = new byte[blockSize];
        tempV = new byte[blockSize];
    }

    /** 
     * Initialise the cipher and, possibly, the initialisation vector (IV).
     * If an IV isn't passed as part of the parameter, the IV will be all zeros.
     *
     * @param encrypting if true the cipher is initialised for
     *  encryption, if false for decryption.
     * @param params the key and other data required by the cipher.
     * @exception IllegalArgumentException if the IV length does not
     * match the block size.
     */
	public final void init(boolean encrypting, CipherParameters params) throws IllegalArgumentException {
		this.encrypting = encrypting;
		if(params instanceof ParametersWithIV) {
			ParametersWithIV ivParam = (ParametersWithIV)params;
			byte[] iv = ivParam.getIV();
			// The IV must be exactly one block, e.g. 16 bytes for a 16-byte cipher; the key is
			// then read from ivParam.getParameters().
			if(iv.length != blockSize) throw new IllegalArgumentException("initialisation vector must be the same length as block size");
			System.arraycopy(iv, 0, this.iv, 0, iv.length);
			reset();
			cipher.init(encrypting, ivParam.getParameters());
		} else {
			// With no IV given, the IV stays at its last value, which is all zeros on a new
			// instance.
			reset();
			cipher.init(encrypting, params);
		}
	}

	public final String getAlgorithmName() {
		return cipher.getAlgorithmName() + "/CBC";
	}

	public final int getBlockSize() {
		return cipher.getBlockSize();
	}

	public final int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException {
		if(encrypting) return encryptBlock(in, inOff, out, outOff);
		return decryptBlock(in, inOff, out, outOff);
	}

	public final void reset() {
	    // Restarts the chain from the IV so that the next block is processed as the first one.
	    System.arraycopy(iv, 0, cbcV, 0, iv.length);
	    cipher.reset();
	}

	/**
     * Do the appropriate chaining step for CBC mode encryption.
     *
     * @param in the array containing the data to be encrypted.
     * @param inOff offset of the data within the array.
     * @param out the array the encrypted data will be copied into.
     * @param outOff offset of where to put the encrypted data.
     * @return the number of bytes processed and produced.
     * @exception DataLengthException if there isn't enough data in in.
     */
		
    private int encryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException {
        if((inOff + blockSize) > in.length) {
            throw new DataLengthException("input buffer too short");
        }

        // XORs the plaintext into the chain value in place; the ciphertext then becomes the next
        // chain value.
        for(int i = 0;i < blockSize;i++) cbcV[i] ^= in[inOff + i];

        int length = cipher.processBlock(cbcV, 0, out, outOff);

        // Copy ciphertext to cbcV.
        System.arraycopy(out, outOff, cbcV, 0, cbcV.length);

        return length;
    }

    /**
     * Do the appropriate chaining step for CBC mode decryption.
     *
     * @param in the array containing the data to be decrypted.
     * @param inOff offset of the data within the array.
     * @param out the array the decrypted data will be copied into.
     * @param outOff offset of where to put the decrypted data.
     * @return the number of bytes processed and produced.
     * @exception DataLengthException if there isn't enough data in in.
     */
    private int decryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException {
        if((inOff + blockSize) > in.length) {
            throw new DataLengthException("input buffer too short");
        }

        // Copy input cipher text to tempV.
        System.arraycopy(in, inOff, tempV, 0, blockSize);

        int length = cipher.processBlock(in, inOff, out, outOff);

        for(int i = 0;i < blockSize;i++) out[outOff + i] ^= cbcV[i];

        // Swap cbcV and tempV, so that the cbcV will contain next vector.
        byte[] swap = cbcV;
        cbcV = tempV;
        tempV = swap;

        return length;
    }
}
