package unnamed;

/**
 * Position and type of one placed element in a layout, with an extent that starts at 0.
 */
public class Placement
{

	public Placement(FontLayout owner_, int type_)
	{
		extent = 0;
		owner = owner_;
		type = type_;
	}

	public final void setPosition(int x_, int y_)
	{
		x = x_;
		y = y_;
	}

	/**
	 * Returns a new two-element array {x, y} on each call.
	 */
	public final int[] getPosition()
	{
		return (new int[] {
			x, y
		});
	}

	public FontLayout owner;
	public int x;
	public int y;
	public int type;
	public int extent;
}
