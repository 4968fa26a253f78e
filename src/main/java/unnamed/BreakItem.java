package unnamed;

/**
 * Form item built on BaseItem
 */
public final class BreakItem extends BaseItem 
{
	/**
	 * @param yPos value passed to BaseItem
	 */
	public BreakItem(int yPos)
	{
		// The argument becomes BaseItem.type.
		super(yPos);
	}
}//end class
