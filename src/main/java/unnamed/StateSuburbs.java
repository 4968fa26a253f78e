package unnamed;

import java.util.Vector;

/**
 * Holds a state name and its list of suburbs.
 */
public final class StateSuburbs {
    public String stateName = null;
    public Vector suburbs = new Vector();

    /**
     * <p>
     * Add non-duplicated suburb into vector
     * </p>
     *
     * @param str
     */
    public final void addSuburb(String str) {
        if (!suburbs.contains(str)) {
            suburbs.addElement(str);
        }
    }
}
