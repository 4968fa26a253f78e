package unnamed;

public final class ArgumentBundle
{
    /**
     * Keeps none of its arguments.
     */
    public ArgumentBundle(final String command, final String[] arguments, final boolean useName) {
        super();
    }
}
