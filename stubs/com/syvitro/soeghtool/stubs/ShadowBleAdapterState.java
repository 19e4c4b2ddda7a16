// Robolectric shadow of BluetoothAdapter.getConnectionState (host side of the stand-in BLE
// adapter): Robolectric's adapter has no Bluetooth service behind it and reports itself
// disconnected, so here it is connected while one of its bonded devices is.
package com.syvitro.soeghtool.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowBleAdapterState extends ShadowBluetoothAdapter {
    /**
     * Never returns the connecting or disconnecting states that BluetoothAdapter can report.
     */
    @Implementation
    protected int getConnectionState() {
        for (BluetoothDevice device : getBondedDevices()) {
            if (device.isConnected()) return BluetoothAdapter.STATE_CONNECTED;
        }
        return BluetoothAdapter.STATE_DISCONNECTED;
    }
}
