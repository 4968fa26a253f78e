package unnamed;

/**
 * A part of a listing detail page: its type (compared with LayoutItem.index), the word id that
 * TextBlockBuilder gives it, and its text.
 */
public class BaseItem
{
	public int type;
	public int id;
	public String text;

	/**
	 * text stays null and id 0 until set.
	 */
	public BaseItem(int type)
	{
		this.type = type;
	}

	public BaseItem(int type, String text)
	{
		this.type = type;
		this.text = text;
	}
}
