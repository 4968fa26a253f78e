package unnamed;

/**
 * Position and width of one placed element in a layout, with a weight that starts at 0.
 */
public class Placement
{

	public Placement(FontLayout owner_, int width_)
	{
		weight = 0;
		owner = owner_;
		width = width_;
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
	public int width;
	public int weight;
}
