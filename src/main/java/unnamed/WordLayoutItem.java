/*
 * Layout line built from BaseItem words: addWord appends each word's text and a space, records the
 * item's id in items and returns the width measured by ScreenLayout. Visibility is tested against
 * ScreenLayout's static margins.
 */
package unnamed;

public final class WordLayoutItem extends LayoutItem {
    public int lineIndex;

    public boolean wrapped;

    private StringBuffer text = new StringBuffer();

    public WordLayoutItem(int index) {
        super(index);
        lineIndex = -1;
        wrapped = false;
    }

    /**
     * Visible from marginTop + edgeInset to areaY - edgeInset, both ends inclusive; isVisibleAt
     * applies the same bounds to a given position instead of offset.
     */
    public final boolean isVisible() {
        if (offset < ScreenLayout.marginTop + ScreenLayout.edgeInset)
            return false;
        if (offset > ScreenLayout.areaY - ScreenLayout.edgeInset)
            return false;
        return true;
    }

    public final boolean isVisibleAt(int position) {
        if (position < ScreenLayout.marginTop + ScreenLayout.edgeInset)
            return false;
        if (position > ScreenLayout.areaY - ScreenLayout.edgeInset)
            return false;
        return true;
    }

    public final int addWord(BaseItem item) {
        int i = ScreenLayout.measureItem(item);
        String str = item.text;
        text.append(str);
        text.append(' ');
        items.addElement(new Integer(item.id));
        return i;
    }

    public final String getText() {
        return text.toString();
    }

    /**
     * Past the end once offset goes beyond twice areaY.
     */
    public final boolean isPastEnd() {
        if (offset > ScreenLayout.areaY * 2)
            return true;
        return false;
    }
}
