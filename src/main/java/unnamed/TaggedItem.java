/*
 * Adds to BaseItem a selectedIndex field that starts at -1.
 */
package unnamed;

public final class TaggedItem extends BaseItem {

    public int selectedIndex = -1;

    public TaggedItem(int id, String label) {
        super(id, label);
    }

}
