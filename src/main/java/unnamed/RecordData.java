/*
 * Plain mutable holder for one record's fields, with no behaviour; every field starts as null,
 * zero or false.
 */
package unnamed;

public final class RecordData {
    public String name = null;

    public String value = null;

    public int index = 0;

    public int count = 0;

    public String label = null;

    public long timestamp = 0;

    public String tag = null;

    public String key = null;

    public boolean selected;
}
