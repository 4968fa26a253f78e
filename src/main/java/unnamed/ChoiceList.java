package unnamed;

import java.util.Vector;

public final class ChoiceList {
    private Vector items = new Vector();
    private int count = 0;

    /**
     * The title is not stored.
     */
    public ChoiceList(String title) {
    }

    /**
     * The returned count is 1-based and equals the new item's position plus one.
     */
    public final int addItem(String label, String[] values, boolean selected) {
        ArgumentBundle item = new ArgumentBundle(label, values, selected);
        this.items.addElement(item);
        this.count++;
        return this.count;
    }
}
