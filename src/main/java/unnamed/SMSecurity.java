/*
 * Encrypts and decrypts strings and byte arrays with a Bouncy Castle block engine wrapped in
 * CbcBlockCipher and PaddedBufferedCipher, keyed by the bytes HexDecoder makes from keyText. The
 * string forms wrap the text between domain and salt, encipher it and return StringUtil hex, and
 * their inverse strips that wrapping again; the byte forms encipher the array as it is. Every call
 * derives the key afresh and builds a new cipher chain into cipherEngine, replacing the one from
 * the previous call.
 */
package unnamed;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public final class SMSecurity
{
	private BufferedBlockCipher cipherEngine		= null;
	/**
	 * Prefix and suffix placed around plain text by encrypt(String); decrypt(String) removes the
	 * prefix by length and the suffix by search.
	 */
	private String domain					= "www.reader-portal.example";
	private String salt						= "product from examplesoft";	
	private String keyText					= "0123456789abcdef0123456789abcdef";
	
	public SMSecurity()
	{
		System.out.println("SMSecurity constructor!");
	}
	
    /**
     * Null or empty input gives "". For "abc" the enciphered text is domain + "abc" + salt.
     */
    public final String encrypt(String s)
    {
        if(s != null && s.length() > 0)
        {
        	s = domain + s + salt;
            byte abyte1[] = deriveKey();
            byte abyte0[] = encryptString(abyte1, s);
            return StringUtil.bytesToHex(abyte0);
        } else
        {
            return "";
        }
    }

    /**
     * Hex goes back to bytes, is deciphered and trimmed, and the text between the end of the
     * domain prefix and the first salt match is kept. Input must come from encrypt(String) with
     * the same prefix and salt, or indexOf gives -1 and substring throws.
     */
    public final String decrypt(String s)
    {
        if(s != null && s.length() > 0)
        {
            byte abyte0[] = StringUtil.hexToBytes(s);
            byte abyte1[] = deriveKey();
            String s1 = decryptToString(abyte1, abyte0);
            int i = s1.indexOf(salt);
            s1 = s1.substring(domain.length(), i);
            return s1;
        } else
        {
            return "";
        }
    }


    /**
     * No domain or salt wrapping here; null or empty input gives null.
     */
    public final byte[] encrypt(byte abyte0[])
    {
        if(abyte0 != null && abyte0.length > 0)
        {
            byte abyte1[] = deriveKey();
            return encryptBytes(abyte1, abyte0);
        } else
        {
            return null;
        }
    }

    public final byte[] decrypt(byte abyte0[])
    {
        if(abyte0 != null && abyte0.length > 0)
        {
            byte abyte1[] = deriveKey();
            return decryptBytes(abyte1, abyte0);
        } else
        {
            return null;
        }
    }

    private byte[] deriveKey()
    {
        byte abyte0[] = keyText.getBytes();
        return HexDecoder.decodeHex(abyte0);
    }

    /**
     * getOutputSize sizes the buffer, and doFinal writes the final block from the offset
     * processBytes reached.
     */
    private byte[] encryptString(byte abyte0[], String s)
    {
        byte abyte1[] = s.getBytes();
        cipherEngine = new PaddedBufferedCipher(new CbcBlockCipher(createCipher()));
        cipherEngine.init(true, new KeyParameter(abyte0));
        byte abyte2[] = new byte[cipherEngine.getOutputSize(abyte1.length)];
        int outOff = cipherEngine.processBytes(abyte1, 0, abyte1.length, abyte2, 0);
        try
        {
            cipherEngine.doFinal(abyte2, outOff);
        }
        catch (CryptoException exception1)
        {
            s = exception1.toString();
        }
        return abyte2;
    }

    private byte[] encryptBytes(byte abyte0[], byte abyte1[])
    {
        cipherEngine = new PaddedBufferedCipher(new CbcBlockCipher(createCipher()));
        cipherEngine.init(true, new KeyParameter(abyte0));
        byte abyte2[] = new byte[cipherEngine.getOutputSize(abyte1.length)];
        int outOff = cipherEngine.processBytes(abyte1, 0, abyte1.length, abyte2, 0);
        try
        {
            cipherEngine.doFinal(abyte2, outOff);
        }
        catch (CryptoException exception)
        {
            String s1 = exception.toString();
        }
        return abyte2;
    }

    /**
     * The buffer is sized from the ciphertext length, so its unused tail stays zero; trim()
     * removes those zeros along with leading or trailing spaces and control characters.
     */
    private String decryptToString(byte abyte0[], byte abyte1[])
    {
        cipherEngine = new PaddedBufferedCipher(new CbcBlockCipher(createCipher()));
        cipherEngine.init(false, new KeyParameter(abyte0));
        byte abyte2[] = new byte[cipherEngine.getOutputSize(abyte1.length)];
        int outOff = cipherEngine.processBytes(abyte1, 0, abyte1.length, abyte2, 0);
        try
        {
            cipherEngine.doFinal(abyte2, outOff);
        }
        catch (CryptoException exception)
        {
            String s = exception.toString();
        }
        return (new String(abyte2)).trim();
    }

    /**
     * Adds doFinal's count to outOff and copies only that many bytes, leaving out the unused tail
     * of the buffer.
     */
    private byte[] decryptBytes(byte abyte0[], byte abyte1[])
    {
        cipherEngine = new PaddedBufferedCipher(new CbcBlockCipher(createCipher()));
        cipherEngine.init(false, new KeyParameter(abyte0));
        byte abyte2[] = new byte[cipherEngine.getOutputSize(abyte1.length)];
        int outOff = cipherEngine.processBytes(abyte1, 0, abyte1.length, abyte2, 0);
        try
        {
            outOff += cipherEngine.doFinal(abyte2, outOff);
        }
        catch (CryptoException exception)
        {
            String s = exception.toString();
        }
        byte abyte3[] = new byte[outOff];
        System.arraycopy(abyte2, 0, abyte3, 0, outOff);
        return abyte3;
    }


    /**
     * Fixed selector read by createCipher; 4 picks TwofishEngine.
     */
    private static int cipherId()
    {
        return 4;
    }

    /**
     * Builds a fresh engine per call: 0 DES, 1 DESede, 2 IDEA, 3 Rijndael, 4 Twofish, anything
     * else DES.
     */
    private static final BlockCipher createCipher()
    {
        BlockCipher obj = null;
        switch (cipherId())
        {
	        case 0:
	        	obj = new DESEngine();
	            break;
	
	        case 1:
	        	obj = new DESedeEngine();
	            break;
	        case 2:
	        	obj = new IDEAEngine();
	            break;
	        case 3:
	        	obj = new RijndaelEngine();
	            break;
	        case 4:
	        	obj = new TwofishEngine();
	            break;
	        default:
	        	obj = new DESEngine();
	        	break;
        }
        return obj;
    }

	
}
