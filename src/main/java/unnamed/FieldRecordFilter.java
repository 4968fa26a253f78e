/*
 * A record filter that accepts a record only when every non-null field equals the record's header,
 * title and description, as read by RecordFormat. The comparison ignores case, and a null field
 * matches anything.
 */
package unnamed;

import javax.microedition.rms.RecordFilter;

public final class FieldRecordFilter implements RecordFilter {
    private String firstField;
    private String secondField;
    private String thirdField;

    public FieldRecordFilter(String firstField, String secondField, String thirdField) {
        this.firstField = firstField;
        this.secondField = secondField;
        this.thirdField = thirdField;
    }

    /**
     * The checks run in order (header, title, description) and stop at the first mismatch. Only
     * the record side is trimmed. For example, a filter of ("A", "TEXT", null) accepts a record
     * with header " a " and title "Text", whatever its description, but a filter field of " TEXT"
     * never matches.
     */
    public final boolean matches(byte[] recordData) {
        if (firstField != null) {
            firstField = firstField.toLowerCase();
            String header = RecordFormat.getHeader(recordData).toLowerCase().trim();
            if (!header.equals(firstField)) {
                return false;
            }
        }

        if (secondField != null) {
            secondField = secondField.toLowerCase();
            String title = RecordFormat.getTitle(recordData).toLowerCase().trim();
            if (!title.equals(secondField)) {
                return false;
            }
        }

        if (thirdField != null) {
            thirdField = thirdField.toLowerCase();
            String description = RecordFormat.getDescription(recordData).toLowerCase().trim();
            if (!description.equals(thirdField)) {
                return false;
            }
        }

        return true;
    }
}
