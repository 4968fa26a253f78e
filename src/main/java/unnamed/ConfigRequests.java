/*
 * Builds a serialized request message. The header comes from the APP, REL and CID entries of the
 * CONFIG/INFO configuration, and the body holds one entry per field name and value pair. The two
 * public overloads differ only in which class's static getConfig supplies the header values.
 */
package unnamed;

public final class ConfigRequests 
{	
	public static String buildRequest(ConfigScreen configScreen, String messageID, String[] fieldNames, String[] fieldValues)
	{
		String configRequestString = ConfigScreen.getConfig("CONFIG", "INFO", "APP");
	    String configReleaseVersion = ConfigScreen.getConfig("CONFIG", "INFO", "REL");       
	    String configUUID = ConfigScreen.getConfig("CONFIG", "INFO", "CID");
	    
	    return build(configRequestString, configReleaseVersion, configUUID, messageID, fieldNames, fieldValues);
	}
	
	public static String buildRequest(FeedsForm feedsForm, String messageID, String[] fieldNames, String[] fieldValues)
	{
		String configRequestString = FeedsForm.getConfig("CONFIG", "INFO", "APP");
	    String configReleaseVersion = FeedsForm.getConfig("CONFIG", "INFO", "REL");       
	    String configUUID = FeedsForm.getConfig("CONFIG", "INFO", "CID");
	    
	    return build(configRequestString, configReleaseVersion, configUUID, messageID, fieldNames, fieldValues);
	}

	/**
	 * The header is always written before any body entry, and serialize returns the whole message.
	 */
	private static String build(String configRequestString, String configReleaseVersion, String configUUID, String messageID, String[] fieldNames, String[] fieldValues)
	{
		MessageBuilder messageBuilder = new MessageBuilder();

		messageBuilder.writeHeader(configRequestString, configReleaseVersion, configUUID, messageID);  
	    
	    // Pairs are written in array order, so names {A, B} put A's entry before B's. fieldValues
	    // must be at least as long as fieldNames: a shorter array throws
	    // ArrayIndexOutOfBoundsException, and extra values are ignored.
	    for(int headerNameIndex = 0; headerNameIndex < fieldNames.length; headerNameIndex++)
	    {
	    	messageBuilder.writeBody(fieldNames[headerNameIndex], fieldValues[headerNameIndex]);
	    }
	     
	    return messageBuilder.serialize();
	}	
}//end class
