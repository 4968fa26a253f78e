/*
 * Vector of ItemContainer objects that can clear every container, and can gather the hit
 * rectangles of all of them into one Vector.
 */
package unnamed;

import java.util.Vector;

public final class ContainerList extends Vector { public final void addContainer(ItemContainer container) { super.addElement(container); }

public final void clearAll()
{
	if (size() > 0)
	{
		for (int i = 0; i < size(); i++)
		{
			ItemContainer container = (ItemContainer)elementAt(i);
			container.clearItems();
		}
		removeAllElements();
		return;
	}
}

public final Vector addHitRects(Vector regions)
{
	if (size() > 0)
	{
		for (int i = 0; i < size(); i++)
		{
			ItemContainer container = (ItemContainer)elementAt(i);
			// Each container receives its list position and returns the vector to carry forward,
			// so the result replaces the argument.
			regions = container.addHitRects(regions, i);
		}
		return regions;
	}
	return regions;
}

}
