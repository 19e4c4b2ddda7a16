// Stand-in for the USB controller adapter (a device, not rebuilt): it answers the commands of the
// adapter's protocol, keeps every table, slot and setting that it is sent, and sends them back.
// Name and firmware version come from the system properties adapter.name and adapter.version.
package com.syvitro.soeghtool.stubs;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

public class AdapterStandIn {
    public static final int MAGIC = 0x43485348;
    private static AdapterStandIn current;

    public final String name;
    public final String version;
    public final String buildDate;
    public final boolean ispMode;
    public final boolean keyboardFamily;

    public int curPhone;
    public int curGame;
    /** Gamepad coordinate table: two halves of 2*max bytes each. */
    public final byte[] coordinates = new byte[256];
    public final Map<Integer, byte[]> coordinateSlots = new HashMap<>();
    public final byte[][] combos = new byte[4][256];
    public final Map<Integer, byte[]> savedCombos = new HashMap<>();
    /** Gamepad attribute columns 0..2 (bit 7 of column 0 switches a button's function). */
    public final byte[][] attributes = new byte[3][46];
    public byte[][] savedAttributes;
    /** Gamepad event table (250 bytes) or keyboard event table (1024 bytes). */
    public final byte[] events;
    /** Keyboard family: 320 coordinates and five attribute planes of 160 bytes. */
    public final byte[] kbCoordinates = new byte[640];
    public final byte[][] kbPlanes = new byte[5][160];
    /** Last values of the local settings 0x1D and 0x63 and of the menu-key position (0x3E). */
    public final Map<Integer, int[]> values = new HashMap<>();
    /** Data that arrived in ISP frames. */
    public final java.io.ByteArrayOutputStream ispData = new java.io.ByteArrayOutputStream();

    private byte[] pending;

    public AdapterStandIn(String name, String version, boolean ispMode) {
        this.name = name;
        this.version = version;
        this.buildDate = System.getProperty("adapter.date", "2024-01-01");
        this.ispMode = ispMode;
        keyboardFamily = name.matches(".*(MP1|BX1|BX2|MR1|U41).*");
        events = new byte[keyboardFamily ? 1024 : 250];
        for (int i = 0; i < coordinates.length; i++) coordinates[i] = (byte) (i % 2 == 0 ? 0xff : 0x7f);
    }

    public static AdapterStandIn current() {
        return current;
    }

    /** Plugs an adapter into Robolectric's UsbManager: one HID interface 3/0/0, endpoint 0 IN, 1 OUT. */
    public static AdapterStandIn plugIn(Context context, int productId) {
        String name = System.getProperty("adapter.name", "GM1");
        String version = System.getProperty("adapter.version", "V1.1.40");
        current = new AdapterStandIn(name, version, productId == 0x3f00);
        UsbInterface itf = new UsbInterface(0, 0, "HID", 3, 0, 0);
        itf.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 3, 64, 1), new UsbEndpoint(0x01, 3, 64, 1)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new UsbInterface[]{itf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0451, productId, 0, 0, 0,
                "adapter", name, "1.0", new UsbConfiguration[]{config}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Shadows.shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        return current;
    }

    public static void unplug() {
        current = null;
    }

    /** One OUT transfer. */
    public int receive(byte[] frame, int offset, int length) {
        byte[] out = new byte[64];
        System.arraycopy(frame, offset, out, 0, Math.min(64, length));
        pending = ispMode ? isp(out) : command(out);
        return length;
    }

    /** One IN transfer: the reply to the last OUT, or nothing. */
    public int reply(byte[] buffer, int offset, int length) {
        if (pending == null) return -1;
        int n = Math.min(length, pending.length);
        System.arraycopy(pending, 0, buffer, offset, n);
        pending = null;
        return n;
    }

    private byte[] isp(byte[] out) {
        int sum = 0;
        for (byte b : out) sum += b & 0xff;
        ispData.write(out, 8, 56);
        byte[] reply = new byte[64];
        putInt(reply, 0, sum);
        putInt(reply, 4, getInt(out, 4) + 1);
        System.arraycopy(out, 8, reply, 8, 56);
        return reply;
    }

    private byte[] command(byte[] out) {
        int cmd = out[0] & 0xff;
        int val1 = getInt(out, 2);
        int val2 = getInt(out, 6);
        byte[] payload = new byte[46];
        int replyVal1 = 0, replyVal2 = 0;
        switch (cmd) {
            case 0x11: replyVal1 = 1; break;
            case 0x12: replyVal1 = text(payload, version + "\0"); break;
            case 0x13: replyVal1 = text(payload, buildDate + "\0"); break;
            case 0x16: replyVal1 = text(payload, name + "\0"); break;
            case 0x14: return null;
            case 0x50: replyVal1 = curPhone; break;
            case 0x52: replyVal1 = curGame; break;
            case 0x58:
                if (keyboardFamily) copyOut(kbCoordinates, val1 * 2, payload, val2);
                else copyOut(coordinates, val2 * val1, payload, val1);
                break;
            case 0x59:
                if (keyboardFamily) copyIn(out, kbCoordinates, val1 * 2, val2);
                else copyIn(out, coordinates, val2 * val1, val1);
                break;
            case 0x64: coordinateSlots.put(slot(val1, val2), coordinates.clone()); curPhone = val1; curGame = val2; break;
            case 0x65:
                byte[] saved = coordinateSlots.get(slot(val1, val2));
                if (saved != null) System.arraycopy(saved, 0, coordinates, 0, coordinates.length);
                curPhone = val1; curGame = val2;
                break;
            case 0x4a: copyOut(combos[val1 & 3], (val2 & 0xffff) * (val2 >> 16), payload, val2 >> 16); break;
            case 0x4b: copyIn(out, combos[val1 & 3], (val2 & 0xffff) * (val2 >> 16), val2 >> 16); break;
            case 0x4c: savedCombos.put(val2, combos[val2 & 3].clone()); break;
            case 0x6a:
                if (keyboardFamily) copyOut(events, val1, payload, val2);
                else copyOut(attributes[val1 % 3], 0, payload, attributes[0].length);
                break;
            case 0x6b:
                if (keyboardFamily) copyIn(out, events, val1, val2);
                else copyIn(out, attributes[val1 % 3], 0, val2);
                break;
            case 0x71: savedAttributes = new byte[][]{attributes[0].clone(), attributes[1].clone(), attributes[2].clone()}; break;
            case 0x6c:
                if (keyboardFamily) copyOut(kbPlanes[(val1 >> 16) % 5], val1 & 0xffff, payload, val2);
                else copyOut(events, val1, payload, val2);
                break;
            case 0x6d:
                if (keyboardFamily) copyIn(out, kbPlanes[(val1 >> 16) % 5], val1 & 0xffff, val2);
                else copyIn(out, events, val1, val2);
                break;
            case 0x6f:
                int button = val2 % attributes[0].length;
                attributes[0][button] = (byte) (val1 != 0 ? attributes[0][button] | 0x80 : attributes[0][button] & 0x7f);
                break;
            case 0x3e: case 0x1d: case 0x63:
                values.put(cmd, new int[]{val1, val2});
                break;
            default:
                int[] kept = values.get(cmd);
                if (kept != null) { replyVal1 = kept[0]; replyVal2 = kept[1]; }
                break;
        }
        byte[] reply = new byte[64];
        reply[0] = (byte) cmd;
        reply[1] = 0x0e;
        putInt(reply, 2, replyVal1);
        putInt(reply, 6, replyVal2);
        putInt(reply, 10, MAGIC);
        int sum = 0;
        for (int i = 0; i < 14; i++) sum += reply[i] & 0xff;
        putInt(reply, 14, sum);
        System.arraycopy(payload, 0, reply, 18, payload.length);
        return reply;
    }

    private static int slot(int phone, int game) {
        return (phone << 8) | game;
    }

    private static int text(byte[] payload, String s) {
        byte[] bytes = s.getBytes();
        System.arraycopy(bytes, 0, payload, 0, bytes.length);
        return bytes.length;
    }

    private static void copyOut(byte[] table, int from, byte[] payload, int len) {
        len = Math.max(0, Math.min(Math.min(len, payload.length), table.length - from));
        if (from >= 0 && len > 0) System.arraycopy(table, from, payload, 0, len);
    }

    private static void copyIn(byte[] out, byte[] table, int to, int len) {
        len = Math.max(0, Math.min(Math.min(len, 46), table.length - to));
        if (to >= 0 && len > 0) System.arraycopy(out, 18, table, to, len);
    }

    static int getInt(byte[] buf, int off) {
        return (buf[off] & 0xff) | (buf[off + 1] & 0xff) << 8 | (buf[off + 2] & 0xff) << 16 | (buf[off + 3] & 0xff) << 24;
    }

    static void putInt(byte[] buf, int off, int v) {
        for (int i = 0; i < 4; i++) buf[off + i] = (byte) (v >> (8 * i));
    }
}
