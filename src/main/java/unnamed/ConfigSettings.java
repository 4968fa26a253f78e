/*
 * Keeps the application settings as a five-level XML tree (collections, collection, group, object,
 * field) held in a static source string and parsed on demand. open builds the tag schema once,
 * parses the current source through a fresh TokenAdapterFactory and keeps the result in xmlDoc.
 * getValue and setValue then address one field by group, object and field name beneath the fixed
 * COLLECTION element, and getPath builds addresses from the CONFIG/PATHS entries. open must run
 * before any lookup, since xmlDoc starts null. The source string is shared by every instance,
 * while each instance holds its own parsed document.
 */
package unnamed;

public final class ConfigSettings
{
	/**
	 * Reusable lookup path: entry 0 stays "COLLECTION", and getValue and setValue overwrite
	 * entries 1 to 3 on each call before handing the array to xmlDoc, so every lookup is exactly
	 * four levels deep.
	 */
	private String[] values = {"COLLECTION", "", "", ""};
	/**
	 * Tag names from the outermost element inward; createCollections registers them in this order, and
	 * the built-in XML uses exactly these five levels.
	 */
	static public final String[] tagNames = {"collections", "collection", "group", "object", "f"};
	/**
	 * Only the "n" attribute is registered for every level, so elements are told apart by that
	 * attribute alone.
	 */
	static public final String[] attrNames = {"n"};

	/**
	 * Built lazily by createCollections and kept across open calls, so the tag layout is registered once
	 * per instance.
	 */
	public TagSchema rootCollection = null;
	/**
	 * Replaced by a new factory on every open call.
	 */
	public TokenAdapterFactory builder = null;
	/**
	 * Parsed form of xmlSource that all reads and writes go through; it stays null until open has
	 * run.
	 */
	public TokenAdapter xmlDoc = null;

		/**
		 * Static, so one source serves every instance; setSource and reload replace it for all of
		 * them, but each instance sees the change only after its own next open.
		 */
		private static String xmlSource = "<?xml version='1.0'?><collections>\n"+
		"<collection n='COLLECTION'>\n"+
		"<group n='USER'>\n"+
		"<object n='MAIN'>\n"+
		"<f n='PHONE'></f>\n"+
		"<f n='ID'></f>\n"+
		"<f n='EMAIL'></f>\n"+
		"<f n='EMAIL_UID'></f>\n"+
		"<f n='EMAIL_YML'></f>\n"+
		"<f n='PASSWORD'></f>\n"+
		"<f n='NICK_NAME'>SCROLLMIZ</f>\n"+
		"<f n='TIMESTAMP'></f>\n"+
		"<f n='STATUS'>TRIAL</f>\n"+
		"<f n='EXPIRY_DAYS'>45</f>\n"+
		"<f n='REGISTERED_DATE'></f>\n"+
		"<f n='EXPIRY_DATE'></f>\n"+
		"</object>\n"+
		"<object n='CONTROL'>\n"+
		"<f n='TS'>N</f>\n"+
		"<f n='DL'>N</f>\n"+
		"<f n='ENABLE_TOUCH_SCREEN'>2</f>\n"+
		"<f n='DISPLAY_LOGO'>1</f>\n"+
		"<f n='EMAIL_MAX_NUMBER'>1</f>\n"+
		"<f n='EMAIL_DATA_COMPRESSION'>N</f>\n"+
		"<f n='EMAIL_DATA_ENCRYPTION'>N</f>\n"+
		"<f n='RSS_DATA_COMPRESSION'>N</f>\n"+
		"<f n='DEFAULT_DOC_NAME'>none.rss</f>\n"+
		"<f n='DEFAULT_ENCODE'>UTF-8</f>\n"+
		"<f n='DEFAULT_SPEED'>2</f>\n"+
		"<f n='DEFAULT_FONT_SIZE'>2</f>\n"+
		"<f n='DEFAULT_LINES_CNT'>30</f>\n"+
		"<f n='DEFAULT_LINE_MODE'>L2R</f>\n"+
		"<f n='S_CACHE'>M</f>\n"+
		"<f n='DEFAULT_FUNCTION'>PLAYER</f>\n"+
		"<f n='E_LD'>1</f>\n"+
		"<f n='VU'>T</f>\n"+
		"<f n='HVU'>R</f>\n"+
		"<f n='F_AT'>P</f>\n"+
		"<f n='A_AT'>P</f>\n"+
		"<f n='E_MODE'>P</f>\n"+
		"<f n='F_IF'>Y</f>\n"+
		"<f n='A_IF'>Y</f>\n"+
		"<f n='E_AF'>Y</f>\n"+
		"<f n='E_IF'>Y</f>\n"+
		"<f n='E_IQ'>50</f>\n"+
		"<f n='L_IQ'>10</f>\n"+
		"<f n='I_IQ'>50</f>\n"+
		"<f n='S_SDY'>1</f>\n"+
		"<f n='S_MDY'>1</f>\n"+
		"<f n='S_LDY'>2</f>\n"+
		"<f n='S_DF'>5</f>\n"+
		"<f n='S_SSF'>100</f>\n"+
		"<f n='S_MSF'>60</f>\n"+
		"<f n='S_FSF'>60</f>\n"+
		"<f n='V_F'>N</f>\n"+
		"<f n='R_F'>N</f>\n"+
		"<f n='P_F'>Y</f>\n"+
		"<f n='FB_F'>N</f>\n"+
		"<f n='V_OR_I'>V</f>\n"+
		"<f n='PI_T'>jpeg</f>\n"+
		"<f n='PR_YN'>Y</f>\n"+
		"<f n='PR_W'>320</f>\n"+
		"<f n='PR_H'>240</f>\n"+
		"<f n='IMG_C'>5</f>\n"+
		"<f n='UF1'>N</f>\n"+
		"<f n='UF2'>N</f>\n"+
		"<f n='UF3'>N</f>\n"+
		"<f n='UF4'>N</f>\n"+
		"<f n='UF5'>N</f>\n"+
		"</object>\n"+
		"<object n='CONNECTION'>\n"+
		"<f n='DEFAULT_COMMS_TYPE'>WAP</f>\n"+
		"<f n='DEFAULT_BT_DEVICE_NAME'>NONE</f>\n"+
		"<f n='C_CT'>120</f>\n"+
		"<f n='C_SLT'>28</f>\n"+
		"<f n='C_PWT'>12</f>\n"+
		"</object>\n"+
		"<object n='MENU'>\n"+
		"<f n='BGC'>5</f>\n"+
		"<f n='COLS'>2</f>\n"+
		"<f n='ROWS'>2</f>\n"+
		"</object>\n"+
		"</group>\n"+
		"<group n='SEARCH'>\n"+
		"<object n='GOOGLE'>\n"+
		"<f n='NAME'>Google Search</f>\n"+
		"<f n='URL'>http://google.com.au/</f>\n"+
		"<f n='L_URL'>search/</f>\n"+
		"<f n='DISPLAY_LINE_MODE'>0</f>\n"+
		"<f n='ENCODE'>UTF-8</f>\n"+
		"<f n='STYLE_NO'>99</f>\n"+
		"<f n='PARSER_MODE'>0</f>\n"+
		"<f n='ORDER'>1</f>\n"+
		"</object>\n"+
		"</group>\n"+
		"<group n='CONFIG'>\n"+
		"<object n='INFO'>\n"+
		"<f n='APP'>ScrollMiz</f>\n"+
		"<f n='REL'>TRIAL</f>\n"+
		"<f n='VER'>2.1.2</f>\n"+
		"<f n='OS'>S60</f>\n"+
		"</object>\n"+
		"<object n='PATHS'>\n"+
		"<f n='I_A'>P</f>\n"+
		"<f n='I_URL'>content/</f>\n"+
		"<f n='P_W_A'>D</f>\n"+
		"<f n='P_W_URL'>production/content/</f>\n"+
		"<f n='P_S_A'>D</f>\n"+
		"<f n='P_S_URL'>servlet/com.tormevan.scrollmizserver.sms.servlet.ScrollmizServlet</f>\n"+
		"<f n='P_E_A'>D</f>\n"+
		"<f n='P_E_URL'>servlet/com.tormevan.scrollmizserver.sms.servlet.ScrollmizServlet</f>\n"+
		"<f n='P_PATH'>http://www.portal.example/</f>\n"+
		"<f n='S_PATH'>http://203.0.113.10:8080/ScrollmizServer2/</f>\n"+
		"<f n='D_PATH'>http://dev.portal.example/ScrollmizServer/</f>\n"+
		"<f n='L_PATH'>http://localhost:8080/ScrollmizServer/</f>\n"+
		"<f n='PATH1'></f>\n"+
		"<f n='PATH2'></f>\n"+
		"<f n='PATH3'></f>\n"+
		"<f n='PATH4'></f>\n"+
		"</object>\n"+
		"<object n='P_PATHS'>\n"+
		"<f n='KEY'>PHOTO</f>\n"+
		"<f n='TARGET'>S</f>\n"+
		"<f n='S'>PHOTO</f>\n"+
		"<f n='P'>c:/nokia/images</f>\n"+
		"</object>\n"+
		"<object n='CONFIG'>\n"+
		"<f n='E_S'>N</f>\n"+
		"<f n='DATE'></f>\n"+
		"<f n='UPDATE_MODE'>1</f>\n"+
		"<f n='UPDATE_TIMESTAMP'></f>\n"+
		"<f n='INSTALL_TIMESTAMP'></f>\n"+
		"<f n='CF1'></f>\n"+
		"<f n='CF2'></f>\n"+
		"<f n='CF3'></f>\n"+
		"<f n='CF4'></f>\n"+
		"</object>\n"+
		"</group>\n"+
		"</collection>\n"+
		"</collections>\n";

	public ConfigSettings()
	{
	}

	/**
	 * Reassigns the static source to the built-in text and returns that same text, which discards
	 * anything set earlier through setSource.
	 */
	private static String loadXml()
	{
		xmlSource = "<?xml version='1.0'?><collections>\n"+
		"<collection n='COLLECTION'>\n"+
		"<group n='USER'>\n"+
		"<object n='MAIN'>\n"+
		"<f n='PHONE'></f>\n"+
		"<f n='ID'></f>\n"+
		"<f n='EMAIL'></f>\n"+
		"<f n='EMAIL_UID'></f>\n"+
		"<f n='EMAIL_YML'></f>\n"+
		"<f n='PASSWORD'></f>\n"+
		"<f n='NICK_NAME'>SCROLLMIZ</f>\n"+
		"<f n='TIMESTAMP'></f>\n"+
		"<f n='STATUS'>TRIAL</f>\n"+
		"<f n='EXPIRY_DAYS'>45</f>\n"+
		"<f n='REGISTERED_DATE'></f>\n"+
		"<f n='EXPIRY_DATE'></f>\n"+
		"</object>\n"+
		"<object n='CONTROL'>\n"+
		"<f n='TS'>N</f>\n"+
		"<f n='DL'>N</f>\n"+
		"<f n='ENABLE_TOUCH_SCREEN'>2</f>\n"+
		"<f n='DISPLAY_LOGO'>1</f>\n"+
		"<f n='EMAIL_MAX_NUMBER'>1</f>\n"+
		"<f n='EMAIL_DATA_COMPRESSION'>N</f>\n"+
		"<f n='EMAIL_DATA_ENCRYPTION'>N</f>\n"+
		"<f n='RSS_DATA_COMPRESSION'>N</f>\n"+
		"<f n='DEFAULT_DOC_NAME'>none.rss</f>\n"+
		"<f n='DEFAULT_ENCODE'>UTF-8</f>\n"+
		"<f n='DEFAULT_SPEED'>2</f>\n"+
		"<f n='DEFAULT_FONT_SIZE'>2</f>\n"+
		"<f n='DEFAULT_LINES_CNT'>30</f>\n"+
		"<f n='DEFAULT_LINE_MODE'>L2R</f>\n"+
		"<f n='S_CACHE'>M</f>\n"+
		"<f n='DEFAULT_FUNCTION'>PLAYER</f>\n"+
		"<f n='E_LD'>1</f>\n"+
		"<f n='VU'>T</f>\n"+
		"<f n='HVU'>R</f>\n"+
		"<f n='F_AT'>P</f>\n"+
		"<f n='A_AT'>P</f>\n"+
		"<f n='E_MODE'>P</f>\n"+
		"<f n='F_IF'>Y</f>\n"+
		"<f n='A_IF'>Y</f>\n"+
		"<f n='E_AF'>Y</f>\n"+
		"<f n='E_IF'>Y</f>\n"+
		"<f n='E_IQ'>50</f>\n"+
		"<f n='L_IQ'>10</f>\n"+
		"<f n='I_IQ'>50</f>\n"+
		"<f n='S_SDY'>1</f>\n"+
		"<f n='S_MDY'>1</f>\n"+
		"<f n='S_LDY'>2</f>\n"+
		"<f n='S_DF'>5</f>\n"+
		"<f n='S_SSF'>100</f>\n"+
		"<f n='S_MSF'>60</f>\n"+
		"<f n='S_FSF'>60</f>\n"+
		"<f n='V_F'>N</f>\n"+
		"<f n='R_F'>N</f>\n"+
		"<f n='P_F'>Y</f>\n"+
		"<f n='FB_F'>N</f>\n"+
		"<f n='V_OR_I'>V</f>\n"+
		"<f n='PI_T'>jpeg</f>\n"+
		"<f n='PR_YN'>Y</f>\n"+
		"<f n='PR_W'>320</f>\n"+
		"<f n='PR_H'>240</f>\n"+
		"<f n='IMG_C'>5</f>\n"+
		"<f n='UF1'>N</f>\n"+
		"<f n='UF2'>N</f>\n"+
		"<f n='UF3'>N</f>\n"+
		"<f n='UF4'>N</f>\n"+
		"<f n='UF5'>N</f>\n"+
		"</object>\n"+
		"<object n='CONNECTION'>\n"+
		"<f n='DEFAULT_COMMS_TYPE'>WAP</f>\n"+
		"<f n='DEFAULT_BT_DEVICE_NAME'>NONE</f>\n"+
		"<f n='C_CT'>120</f>\n"+
		"<f n='C_SLT'>28</f>\n"+
		"<f n='C_PWT'>12</f>\n"+
		"</object>\n"+
		"<object n='MENU'>\n"+
		"<f n='BGC'>5</f>\n"+
		"<f n='COLS'>2</f>\n"+
		"<f n='ROWS'>2</f>\n"+
		"</object>\n"+
		"</group>\n"+
		"<group n='SEARCH'>\n"+
		"<object n='GOOGLE'>\n"+
		"<f n='NAME'>Google Search</f>\n"+
		"<f n='URL'>http://google.com.au/</f>\n"+
		"<f n='L_URL'>search/</f>\n"+
		"<f n='DISPLAY_LINE_MODE'>0</f>\n"+
		"<f n='ENCODE'>UTF-8</f>\n"+
		"<f n='STYLE_NO'>99</f>\n"+
		"<f n='PARSER_MODE'>0</f>\n"+
		"<f n='ORDER'>1</f>\n"+
		"</object>\n"+
		"</group>\n"+
		"<group n='CONFIG'>\n"+
		"<object n='INFO'>\n"+
		"<f n='APP'>ScrollMiz</f>\n"+
		"<f n='REL'>TRIAL</f>\n"+
		"<f n='VER'>2.1.2</f>\n"+
		"<f n='OS'>S60</f>\n"+
		"</object>\n"+
		"<object n='PATHS'>\n"+
		"<f n='I_A'>P</f>\n"+
		"<f n='I_URL'>content/</f>\n"+
		"<f n='P_W_A'>D</f>\n"+
		"<f n='P_W_URL'>production/content/</f>\n"+
		"<f n='P_S_A'>D</f>\n"+
		"<f n='P_S_URL'>servlet/com.tormevan.scrollmizserver.sms.servlet.ScrollmizServlet</f>\n"+
		"<f n='P_E_A'>D</f>\n"+
		"<f n='P_E_URL'>servlet/com.tormevan.scrollmizserver.sms.servlet.ScrollmizServlet</f>\n"+
		"<f n='P_PATH'>http://www.portal.example/</f>\n"+
		"<f n='S_PATH'>http://203.0.113.10:8080/ScrollmizServer2/</f>\n"+
		"<f n='D_PATH'>http://dev.portal.example/ScrollmizServer/</f>\n"+
		"<f n='L_PATH'>http://localhost:8080/ScrollmizServer/</f>\n"+
		"<f n='PATH1'></f>\n"+
		"<f n='PATH2'></f>\n"+
		"<f n='PATH3'></f>\n"+
		"<f n='PATH4'></f>\n"+
		"</object>\n"+
		"<object n='P_PATHS'>\n"+
		"<f n='KEY'>PHOTO</f>\n"+
		"<f n='TARGET'>S</f>\n"+
		"<f n='S'>PHOTO</f>\n"+
		"<f n='P'>c:/nokia/images</f>\n"+
		"</object>\n"+
		"<object n='CONFIG'>\n"+
		"<f n='E_S'>N</f>\n"+
		"<f n='DATE'></f>\n"+
		"<f n='UPDATE_MODE'>1</f>\n"+
		"<f n='UPDATE_TIMESTAMP'></f>\n"+
		"<f n='INSTALL_TIMESTAMP'></f>\n"+
		"<f n='CF1'></f>\n"+
		"<f n='CF2'></f>\n"+
		"<f n='CF3'></f>\n"+
		"<f n='CF4'></f>\n"+
		"</object>\n"+
		"</group>\n"+
		"</collection>\n"+
		"</collections>\n";
		return xmlSource;
	}

	/**
	 * Picks the base address by type, compared case-insensitively, and appends fileName to it. For
	 * example, type "s" with fileName "a.xml" returns the S_PATH value followed by "a.xml". Any
	 * type other than P, S or D, such as "x", falls through to L_PATH. A null type throws a
	 * NullPointerException from toUpperCase.
	 */
	public final String getPath(String fileName, String type)
	{
		String p = null;

		if (type.toUpperCase().equals("P"))
		{
			p =  getValue("CONFIG", "PATHS", "P_PATH");
		}
		else
		if (type.toUpperCase().equals("S"))
		{
			p =  getValue("CONFIG", "PATHS", "S_PATH");
		}
		else
		if (type.toUpperCase().equals("D"))
		{
			p =  getValue("CONFIG", "PATHS", "D_PATH");
		}
		else
		{
			p =  getValue("CONFIG", "PATHS", "L_PATH");
		}
		return p.concat(fileName);
	}

	/**
	 * Resets only the shared string; xmlDoc objects that are already parsed keep their old content
	 * until open is called again.
	 */
	public static void reload()
	{
		xmlSource = loadXml();
	}

	/**
	 * The null check keeps repeated open calls from registering the levels twice. The root is
	 * named by tagNames[0], and the next four levels are added in nesting order, with only the
	 * innermost field level passed true.
	 */
	private void createCollections()
	{
		if (rootCollection == null)
		{
			rootCollection = new TagSchema(tagNames[0]);
			rootCollection.addItem(tagNames[1], attrNames, false);
			rootCollection.addItem(tagNames[2], attrNames, false);
			rootCollection.addItem(tagNames[3], attrNames, false);
			rootCollection.addItem(tagNames[4], attrNames, true);
		}
	}

	/**
	 * Must run before getValue or setValue. It parses whatever xmlSource holds at this moment, so
	 * calling it again rebuilds xmlDoc from the shared source.
	 */
	public final void open()
	{
		builder = new TokenAdapterFactory();
		createCollections();
		// The schema from createCollections must exist before this call, which is why the order of
		// the two lines above matters.
		xmlDoc = builder.createAdapter(rootCollection, xmlSource);
	}

	/**
	 * Changes the source for every instance but reparses only this one.
	 */
	public final void setSource(String source)
	{
		xmlSource = source;
		open();
	}

	/**
	 * Returns whatever xmlDoc.getValues finds for the four-level path. For example,
	 * getValue("CONFIG", "PATHS", "P_PATH") looks up {"COLLECTION", "CONFIG", "PATHS", "P_PATH"}.
	 */
	public final String getValue(String group, String object, String field)
	{
		values[1] = group;
		values[2] = object;
		values[3] = field;
		return xmlDoc.getValues(values);
	}

	/**
	 * Writes data into this instance's parsed document at the same four-level path that getValue
	 * uses.
	 */
	public final void setValue(String group, String object, String field, String data)
	{
		values[1] = group;
		values[2] = object;
		values[3] = field;
		xmlDoc.putValues(values, data);
	}

	/** ConfigDocument's names for getValue and setValue, used by SettingsForm. */
	public final String queryValue(String group, String object, String field) { return getValue(group, object, field); }
	public final void updateValue(String group, String object, String field, String data) { setValue(group, object, field, data); }
}
