/*
 * Helpers over ConfigNode trees whose child elements are told apart by attributes. findNode walks
 * a path of TokenParam steps, each naming a child by its "n" attribute and giving in flags the
 * child position where the search starts. findValue joins the found node's children as strings,
 * and setValue replaces them with one text child. removeMatching deletes the first direct child
 * element whose given attribute has the given value.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public final class NodeUtil
{

	/**
	 * Only direct children are checked, and only the first match is removed; a node with no
	 * children gives false.
	 */
	public static boolean removeMatching(ConfigNode configNode, String attr_name, String attr_val)
	{
		try
		{
			ConfigNode subNode = null;
			String subAttrVal = null;
			int childCnt = configNode.count();
			if(childCnt > 0)
			{
				int i = 0;
				while(i < childCnt)
				{
					if(configNode.getType(i) == XmlPullParser.START_TAG)
					{
						subNode = (ConfigNode)configNode.getElement(i);
						// A child element without the attribute gives null, and the
						// NullPointerException from equals is caught below, so the method returns
						// false.
						subAttrVal = subNode.getAttributeValue(subNode.namespace, attr_name);
						if(subAttrVal.equals(attr_val))
						{
							configNode.removeElement(i);
							return true;
						}
					}
					i++;
				}
				return false;
			}
		}
		catch (Exception exception) { }
		return false;
	}

	public static String findValue(ConfigNode configNode, TokenParam paramlist[])
	{
		ConfigNode foundNode;
		String result;
		if((foundNode = findNode(configNode, paramlist)) != null &&
		(result = joinValues(foundNode)) != null)
			return result;
		return null;
	}

	/**
	 * Replaces all of the node's children with one type 4 text child.
	 */
	public static boolean setValue(ConfigNode configNode, TokenParam paramlist[], String s1)
	{
		// Returns false when the path does not resolve; otherwise children are removed from the
		// front until none remain.
		ConfigNode foundNode = findNode(configNode, paramlist);
		if(foundNode != null)
		{
			while (foundNode.count() > 0)
				foundNode.removeElement(0);
			foundNode.append(XmlPullParser.TEXT, s1);
			return true;
		} else
		{
			return false;
		}
	}

	private static ConfigNode findChildByName(ConfigNode configNode, String targetName, int i)
	{
		ConfigNode subNode = null;
		String subName = null;
		// Scans from position i to the end: with i = 2 and five children, j runs from 0 to 2 and
		// checks positions 2, 3 and 4.
		for(int j = 0; j < configNode.count() - i; j++)
		{
			if(configNode.getType(i + j) == XmlPullParser.START_TAG)
			{
				subNode = (ConfigNode)configNode.getElement(i + j);
				subName = subNode.getAttributeValue(subNode.namespace, "n");
				if(subName.equals(targetName))
					return subNode;
			}
		}

		return null;
	}

	public static ConfigNode findNode(ConfigNode configNode, TokenParam paramlist[])
	{
		ConfigNode result = null;
		try
		{
			// An unmatched step yields null, and the next step or findChildByName then throws
			// NullPointerException, caught here so the path returns null; an element without an
			// "n" attribute ends the search the same way.
			result = walkPath(configNode, paramlist, 0);
		}
		catch (NullPointerException nullpointerexception) { }
		return result;
	}

	private static ConfigNode walkPath(ConfigNode configNode, TokenParam paramlist[], int index)
	{
		ConfigNode result = findChildByName(configNode, paramlist[index].value, paramlist[index].flags);
		// The index advances before the length check, so a one-step path returns the first match
		// directly.
		if(paramlist.length == ++index)
		{
			return result;
		} else
		{
			return walkPath(result, paramlist, index);
		}
	}

	public static String joinValues(ConfigNode configNode)
	{
		StringBuffer result = null;
		int childCnt;
		// A node with no children gives null, not an empty string, so findValue returns null for
		// it too.
		if((childCnt = configNode.count()) > 0)
		{
			result = new StringBuffer();
			for(int i = 0; i < childCnt; i++)
			{
				result.append(configNode.getString(i));
			}
			return result.toString();
		}
		else
		{
			return null;
		}
	}
}
