package unnamed;

/**
 * A player-specific AppException, so callers can catch player failures apart from other
 * application errors.
 */
public final class PlayerException extends AppException {
    public PlayerException() { }

    public PlayerException(String s) { super(s); }
}
