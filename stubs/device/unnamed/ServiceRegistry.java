/*
 * Stand-in for the device's Bluetooth discovery agent (javax.bluetooth.DiscoveryAgent), reached
 * through LocalDevice.registry. The app keeps Bluetooth off (CommSettingsScreen.demoMode); this
 * stand-in answers "inquiry started, no devices found, service search started, no services found".
 */
package unnamed;

public class ServiceRegistry {
    public ServiceRegistry() {
    }

    /** startInquiry(accessCode, listener): started; no device is ever reported. */
    public boolean search(int accessCode, Object listener) throws DecodeException {
        return true;
    }

    /** searchServices(attrSet, uuids, device, listener): returns a transaction id; no service is ever reported. */
    public int search(int[] attrSet, ServiceUuid[] uuids, LongKey device, Object listener) throws DecodeException {
        return 1;
    }
}
