/*
 * Runs registry searches through the LocalDevice with one fixed ServiceUuid. startSearch calls
 * runRequest, which clears the static results and queue, sets the discoverable mode and keeps the
 * device's registry. searchService then searches on the LongKey at a chosen index of results and
 * needs that registry, so startSearch must run first. results, queue and pending are static and
 * shared by all instances.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

public final class ServiceSearcher {

    private ScrollmizPlayerMidlet midlet;
    /**
     * The mode is kept as given; keys has one entry, which startSearch sends in every mode.
     */
    public int mode = ServiceSearcher.modeDefault;
    public static int modeDefault = 0;
    public static int modeAll = 1;
    public ServiceUuid[] keys = new ServiceUuid[1];
    private ServiceRegistry registry;
    private LocalDevice localDevice;
    public static Vector results = new Vector();

    public static Vector queue = new Vector();
    public static Vector pending = new Vector();

    public ServiceSearcher(ScrollmizPlayerMidlet midlet, CommSettingsScreen commPage, int mode) {
        this.midlet = midlet;
        this.mode = mode;
        String uuid = "102030405060708090A0B0C0D0E0F010";
        this.keys[0] = new ServiceUuid(uuid,false);
    }

    private void runRequest(int accessCode, ServiceUuid[] uuids) {
        try {
            this.keys = uuids;
            results.removeAllElements();
            queue.removeAllElements();
            // Prepare search request
            this.localDevice = LocalDevice.getInstance();
            // The same access code is passed to setDiscoverableMode and to search.
            LocalDevice.setDiscoverableMode(10390323);
            this.registry = this.localDevice.registry;
            // search callback
            this.registry.search(accessCode, new Object() {
            });
        } catch (DecodeException n) {
            // Errors here are shown through the midlet; searchService sends its errors to errorLog
            // instead.
            this.midlet.showError("error: " + n.getMessage());
        }
    }

    public void startSearch() {
 ServiceUuid[] silentUser = new ServiceUuid[1];
        silentUser[0] = this.keys[0];
        ServiceUuid[] allUsers = new ServiceUuid[1];
        allUsers[0] = this.keys[0];
        // The branch tests the static modeAll, not the instance's mode.
        if (modeAll == 1) this.runRequest(10390323, silentUser);
        else this.runRequest(10390323, allUsers);
    }

    public void searchService(int indexValue) {
        // indexValue must be a valid index of results, and that element must be a LongKey.
        LongKey key = (LongKey)this.results.elementAt(indexValue);
        this.pending.removeAllElements();
        try {
            // search callback
            this.registry.search(null, this.keys, key, new Object() {
            });
        } catch (DecodeException n) {
              ScrollmizPlayerMidlet.errorLog.send("Error serach services: " + n.getMessage());
        }
    }
}
