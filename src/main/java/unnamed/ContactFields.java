package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

/**
 * Agent and contact fields of the current content, and the signature text built from them
 */
public interface ContactFields 
{
	public static final String[] agentFieldNames = {
		"AGENT_NAME",
		"AGENT_ADDRESS",
		"AGENT_EMAIL",
		"AGENT_FAX",
		"AGENT_PHONE",
		"AGENT_TYPE"
	};		

	public static final String[] primaryContactFieldNames = {
		"PRIMARY_CONTACT_ID",
		"PRIMARY_CONTACT_EMAIL",
		"PRIMARY_CONTACT_MOBILE",
		"PRIMARY_CONTACT_NAME",
		"PRIMARY_CONTACT_PHONE"
	};
	
	// The fields and their lookups sit in a class, made anew for each listing shown: interface fields
	// are constants, and MicroEmulator's class loader cannot call static interface methods.
	static final class Lookup {
	/**
	 * Read from the listing on screen (the current title) when the Lookup is made.
	 */
	ContentLoader contactData = loadContactData();
	
	/**
	 * loadContactData can return null, and these lookups then throw.
	 */
	public final String agentName = contactData.infoValue(agentFieldNames[0]); 
	/**
	 * loadAgentEmail reads contactData, so contactData must be initialised before this field.
	 */
	final String agentEmail = loadAgentEmail();
	final String agentFax = contactData.infoValue(agentFieldNames[3]); 
	final String agentPhone = contactData.infoValue(agentFieldNames[4]);
	
	final String primaryContactEmail = contactData.configValue(primaryContactFieldNames[1]);
	final String primaryContactMobile = contactData.configValue(primaryContactFieldNames[2]);
	final String primaryContactName = contactData.configValue(primaryContactFieldNames[3]);
	final String primaryContactPhone = contactData.configValue(primaryContactFieldNames[4]);	
	
	/**
	 * The secondary fields read the SECONDARY_CONTACT_ names, as the primary block reads the
	 * PRIMARY_CONTACT_ ones.
	 */
	final String secondaryContactEmail = contactData.configValue("SECONDARY_CONTACT_EMAIL");;
	final String secondaryContactMobile = contactData.configValue("SECONDARY_CONTACT_MOBILE");
	final String secondaryContactName = contactData.configValue("SECONDARY_CONTACT_NAME");
	final String secondaryContactPhone = contactData.configValue("SECONDARY_CONTACT_PHONE");		
	
	/**
	 * Null lookups are concatenated as the text "null".
	 */
	public final String signature = "\n" + " ^IMG^/images/allhomes/no_logo.png" + " " + "\n" +
	                                        " " + agentName + " " + "\n" +
						 					"P: " + agentPhone + " " + "\n" +
							 		        "F: " + agentFax + " " + "\n" +
						                    "E: " + agentEmail + " " + "\n\n" +
						                    " " + "^IMG^/images/allhomes/no_picture.png" + " " + "\n" +
						 					"^IMG^/images/allhomes/primary_contact_label.png" + " " + "Name: " + primaryContactName + " " + "\n" +
						 					"M: " + primaryContactMobile + " " + "\n" +
						 	 				"P: " + primaryContactPhone + " "+ "\n" +
						 	                "E: " + primaryContactEmail + " "+ "\n\n"  +     
						 	                "^IMG^/images/allhomes/secondary_contact_label.png" + " " + "Name: " + secondaryContactName + " " + "\n" +
						 					"M: " + secondaryContactMobile + " " + "\n" +
						 	 				"P: " + secondaryContactPhone + " "+ "\n" +
						 	                "E: " + secondaryContactEmail + " "+ "\n";		
		
	/**
	 * Looks up the content data stored under the current title.
	 */
	static ContentLoader loadContactData()
	{
		// This array is never used; the lookup relies only on the current title.
		String[] contactFieldNames = {
			"SECONDARY_CONTACT_ID",
			"SECONDARY_CONTACT_EMAIL",
			"SECONDARY_CONTACT_MOBILE",
			"SECONDARY_CONTACT_NAME",
			"SECONDARY_CONTACT_PHONE",		
		};	
		
		return (ContentLoader)ScrollmizPlayerMidlet.instance.scrollController.cache.get(ListCanvas.currentTitle);
	}	
	
	String loadAgentEmail()
	{
		// The first lookup is overwritten; the result is the value for AGENT_EMAIL, at index 2.
		String agentEmailAddress = contactData.infoValue(agentFieldNames[1]);
	    agentEmailAddress = contactData.infoValue(agentFieldNames[2]);
	    return agentEmailAddress;
	}	

}
}//end interface
