package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * Element node holding a namespace and tag name, attribute triples (namespace, name, value) and
 * a list of key/value entries written before the tag.
 */
public final class ConfigNode extends BaseNode
{

	/**
	 * Element creation is delegated up to the root so every node in a tree is made by the same
	 * owner.
	 */
	public final ConfigNode createElement(String namespace, String name)
	{
		if(parent == null)
		{
			return super.createElement(namespace, name);
		}
	
		return parent.createElement(namespace, name);
	}

	private int attributeCount()
	{
		if(attributes == null)
		{
			return 0;
		}
		return attributes.size();
	}

	private String attributeNamespace(int i)
	{
		return ((String[]) attributes.elementAt(i))[0];
	}

	private String attributeName(int i)
	{
		return ((String[]) attributes.elementAt(i))[1];
	}

	private String attributeValue(int i)
	{
		return ((String[]) attributes.elementAt(i))[2];
	}

	/**
	 * Matches on attribute name first; a null namespace matches any namespace. Returns the value of
	 * the first match, or null.
	 */
	public final String getAttributeValue(String namespace, String name)
	{
		for(int i = 0; i < attributeCount(); i++)
		{
			if(name.equals(attributeName(i)) && (namespace == null || namespace.equals(attributeNamespace(i))))
			{
				return attributeValue(i);
			}
		}

		return null;
	}

	private String entryKey(int i)
	{
		return ((String[]) entries.elementAt(i))[0];
	}

	private String entryValue(int i)
	{
		return ((String[]) entries.elementAt(i))[1];
	}

	/**
	 * Entries recorded between the previous depth's count and the current depth's count belong to
	 * this element, so they are copied first.
	 */
	public final void parse(org.xmlpull.v1.XmlPullParser parseState)
		throws IOException, org.xmlpull.v1.XmlPullParserException
	{
		for(int i = parseState.getNamespaceCount(parseState.getDepth() - 1); i < parseState.getNamespaceCount(parseState.getDepth()); i++)
		{
			addEntry(parseState.getNamespacePrefix(i), parseState.getNamespaceUri(i));
		}

		for(int i = 0; i < parseState.getAttributeCount(); i++)
		{
			putAttribute(parseState.getAttributeNamespace(i), parseState.getAttributeName(i), parseState.getAttributeValue(i));
		}

		// An empty tag has no children, so only the start token is consumed before the closing
		// check.
		if(parseState.isEmptyElementTag())
		{
			parseState.nextToken();
		}
		else
		{
			parseState.nextToken();
			super.parse(parseState);
			// A non-empty tag that parsed no children gets one empty child of type 7, so it is not
			// saved back as an empty tag.
			if(count() == 0)
			{
				append(XmlPullParser.IGNORABLE_WHITESPACE, "");
			}
		}
		// The current token must be the end tag for this namespace and name; the token after it
		// is then consumed for the caller.
		parseState.require(XmlPullParser.END_TAG, namespace, name);
		parseState.nextToken();
	}

	/**
	 * A null namespace is stored as "", so a later call with null updates the same entry.
	 */
	public final void putAttribute(String namespace, String name, String value)
	{
		if(attributes == null)
		{
			attributes = new Vector();
		}

		if(namespace == null)
		{
			namespace = "";
		}

		// An existing namespace/name pair is updated in place, or removed when value is null;
		// otherwise a new triple is appended.
		for(int i = attributes.size() - 1; i >= 0; i--)
		{
			String attributes[];
			if((attributes = (String[]) this.attributes.elementAt(i))[0].equals(namespace) && attributes[1].equals(name))
			{
				if(value == null)
				{
					this.attributes.removeElementAt(i);
					return;
				} else
				{
					attributes[2] = value;
					return;
				}
			}
		}

		attributes.addElement(new String[] {
			namespace, name, value
		});
	}

	private void addEntry(String key, String value)
	{
		if(entries == null)
		{
			entries = new Vector();
		}
		entries.addElement(new String[] {
			key, value
		});
	}

	/**
	 * Entries are written before the start tag, mirroring the order parse reads them in.
	 */
	public final void save(org.xmlpull.v1.XmlSerializer outputStream)
		throws IOException
	{
		if(entries != null)
		{
			for(int i = 0; i < entries.size(); i++)
			{
				outputStream.setPrefix(entryKey(i), entryValue(i));
			}

		}
		outputStream.startTag(namespace, name);
		int attrCount = attributeCount();
		for(int i = 0; i < attrCount; i++)
		{
			outputStream.attribute(attributeNamespace(i), attributeName(i), attributeValue(i));
		}

		write(outputStream);
		outputStream.endTag(namespace, name);
	}

	public String namespace;
	public String name;
	public Vector attributes;
	public Vector entries;
	public BaseNode parent;
}
