/*
 * Holds a built-in settings document as XML text and parses it into a table of values. The text
 * lists groups of named objects, and each object's f elements carry the field values: a user
 * record, app info, feed limits and ten feed entries. initStore builds a tag schema for the five
 * element names and hands it, with the XML, to TokenAdapterFactory, keeping the resulting
 * TokenAdapter. queryValue and updateValue then address one field by the path collection, group,
 * object, field. initStore must run before any query, since table starts null.
 */
package unnamed;

/**
 * queryArgs is one reusable path array per instance: slot 0 is fixed to the collection name and
 * each call overwrites slots 1 to 3. xmlData is static, so every instance shares one document
 * text, and the static initializer fills it when the class loads.
 */
public final class ConfigDocument { private String[] queryArgs = {"COLLECTION", "", "", ""}; public static final String[] tagNames = {"collections", "collection", "group", "object", "f"}; public static final String[] attrNames = {"n"}; public TagSchema rootCollection = null; public TokenAdapterFactory builder = null; public TokenAdapter table = null; public static String xmlData = loadXmlDocument();

/**
 * Assigns the static field as well as returning it, so calling it alone also resets the shared
 * text.
 */
private static String loadXmlDocument()
{
	// Each feed object uses the same field names (NAME, URL, ENCODE, LINE_MODE, DISPLAY_INDEX and
	// so on), and FEEDS_CNT holds 10, matching the feed objects numbered 1 to 10.
	xmlData = "<?xml version='1.0'?><collections>\n" + "<collection n='COLLECTION'>\n" + "<group n='USER'>\n" + "<object n='MAIN'>\n" + "<f n='PHONE'></f>\n" + "<f n='ID'></f>\n" + "<f n='PASSWORD'></f>\n" + "<f n='TIMESTAMP'></f>\n" + "</object>\n" + "</group>\n" + "<group n='CONFIG'>\n" + "<object n='INFO'>\n" + "<f n='APP'>ScrollMiz</f>\n" + "<f n='REL'>TRIAL</f>\n" + "<f n='VER'>01.09.08</f>\n" + "<f n='OS'>S60</f>\n" + "</object>\n" + "<object n='CONFIG'>\n" + "<f n='MAX_FEEDS_CNT'>10</f>\n" + "<f n='FEEDS_CNT'>10</f>\n" + "</object>\n" + "</group>\n" + "<group n='FEEDS'>\n" + "<object n='1'>\n" + "<f n='NAME'>BBC World News</f>\n" + "<f n='CATEGORY'>News</f>\n" + "<f n='SOURCE'>World</f>\n" + "<f n='GROUP_ID'>0</f>\n" + "<f n='URL'>http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/world/rss.xml</f>\n" + "<f n='L_URL'>feeds/rss_bbc_news.xml</f>\n" + "<f n='ENCODE'>UTF8</f>\n" + "<f n='LINE_MODE'>L2R</f>\n" + "<f n='STYLE'>99</f>\n" + "<f n='STATUS'>Approved</f>\n" + "<f n='DISPLAY_INDEX'>1</f>\n" + "<f n='TIMESTAMP'></f>\n" + "</object>\n" + "<object n='2'>\n" + "<f n='NAME'>BBC Sport News</f>\n" + "<f n='CATEGORY'>Sport</f>\n" + "<f n='SOURCE'>World</f>\n" + "<f n='GROUP_ID'>0</f>\n" + "<f n='URL'>http://newsrss.bbc.co.uk/rss/sportonline_uk_edition/front_page/rss.xml</f>\n" + "<f n='L_URL'>feeds/rss_bbc_news.xml</f>\n" + "<f n='ENCODE'>UTF8</f>\n" + "<f n='LINE_MODE'>L2R</f>\n" + "<f n='STYLE'>99</f>\n" + "<f n='STATUS'>Approved</f>\n" + "<f n='DISPLAY_INDEX'>2</f>\n" + "<f n='TIMESTAMP'></f>\n" + "</object>\n" + "<object n='3'>\n" + "<f n='NAME'>BBC Business News</f>\n" + "<f n='CATEGORY'>Business</f>\n" + "<f n='SOURCE'>World</f>\n" + "<f n='GROUP_ID'>0</f>\n" + "<f n='URL'>http://newsrss.bbc.co.uk/rss/newsonline_world_edition/business/rss.xml</f>\n" + "<f n='L_URL'>feeds/rss_bbc_news.xml</f>\n" + "<f n='ENCODE'>UTF8</f>\n" + "<f n='LINE_MODE'>L2R</f>\n" + "<f n='STYLE'>99</f>\n" + "<f n='STATUS'>Approved</f>\n" + "<f n='DISPLAY_INDEX'>3</f>\n" + "<f n='TIMESTAMP'></f>\n" + "</object>\n" + "<object n='4'>\n" + "<f n='NAME'>CNN Top Stories</f>\n" + "<f n='CATEGORY'>News</f>\n" + "<f n='SOURCE'>World</f>\n" + "<f n='GROUP_ID'>0</f>\n" + "<f n='URL'>http://rss.cnn.com/rss/edition.rss</f>\n" + "<f n='L_URL'>feeds/rss_bbc_news.xml</f>\n" + "<f n='ENCODE'>UTF8</f>\n" + "<f n='LINE_MODE'>L2R</f>\n" + "<f n='STYLE'>99</f>\n" + "<f n='STATUS'>Approved</f>\n" + "<f n='DISPLAY_INDEX'>4</f>\n" + "<f n='TIMESTAMP'></f>\n" + "</object>\n" + "<object n='5'>\n" + "<f n='NAME'>The Australian News</f>\n" + "<f n='CATEGORY'>News</f>\n" + "<f n='SOURCE'>World</f>\n" + "<f n='GROUP_ID'>0</f>\n" + "<f n='URL'>http://feeds.news.com.au/public/rss/2.0/aus_news_807.xml</f>\n" + "<f n='L_URL'>feeds/rss_bbc_news.xml</f>\n" + "<f n='ENCODE'>UTF8</f>\n" + "<f n='LINE_MODE'>L2R</f>\n" + "<f n='STYLE'>99</f>\n" + "<f n='STATUS'>Approved</f>\n" + "<f n='DISPLAY_INDEX'>5</f>\n" + "<f n='TIMESTAMP'></f>\n" + "</object>\n" + "<object n='6'>\n" + "<f n='NAME'>Fox Sports News</f>\n" + "<f n='CATEGORY'>Sport</f>\n" + "<f n='SOURCE'>World</f>\n" + "<f n='GROUP_ID'>0</f>\n" + "<f n='URL'>http://feeds.news.com.au/public/rss/2.0/fs_breaking_news_13.xml</f>\n" + "<f n='L_URL'>feeds/rss_fox_sports.xml</f>\n" + "<f n='LINE_MODE'>L2R</f>\n" + "<f n='ENCODE'>UTF8</f>\n" + "<f n='STYLE'>99</f>\n" + "<f n='STATUS'>Approved</f>\n" + "<f n='DISPLAY_INDEX'>6</f>\n" + "<f n='TIMESTAMP'></f>\n" + "</object>\n" + "<object n='7'>\n" + "<f n='NAME'>Herald sun news</f>\n" + "<f n='CATEGORY'>News</f>\n" + "<f n='SOURCE'>Australia</f>\n" + "<f n='GROUP_ID'>0</f>\n" + "<f n='URL'>http://feeds.news.com.au/public/rss/2.0/heraldsun_breakingnews_206.xml</f>\n" + "<f n='L_URL'>feeds/rss_heraldsun_news.xml</f>\n" + "<f n='ENCODE'>UTF8</f>\n" + "<f n='LINE_MODE'>L2R</f>\n" + "<f n='STYLE'>99</f>\n" + "<f n='STATUS'>Approved</f>\n" + "<f n='DISPLAY_INDEX'>7</f>\n" + "<f n='TIMESTAMP'></f>\n" + "</object>\n" + "<object n='8'>\n" + "<f n='NAME'>Chinese information</f>\n" + "<f n='CATEGORY'>News</f>\n" + "<f n='SOURCE'>Chine</f>\n" + "<f n='GROUP_ID'>0</f>\n" + "<f n='URL'>http://newsrss.bbc.co.uk/rss/chinese/simp/news/rss.xml</f>\n" + "<f n='L_URL'>feeds/rss_chinese_politics.xml</f>\n" + "<f n='ENCODE'>GB2312</f>\n" + "<f n='LINE_MODE'>L2R</f>\n" + "<f n='PARSER_MODE'>0</f>\n" + "<f n='STYLE'>99</f>\n" + "<f n='STATUS'>Approved</f>\n" + "<f n='DISPLAY_INDEX'>8</f>\n" + "<f n='TIMESTAMP'></f>\n" + "</object>\n" + "<object n='9'>\n" + "<f n='NAME'>ISRAEL news</f>\n" + "<f n='CATEGORY'>News</f>\n" + "<f n='SOURCE'>Israel</f>\n" + "<f n='GROUP_ID'>0</f>\n" + "<f n='URL'>http://www.haaretz.co.il/hasite/objects/pages/newsRss.jhtml</f>\n" + "<f n='L_URL'>feeds/rss12.xml</f>\n" + "<f n='LINE_MODE'>1</f>\n" + "<f n='ENCODE'>UTF-8</f>\n" + "<f n='LINE_MODE'>R2L</f>\n" + "<f n='STYLE'>99</f>\n" + "<f n='STATUS'>Approved</f>\n" + "<f n='DISPLAY_INDEX'>9</f>\n" + "<f n='TIMESTAMP'></f>\n" + "</object>\n" + "<object n='10'>\n" + "<f n='NAME'>Arabic news</f>\n" + "<f n='CATEGORY'>News</f>\n" + "<f n='SOURCE'>Arabic</f>\n" + "<f n='GROUP_ID'>0</f>\n" + "<f n='URL'>http://newsrss.bbc.co.uk/rss/arabic/news/rss.xml</f>\n" + "<f n='L_URL'>feeds/rss_arabic_news.xml</f>\n" + "<f n='ENCODE'>Cp1256</f>\n" + "<f n='LINE_MODE'>R2L</f>\n" + "<f n='STYLE'>99</f>\n" + "<f n='STATUS'>Approved</f>\n" + "<f n='DISPLAY_INDEX'>10</f>\n" + "<f n='TIMESTAMP'></f>\n" + "</object>\n" + "</group>\n" + "</collection>\n" + "</collections>\n";
	return xmlData;
}

/**
 * Restores only the text; a table already built keeps its values until initStore runs again.
 */
public static void reloadXml()
{
	xmlData = loadXmlDocument();
}

private void createCollections()
{
	// Built once and reused, so repeated initStore calls share one schema.
	if (rootCollection == null)
	{
		rootCollection = new TagSchema(tagNames[0]);
		rootCollection.addItem(tagNames[1], attrNames, false);
		rootCollection.addItem(tagNames[2], attrNames, false);
		rootCollection.addItem(tagNames[3], attrNames, false);
		// Only the innermost field tag gets true, the one element that holds text. The other four
		// levels are containers keyed by their n attribute.
		rootCollection.addItem(tagNames[4], attrNames, true);
	}
}

public final void initStore()
{
	builder = new TokenAdapterFactory();
	createCollections();
	// Parses the current shared text on every call and replaces the previous table.
	table = builder.createAdapter(rootCollection, xmlData);
}

public final void setXmlData(String data)
{
	// Changes the static text for all instances, but only this instance's table is rebuilt.
	xmlData = data;
	initStore();
}

public final String queryValue(String group, String objectName, String addr)
{
	// Example: queryValue("CONFIG", "CONFIG", "MAX_FEEDS_CNT") sends {COLLECTION, CONFIG, CONFIG,
	// MAX_FEEDS_CNT}, which in the built-in text names the field holding 10.
	queryArgs[1] = group;
	queryArgs[2] = objectName;
	queryArgs[3] = addr;
	return table.getValues(queryArgs);
}

public final void updateValue(String group, String objectName, String addr, String value)
{
	queryArgs[1] = group;
	queryArgs[2] = objectName;
	queryArgs[3] = addr;
	table.putValues(queryArgs, value);
}

}
