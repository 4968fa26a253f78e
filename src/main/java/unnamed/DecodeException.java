package unnamed;

import java.io.IOException;

/**
 * The exception class which is designed to piggy-back upon the Java standard
 * I/O exception, and store the error string.
 */
public final class DecodeException extends IOException {
    public DecodeException() {
    }

    public DecodeException(String str) {
        super(str);
    }
}
