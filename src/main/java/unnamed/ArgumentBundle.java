/*
 * Carries no state: the constructor ignores its tag name, attribute names and leaf flag.
 */
package unnamed;

public final class ArgumentBundle
{
    public ArgumentBundle(final String tagName, final String[] attributeNames, final boolean isLeaf) {
        super();
    }
}
