package unnamed;

public final class TokenAdapter extends XmlDocument3
{

    public TokenAdapter(ChoiceList choiceList, String source)
    {
    	// choiceList is accepted but not used.
    	super(source);
    }

    
    
    public final void putValues(String[] values, String tagValue)
    {
        TokenParam token[];
        // Each path string is wrapped as a TokenParam with flags 0 before the document is walked.
        int i = (token = new TokenParam[values.length]).length;
        for(int it = 0; it < i; it++)
        	token[it] = new TokenParam(values[it]);

        // putValues removes the node the path points to. It does not store values.
        XmlDocument3.deleteNode(root, token, tagValue);
    }

    public final String getValues(String[] values)
    {
        TokenParam token[];
        int i = (token = new TokenParam[values.length]).length;
        for(int it = 0; it < i; it++)
            token[it] = new TokenParam(values[it]);
        
        String value = XmlDocument3.getValue(root, token);
        
        return value;
    }
    
    public final boolean putValuePair(String[] tokens, String tagName, String tagValue)
    {       
        TokenParam token[];
        int i = (token = new TokenParam[tokens.length]).length;
        for(int it = 0; it < i; it++)
            token[it] = new TokenParam(tokens[it]);

        return XmlDocument3.setValue(root, token, tagName, tagValue);
    }
    
	public final boolean putValueLists(String[] tokens, String parent,
			String[] tagNames, String[] tagValues, String tagName) {
		TokenParam token[];
        int i = (token = new TokenParam[tokens.length]).length;
        for(int it = 0; it < i; it++)
            token[it] = new TokenParam(tokens[it]);

        return XmlDocument3.addChildWithAttributes(root, token, parent, tagNames, tagValues, tagName);
	}

    
}
