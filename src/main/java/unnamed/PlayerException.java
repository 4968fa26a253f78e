package unnamed;

import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * Thrown when a pad block does not check out ("pad block corrupted").
 */
public final class PlayerException extends InvalidCipherTextException {
    public PlayerException() { }

    public PlayerException(String s) { super(s); }
}
