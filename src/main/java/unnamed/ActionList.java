package unnamed;

import java.util.Vector;

public final class ActionList extends Vector { public final void addAction(ItemContainer action) { super.addElement(action); }

/**
 * Each container is cleared before the list is emptied; on an empty list, nothing happens.
 */
public final void runAll()
{
	if (size() > 0)
	{
		for (int i = 0; i < size(); i++)
		{
			ItemContainer action = (ItemContainer)elementAt(i);
			action.clearItems();
		}
		removeAllElements();
		return;
	}
}

public final Vector applyAll(Vector regions)
{
	if (size() > 0)
	{
		for (int i = 0; i < size(); i++)
		{
			ItemContainer action = (ItemContainer)elementAt(i);
			// Each container receives its position in the list and may return a replacement region
			// vector, which is passed on to the next one.
			regions = action.addHitRects(regions, i);
		}
		return regions;
	}
	return regions;
}

}
