/*
 * Wraps a parsed XML document and lets callers use plain string arrays as paths. Each method turns
 * the strings into TokenParam objects with zero flags and passes them, with the root node, to the
 * matching static helper in ParsedXmlDocument.
 */
package unnamed;

public final class TokenAdapter extends ParsedXmlDocument
{

    public TokenAdapter(TagSchema schema, String source)
    {
    	// schema is accepted but not used.
    	super(source);
    }

    
    
    public final void putValues(String[] values, String tagValue)
    {
        TokenParam[] token = new TokenParam[values.length];
        for(int it = 0; it < token.length; it++)
        	token[it] = new TokenParam(values[it]);

        // The node the path points to loses its children and gets tagValue as its text.
        ParsedXmlDocument.setValue(root, token, tagValue);
    }

    public final String getValues(String[] values)
    {
        TokenParam[] token = new TokenParam[values.length];
        for(int it = 0; it < token.length; it++)
            token[it] = new TokenParam(values[it]);
        
        return ParsedXmlDocument.getValue(root, token);
    }
    
    public final boolean removeMatchingChild(String[] tokens, String tagName, String tagValue)
    {       
        TokenParam[] token = new TokenParam[tokens.length];
        for(int it = 0; it < token.length; it++)
            token[it] = new TokenParam(tokens[it]);

        return ParsedXmlDocument.removeMatching(root, token, tagName, tagValue);
    }
    
	/**
	 * Adds a child to the node the path selects and returns whether the helper reports success.
	 */
	public final boolean putValueLists(String[] tokens, String parent,
			String[] tagNames, String[] tagValues, String tagName) {
		TokenParam[] token = new TokenParam[tokens.length];
        for(int it = 0; it < token.length; it++)
            token[it] = new TokenParam(tokens[it]);

        return ParsedXmlDocument.addChildWithAttributes(root, token, parent, tagNames, tagValues, tagName);
	}

    
}
