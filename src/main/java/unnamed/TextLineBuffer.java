/*
 * Collects the words of one laid-out line, keeping their text joined by spaces and their ids in
 * the inherited items list, and tests whether the line's vertical offset falls within the visible
 * text area.
 */
package unnamed;

public final class TextLineBuffer
  extends LayoutItem
{
  private StringBuffer texts = new StringBuffer();
  
  public TextLineBuffer(int paramInt)
  {
    super(paramInt);
  }
  
  public final boolean isVisible()
  {
    // Visible means marginTop + edgeInset <= offset <= areaY - edgeInset, both ends inclusive;
    // isVisibleAt applies the same test to a given position.
    if (super.offset < ScreenLayout.marginTop + ScreenLayout.edgeInset) {
      return false;
    }
    if (super.offset > ScreenLayout.areaY - ScreenLayout.edgeInset) {
      return false;
    }
    return true;
  }
  
  public final boolean isVisibleAt(int paramInt)
  {
    if (paramInt < ScreenLayout.marginTop + ScreenLayout.edgeInset) {
      return false;
    }
    if (paramInt > ScreenLayout.areaY - ScreenLayout.edgeInset) {
      return false;
    }
    return true;
  }
  
  public final int addWord(BaseItem layoutItem)
  {
    int wordWidth = ScreenLayout.measureItem(layoutItem);
    String str = layoutItem.text;
    
    this.texts.append(str);
    this.texts.append(" ");
    
    Integer wordId = new Integer(layoutItem.id);
    super.items.addElement(wordId);
    
    return wordWidth;
  }
  
  public final String getText()
  {
    return this.texts.toString();
  }
  
  public final boolean isPastEnd()
  {
    if (super.offset > ScreenLayout.areaY * 2) {
      return true;
    }
    return false;
  }
}
