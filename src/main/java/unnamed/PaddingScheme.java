/*
 * Pads and unpads byte blocks in which every pad byte holds the pad length. pad writes those
 * bytes, and unpad checks them and reports bad padding as InvalidCipherTextException.
 */
package unnamed;

import org.bouncycastle.crypto.InvalidCipherTextException;

public final class PaddingScheme {
    // Fills the tail with bytes that each hold the padding length
    public final int pad(byte[] paddedData, int paddingStart) {
        // For a 16-byte block with paddingStart 13, bytes 13 to 15 become 3 and the method returns
        // 3. If paddingStart equals the length, nothing is written and the method returns 0.
        byte paddingLength = (byte)(paddedData.length - paddingStart);

        for(int index = paddingStart; index < paddedData.length; ++index) {
            paddedData[index] = paddingLength;
        }

        return paddingLength;
    }

    public final int unpad(byte[] paddedData) throws InvalidCipherTextException {
        int paddingLength;
        // The last byte is masked to 0–255. A value larger than the array is rejected, and each of
        // the last n bytes must equal n. A last byte of 0 returns 0 without any check.
        if ((paddingLength = paddedData[paddedData.length - 1] & 255) > paddedData.length) {
            throw new InvalidCipherTextException("pad block corrupted");
        } else {
            for(int index = 1; index <= paddingLength; ++index) {
                if (paddedData[paddedData.length - index] != paddingLength) {
                    throw new InvalidCipherTextException("pad block corrupted");
                }
            }

            return paddingLength;
        }
    }
}
