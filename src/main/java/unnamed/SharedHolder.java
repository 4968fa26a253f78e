/*
 * Lazily creates one static Lock on first construction, which later instances reuse.
 */
package unnamed;

public final class SharedHolder {
    public static Lock shared = null;

    public SharedHolder() {
        if (shared == null) {
            shared = new Lock();
        }
    }
}
