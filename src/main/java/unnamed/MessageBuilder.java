package unnamed;

import java.util.Date;

/**
 * Builds a message in a TokenAdapter document loaded from a MessageTemplate, either from the
 * default or from given source text. Fields are addressed by a path of MESSAGE, GROUP and two more
 * keys, and serialize() returns the document as text.
 */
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
	public TokenAdapter document = null;

	/**
	 * Constructor.
	 */
	public MessageBuilder() {
		store = new MessageTemplate();
		store.loadDefault();
		document = store.xmlDoc;	
	}
	
	/**
	 * Constructor.
	 */
	public MessageBuilder(String source) {
		store = new MessageTemplate();
		store.loadSource(source);
		document = store.xmlDoc;
	}
	
	/**
	 * Get document equivalent to a string text.
	 */
	public final String serialize() {
		return document.serialize();
	}
	
	/**
	 * Set a value into the xml document
	 */
	private void setMessageField(String first, String second, String value_) {
		// Slots 2 and 3 of the shared path are overwritten on each call, so the array keeps the
		// last path used.
		messageKeys[2] = first;
		messageKeys[3] = second;
		document.putValues(messageKeys, value_);
	}
	
	public final String getField(String first, String second) {
		messageKeys[2] = first;
		messageKeys[3] = second;
		return document.getValues(messageKeys);
	}
	
	private void writeSection(String[] sectionPath, String[] name,
			                  String[] value_, String formTitle) {
		document.putValueLists(sectionPath, "f", name, value_, formTitle);
	}
	
	/*
	 * Create the header.
	 */
	public final void writeHeader(String appName, String rel, String id, String stat) {
		setMessageField("HEADER", "APP", appName);
		setMessageField("HEADER", "REL", rel);
		setMessageField("HEADER", "CID", id);
		setMessageField("HEADER", "CMD", stat);
		// The timestamp is the number of milliseconds since the epoch, written as a decimal
		// string.
		Date d = new Date();
		long millis = d.getTime();
		String friendlyTimestamp = millis + "";
		setMessageField("HEADER", "TIMESTAMP", friendlyTimestamp);
	}
	
	/**
	 * Writes under the path MESSAGE/GROUP/BODY, with one name "n" whose value list holds the
	 * field, and passes value as the form title argument.
	 */
	public final void writeBody(String field, String value) {
		String[] name = {"n"};
		bodyKeys[2] = "BODY";

		String[] values = {field};
		writeSection(bodyKeys, name, values, value);
	}

}
