/*
 * Holds an empty message document, with blank HEADER fields and an empty BODY, and parses it or a
 * given source into xmlDoc. Both loaders first build a static tag schema once and share it across
 * instances. Its five levels mirror the collections, collection, group, object and field nesting
 * of the template.
 */
package unnamed;

public final class MessageTemplate
{
	public String template =
										"<?xml version='1.0' encoding='ISO-8859-1'?>"+
										"<collections>"+
										"<collection n='MESSAGE'>"+
										"<group n='GROUP'>"+
										"<object n='HEADER'>"+
										"<f n='APP'></f>"+
										"<f n='REL'></f>"+
										"<f n='CID'></f>"+
										"<f n='CMD'></f>"+
										"<f n='TIMESTAMP'></f>"+
										"</object>"+
										"<object n='BODY'>"+
										"</object>"+
										"</group>"+
										"</collection>"+
										"</collections>"+
										"";



	private String defaultNone[] = {""};
	private String defaultSingle[] = {"", ""};
	private String defaultGroup[] = {"", "GROUP", ""};
	private String defaultMultiple[] = {"", "GROUP", "", ""};

	static public final String[] tagNames = {"collections", "collection", "group", "object", "f"};
	static public final String[] attrNames = {"n"};
	/**
	 * Built once by initStore and then reused by every instance.
	 */
	static public TagSchema store = null;

	public TokenAdapter xmlDoc = null;

	private static void initStore()
	{
		if (store == null)
		{
			store = new TagSchema(tagNames[0]);
			store.addItem(tagNames[1], attrNames, false);
			store.addItem(tagNames[2], attrNames, false);
			store.addItem(tagNames[3], attrNames, false);
			store.addItem(tagNames[4], attrNames, true);
		}
	}

	public MessageTemplate()
	{
	}

	public final void loadDefault()
	{
		initStore();
		// Each call replaces xmlDoc with a fresh parse of the blank template.
		xmlDoc = new TokenAdapter(store, template);
	}

	public final void loadSource(String source)
	{
		initStore();
		// Uses the same shared schema, so source must follow the same five-level nesting to match
		// it.
		xmlDoc = new TokenAdapter(store, source);
	}
}
