/*
 * A layout item that takes no words and judges visibility by comparing a y position with
 * ScreenLayout's top margin and area height, each pulled in by edgeInset.
 */
package unnamed;

public final class BreakLayoutItem extends LayoutItem
{
	public BreakLayoutItem(int i) 
	{
		super(i);
		
	}
	
	/**
	 * Ignores the item and reports zero words added.
	 */
	public final int addWord(BaseItem item)
	{ 
		return 0;
	}
	
	public static String separator()
	{
		return " ";
	}
	
	public final boolean isVisible()
	{
		
		if (offset < (ScreenLayout.marginTop + ScreenLayout.edgeInset)) 
		{
			return false;
		}
		if (offset > (ScreenLayout.areaY - ScreenLayout.edgeInset)) return false;
		
		return true;
	}
	
	public final boolean isVisibleAt(int ypos)
	{
		
		if (ypos < (ScreenLayout.marginTop + ScreenLayout.edgeInset)) 
		{
			return false;
		}
		if (ypos > (ScreenLayout.areaY - ScreenLayout.edgeInset)) return false;
		
		return true;
	}
	
	/**
	 * True only once offset lies beyond twice areaY.
	 */
	public final boolean isPastEnd()
	{
		if (offset > (ScreenLayout.areaY * 2))
		{
			return true;
		}
		return false;
	}
}
