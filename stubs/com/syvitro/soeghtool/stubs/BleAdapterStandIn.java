// Stand-in for the adapter's Bluetooth LE side (a device, not rebuilt): a bonded, connected device
// that offers service 0000fee0-... with characteristic 0000fee1-..., answers the update commands
// 0x80-0x86 of the adapter's protocol and keeps the flash that 0x81 erases and 0x80 programs, so that
// 0x82 compares real bytes. The verify status stays failed from a mismatch until another command.
// The running image is the system property ble.image (A at byte 0, B at 128000), its version
// ble.version and its build date ble.date. Robolectric's Bluetooth shadows do the rest.
package com.syvitro.soeghtool.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.shadows.BluetoothGattCharacteristicBuilder;
import org.robolectric.shadows.BluetoothGattServiceBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class BleAdapterStandIn {
    static final int BANK = 128000;
    private static BleAdapterStandIn current;

    public final byte[] flash = new byte[2 * BANK];
    /** A flash byte that keeps what erase left there when 0x80 programs it (-1: none). */
    public int badCell = -1;
    final char image = System.getProperty("ble.image", "A").charAt(0);
    final String version = System.getProperty("ble.version", "1.001.01");
    final String date = System.getProperty("ble.date", "2024-01-01");
    /** What a read of the characteristic brings back: the reply to the last command. */
    byte[] reply = new byte[20];
    private boolean verifyFailed;

    public static BleAdapterStandIn current() {
        return current;
    }

    /** Makes the device bonded and connected; a GATT connection to it finds the update service. */
    public static BleAdapterStandIn plugIn(Context context) {
        current = new BleAdapterStandIn();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setConnected(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadow.setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = BluetoothGattServiceBuilder.newBuilder()
                    .setUuid(UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb")).build();
            service.addCharacteristic(BluetoothGattCharacteristicBuilder.newBuilder()
                    .setUuid(UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb"))
                    .setProperties(BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE).build());
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).notifyConnection(device.getAddress());
        });
        return current;
    }

    /** One write to the characteristic: `[cmd, len, word address lo, hi, data...]`. */
    void receive(byte[] cmd) {
        int addr = ((cmd[2] & 0xff) | (cmd[3] & 0xff) << 8) * 4;
        reply = new byte[20];
        reply[0] = cmd[0];
        reply[1] = 18;
        switch (cmd[0] & 0xff) {
            case 0x81:
                int end = Math.min(flash.length, addr + ((cmd[4] & 0xff) | (cmd[5] & 0xff) << 8) * 512);
                Arrays.fill(flash, Math.min(addr, end), end, (byte) 0xff);
                break;
            case 0x80:
                for (int i = 0; i < 16 && addr + i < flash.length; i++) {
                    if (addr + i != badCell) flash[addr + i] = cmd[4 + i];
                }
                break;
            case 0x82:
                verifyFailed |= addr + 16 > flash.length || !Arrays.equals(flash, addr, addr + 16, cmd, 4, 20);
                reply[2] = (byte) (verifyFailed ? 1 : 0);
                return;
            case 0x84:
                reply[2] = (byte) (image == 'B' ? 2 : 1);
                AdapterStandIn.putInt(reply, 3, image == 'B' ? BANK : 0);
                text(9, "MR1");
                break;
            case 0x85: text(2, version); break;
            case 0x86: text(2, date); break;
        }
        verifyFailed = false;
    }

    private void text(int at, String s) {
        byte[] bytes = s.getBytes();
        System.arraycopy(bytes, 0, reply, at, Math.min(bytes.length, reply.length - at));
    }
}
