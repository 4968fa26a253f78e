/*
 * Abstract base for one laid-out line: it holds position fields and a Vector of entries that
 * subclasses fill from addWord, and it leaves visibility tests to subclasses.
 */
package unnamed;

import java.util.Vector;

public abstract class LayoutItem {
    public int startX;

    public int startY;

    public int offset;

    public int index;

    public Vector items;

    public LayoutItem(int index) {
        this.index = index;
        items = new Vector();
    }

    public abstract boolean isVisible();

    public abstract boolean isVisibleAt(int position);

    public abstract boolean isPastEnd();

    public abstract int addWord(BaseItem item);
}
