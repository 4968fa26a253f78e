/*
 * Hashtable whose store and fetch call put and get unchanged.
 */
package unnamed;

import java.util.Hashtable;

public final class KeyValueTable extends Hashtable
{

	public final void store(Object key, Object value)
	{
		super.put(key, value);
	}

	public final Object fetch(Object key)
	{
		return super.get(key);
	}
}
