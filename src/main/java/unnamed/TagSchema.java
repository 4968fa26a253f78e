/*
 * Collects tag definitions as ArgumentBundle items in insertion order; addItem returns the running
 * count, so the first item added gets 1.
 */
package unnamed;

import java.util.Vector;

public final class TagSchema {
    private Vector items = new Vector();
    private int count = 0;

    /**
     * The root tag name is not stored.
     */
    public TagSchema(String rootTag) {
    }

    public final int addItem(String tagName, String[] attributeNames, boolean isLeaf) {
        ArgumentBundle item = new ArgumentBundle(tagName, attributeNames, isLeaf);
        this.items.addElement(item);
        this.count++;
        return this.count;
    }
}
