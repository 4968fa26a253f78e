/*
 * Stand-in for the device's JSR-82 Bluetooth stack implementation (com.sun.kvem.jsr082.bluetooth,
 * the device behind the app's LocalDevice, its javax.bluetooth.LocalDevice). The app keeps
 * Bluetooth off (CommSettingsScreen.demoMode); this stand-in only lets the code compile and run:
 * it accepts any discoverable mode and has no radio behind it.
 */
package com.sun.kvem.jsr082.bluetooth;

import unnamed.DecodeException;
import unnamed.LocalDevice;

public class LocalDeviceImpl {
    public LocalDeviceImpl(LocalDevice owner) throws DecodeException {
    }

    public boolean setDiscoverable(int mode) throws DecodeException {
        return true;
    }
}
