// Robolectric shadow of BluetoothGatt (host side of the stand-in BLE adapter): what is written to
// a characteristic goes to BleAdapterStandIn, and a read brings back its reply.
package com.syvitro.soeghtool.stubs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowBleGatt extends ShadowBluetoothGatt {
    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        BleAdapterStandIn adapter = BleAdapterStandIn.current();
        if (adapter != null) adapter.receive(characteristic.getValue());
        return super.writeCharacteristic(characteristic);
    }

    /**
     * The value is set at once here, whereas on Android a read completes later through
     * onCharacteristicRead.
     */
    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        BleAdapterStandIn adapter = BleAdapterStandIn.current();
        if (adapter != null) characteristic.setValue(adapter.reply);
        return super.readCharacteristic(characteristic);
    }
}
