package unnamed;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.params.ParametersWithRandom;

// A wrapper class that allows block ciphers to be used to process data in
// a piecemeal fashion with padding. The PaddedBufferedCipher
// outputs a block only when the buffer is full and more data is being added,
// or on a doFinal.
public final class
PaddedBufferedCipher extends BufferedBlockCipher
{	
    public PaddingScheme	padding;

    /**
     * The buffer holds exactly one cipher block; bufOff is how many bytes of it are filled, from 0
     * to block size inclusive.
     */
    private
    PaddedBufferedCipher( BlockCipher cipher, PaddingScheme padding ) {
		this.cipher = cipher;
		this.padding = padding;	// padding scheme
		this.buf = new byte[cipher.getBlockSize()];
		this.bufOff = 0;
    }

    // pass the relevant cipher in
    public
    PaddedBufferedCipher( BlockCipher cipher )
    {
    	this( cipher, new PaddingScheme() );
    }

    // initialise the underlying cipher; a ParametersWithRandom passes on the parameters it wraps.
    public final void
    init( boolean forEncryption, CipherParameters params ) throws IllegalArgumentException
    {
		this.forEncryption = forEncryption;
		// Reset runs before the cipher is initialised so bytes buffered under the old key are
		// never mixed into the new run.
		reset();
		if ( params instanceof ParametersWithRandom ) {
	    	ParametersWithRandom ph = (ParametersWithRandom)params;
		    cipher.init( forEncryption, ph.getParameters() );
		}
		else cipher.init( forEncryption, params );
    }

    // return the size of the output buffer required for the passed in length
    // including the final (padded) block.
    public final int
    getOutputSize( int len )
    {
		int		total, leftOver;
		// Example with 16-byte blocks: 5 buffered plus 20 new is 25, leaving 9, so 16 + 16 = 32
		// bytes are needed.
		total = len + bufOff;            
		leftOver = total % this.buf.length;
            // An aligned total still needs one whole pad block when encrypting; when decrypting,
            // the pad is stripped, so total is an upper bound.
            if ( leftOver == 0 )
                return forEncryption ? total + this.buf.length : total;
            else
                return total - leftOver + this.buf.length;
    }

    // return the size of the output buffer required for a processBytes
    // an input of the given size.
    public final int
    getUpdateOutputSize( int len )
    {
		int		total, leftOver;
		total = len + bufOff;
		leftOver = total % this.buf.length;
		// When the total is block-aligned, the last full block stays buffered and is not emitted,
		// because doFinal needs it for padding or unpadding. With 16-byte blocks, 32 gives 16.
		return ( leftOver == 0 )
		    ? total - this.buf.length
		    : total - leftOver;
    }

    public final int
    processBytes( byte[] in, int inOff, int len, byte[] out, int outOff ) throws DataLengthException, IllegalStateException {
        if ( len < 0 ) throw new IllegalArgumentException( "Can't have a negative input length!" );
        
        int blockSize =		getBlockSize();
        int length =			getUpdateOutputSize( len );
        // The size check uses the predicted output, so nothing is written before an undersized out
        // array is detected.
        if ( length > 0 ) {
			if( outOff + length > out.length )
            	throw new DataLengthException( "output buffer too short" );
        }
        int		resultLen = 0;
        int gapLen =			this.buf.length - this.bufOff;
        
        // Only a strictly larger input flushes the buffer; an input that exactly fills the gap
        // stays buffered until more data or doFinal.
        if( len > gapLen ) {
			System.arraycopy( in, inOff, this.buf, this.bufOff, gapLen );
			resultLen +=		this.cipher.processBlock( this.buf, 0, out, outOff );		// process buffer
			this.bufOff =	0;
			len -=			gapLen;
			inOff +=			gapLen;
			// The strict comparison keeps at least one byte, or a full final block, back for the
			// buffer, matching getUpdateOutputSize.
			while ( len > this.buf.length ) {
		    	resultLen +=	this.cipher.processBlock( in, inOff, out, outOff + resultLen );	// process rest of the input
		    	len -=		blockSize;
		    	inOff +=		blockSize;
			}
        }
        System.arraycopy( in, inOff, this.buf, this.bufOff, len );
        bufOff +=	len;
        return resultLen;
    }

    // Process the last block in the buffer.
    //
    // @param out the array the block currently being held is copied into.
    // @param outOff the offset at which the copying starts.
    // @return the number of bytes copied into out.
    // @exception DataLengthException if there is insufficient space in out for
    // the output or we are decrypting and the input is not block size aligned.
    // @exception IllegalStateException
    // @exception InvalidCipherTextException if the padding on the last block is not correct.
    public final int
    doFinal( byte[] out, int outOff ) throws DataLengthException, IllegalStateException, InvalidCipherTextException {
		int blockSize =	cipher.getBlockSize();
		int resultLen = 0;
		
		if( forEncryption ) {
			// A full buffer is encrypted first, so padding always gets a fresh block; room for
			// both blocks is checked beforehand so nothing partial is written.
			if ( this.bufOff == blockSize ) {
				if ( outOff + 2 * blockSize > out.length ) {
	    			reset();
	    			throw new DataLengthException( "output buffer too short" );
				}
	    		resultLen =		cipher.processBlock( this.buf, 0, out, outOff );
	    		this.bufOff =	0;
			}
			padding.pad( this.buf, this.bufOff );
			resultLen +=		cipher.processBlock( this.buf, 0, out, outOff + resultLen );
			reset();
		}
		else {
			// Decryption input must be whole blocks; the held block is the last one, and its pad
			// is removed here.
			if ( this.bufOff != blockSize ) {
				reset();
	    		throw new DataLengthException( "last block incomplete in decryption" );
			}
			// The block is decrypted in place, so the plaintext is only copied out after unpad has
			// checked the pad bytes.
			int processed =		cipher.processBlock( this.buf, 0, this.buf, 0 );
			this.bufOff =		0;
			try {
	    		resultLen =	processed - padding.unpad( this.buf );		// drop the pad bytes
	    		System.arraycopy( this.buf, 0, out, outOff, resultLen );
			}
			finally {
	    		reset();
			}
		}
		return resultLen;
	}
}
