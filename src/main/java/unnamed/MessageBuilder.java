package unnamed;

import java.util.Date;

public final class MessageBuilder {
	
	/**
	 * Path used for creating and updating the message.
	 */
	private String[] messageKeys = {"MESSAGE", "GROUP", "", ""};
	
	/**
	 * Body update path
	 */
	private String[] bodyKeys = {"MESSAGE","GROUP",""};

	/**
	 * Store.
	 */
	private MessageTemplate store = null;
	
	/**
	 * Our document
	 */
	public TokenAdapter encoder = null;

	/**
	 * Constructor.
	 */
	public MessageBuilder() {
		store = new MessageTemplate();
		store.loadDefault();
		encoder = store.xmlDoc;	
	}
	
	/**
	 * Constructor.
	 */
	public MessageBuilder(String source) {
		store = new MessageTemplate();
		store.loadSource(source);
		encoder = store.xmlDoc;
	}
	
	/**
	 * Get document equivalent to a string text.
	 */
	public final String serialize() {
		return encoder.serialize();
	}
	
	/**
	 * Set a value into the xml document
	 */
	private void setMessageField(String first, String second, String value_) {
		messageKeys[2] = first;
		messageKeys[3] = second;
		encoder.putValues(messageKeys, value_);
	}
	
	public final String getField(String first, String second) {
		String s;
		messageKeys[2] = first;
		messageKeys[3] = second;
		s = encoder.getValues(messageKeys);
		return s;	
	}
	
	private void writeSection(String[] sectionPath, String[] name,
			                  String[] value_, String formTitle) {
		encoder.putValueLists(sectionPath, "f", name, value_, formTitle);
	}
	
	/*
	 * Create the header.
	 */
	public final void writeHeader(String appName, String rel, String id, String stat) {
		setMessageField("HEADER", "APP", appName);
		setMessageField("HEADER", "REL", rel);
		setMessageField("HEADER", "CID", id);
		setMessageField("HEADER", "CMD", stat);
		Date d = new Date();
		// This is milliseconds since the epoch, not seconds, and it is stored as a decimal string.
		long secsSinceEpoch = d.getTime();
		String friendlyTimestamp = secsSinceEpoch + "";
		setMessageField("HEADER", "TIMESTAMP", friendlyTimestamp);
	}
	
	public final void writeBody(String appName, String rel) {
		String[] dataArray = {"n"};
		bodyKeys[2] = "BODY";

		String[] name = dataArray;
		String[] values = {appName};
		writeSection(bodyKeys, name, values, rel);
	}

}
