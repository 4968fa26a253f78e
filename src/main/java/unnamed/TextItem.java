package unnamed;

public final class TextItem extends BaseItem
{

	/**
	 * Item whose content is a plain text string.
	 */
	public TextItem(int i)
	{
		super(i);
	}

	public String text;
}
