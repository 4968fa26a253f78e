/*
 * Item whose text holds an icon name, which ImageSprite reads as its tag.
 */
package unnamed;

public final class IconItem extends BaseItem
{

	public IconItem(int i)
	{
		super(i);
	}

	public String text;
}
