/*
 * Creates and throws away an anonymous Object when constructed, and keeps no state.
 */
package unnamed;

public final class EmptyHolder {

    public EmptyHolder() {
        new Object() {
        };
    }
}
