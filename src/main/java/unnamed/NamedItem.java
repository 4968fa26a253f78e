/*
 * A final BaseItem subclass passing its type and string upward.
 */
package unnamed;

public final class NamedItem extends BaseItem
{

	public NamedItem(int type, String n) 
	{
		super(type, n);
		
	}

}
