/*
 * Stores the text between the first '<' and the first '>' of each given string in one of three
 * lists. A string lacking either bracket is stored whole, and validateTag runs the same extraction
 * without storing anything.
 */
package unnamed;

import java.util.Vector;

public final class TagExtractor
{
    private Vector primaryNames = new Vector();
    private Vector secondaryNames = new Vector();
    private Vector tertiaryNames = new Vector();
    
    public final void addPrimary(final String s) {
        this.primaryNames.addElement(extractBetweenAngles(s));
    }
    
    public final void addSecondary(final String s) {
        this.secondaryNames.addElement(extractBetweenAngles(s));
    }
    
    public final void addTertiary(final String s) {
        this.tertiaryNames.addElement(extractBetweenAngles(s));
    }
    
    public final void validateTag(final String s) {
        extractBetweenAngles(s);
    }
    
    /**
     * Example: "<img>" gives "img". When '>' comes first, as in "a>b<", substring gets a start
     * past its end and throws.
     */
    private static String extractBetweenAngles(final String s) {
        final String s2 = s;
        final int index = s.indexOf("<");
        if (index < 0) {
            return s2;
        }
        final int index2 = s2.indexOf(">");
        if (index2 < 0) {
            return s2;
        }
        return s2.substring(index + 1, index2);
    }
}
