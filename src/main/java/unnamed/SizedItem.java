package unnamed;

/**
 * Form item built on BaseItem
 */
public final class SizedItem extends BaseItem 
{
	/**
	 * @param yPos value passed to BaseItem
	 */
	public SizedItem(int yPos)
	{
		super(yPos);
	}
}//end class
