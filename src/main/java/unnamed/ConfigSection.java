package unnamed;

import java.util.Vector;

/**
 * One "===" section of a ConfigFile: its name and its suburb/postcode pairs in file order.
 */
public final class ConfigSection
{
	public String name = null;
	public Vector pairs = new Vector();

	public final void add(String key, String value, int index)
	{
		pairs.addElement(new NameValuePair(key, value, index));
	}

	public final int size()
	{
		return pairs.size();
	}

	public final String getEntryAt(int index)
	{
		// Returns the pair's name, not its value.
		return ((NameValuePair) pairs.elementAt(index)).name;
	}

	/**
	 * The pairs whose name starts with key, compared case-insensitively; null when there are none.
	 */
	public final Vector getPairs(String key)
	{
		Vector found = new Vector();
		// The key is lowered once; an empty key matches every pair.
		String prefix = key.toLowerCase();
		for (int i = 0; i < pairs.size(); i++)
		{
			NameValuePair pair = (NameValuePair) pairs.elementAt(i);
			if (pair.name.toLowerCase().startsWith(prefix))
			{
				found.addElement(pair);
			}
		}
		// Null rather than an empty vector, so callers test for null.
		return (found.size() == 0) ? null : found;
	}

	/**
	 * The names of the pairs getPairs finds, or null when there are none.
	 */
	public final String[] getEntries(String key)
	{
		Vector found = getPairs(key);
		if (found == null)
		{
			return null;
		}
		String[] names = new String[found.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = ((NameValuePair) found.elementAt(i)).name;
		}
		return names;
	}
}
