/*
 * Holds one path segment as a string, plus a flags value that the public constructor sets to zero.
 */
package unnamed;

public final class TokenParam
{
    public String value;
    public int flags;

    private TokenParam(String aValue, int someFlags)
    {
        value = aValue;
        flags = someFlags;
    }

    public TokenParam(String aValue)
    {
    	this(aValue, 0);
    }
}
