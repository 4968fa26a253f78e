/*
 * Wraps one public, mutable string, set by the constructor and null by default.
 */
package unnamed;

public final class StringHolder {

    public String value = null;

    public StringHolder(String value) {
        this.value = value;
    }
}
