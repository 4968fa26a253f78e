package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One node of the simple tree XmlTreeBuilder builds: type 0 is text, type 1 an element.
 */
public final class XmlNode
{
	public int type;
	public String name = null;
	public String text = null;
	public Vector children = new Vector();
	/**
	 * Created on the first setAttribute, so a node without attributes keeps null.
	 */
	public Hashtable attributes = null;

	public XmlNode(int type)
	{
		this.type = type;
	}

	public final void setAttribute(String name, String value)
	{
		if (attributes == null)
		{
			attributes = new Hashtable();
		}
		attributes.put(name, value);
	}

	public final void addChild(XmlNode child)
	{
		children.addElement(child);
	}
}
