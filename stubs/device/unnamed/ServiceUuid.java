/*
 * Stand-in for the Bluetooth stack's UUID type (javax.bluetooth.UUID), used by ServiceSearcher to
 * name the service it looks for. The app keeps Bluetooth off (CommSettingsScreen.demoMode).
 */
package unnamed;

public class ServiceUuid {
    private final String uuid;

    /**
     * Keeps any text and ignores shortUuid; javax.bluetooth.UUID rejects bad hex or a bad length.
     */
    public ServiceUuid(String uuid, boolean shortUuid) {
        this.uuid = uuid;
    }

    public String toString() {
        return uuid;
    }
}
