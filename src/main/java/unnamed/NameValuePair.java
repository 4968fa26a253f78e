/*
 * Holds a name and a value; the three-argument constructor takes a type that it does not keep.
 */
package unnamed;

public final class NameValuePair {

    public String name;
    public String value;

    public NameValuePair() {
        this.name = null;
        this.value = null;
    }

    public NameValuePair(String name, String value, int type) {
        this.name = name;
        this.value = value;
    }
}
