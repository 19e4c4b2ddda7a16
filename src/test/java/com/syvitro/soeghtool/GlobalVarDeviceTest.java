package com.syvitro.soeghtool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.syvitro.soeghtool.stubs.AdapterStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GlobalVarDeviceTest {
    final GlobalVar app = (GlobalVar) RuntimeEnvironment.getApplication();

    /** Plugs the stand-in in and connects as MainActivity.connect() does. */
    void connect(String name, int pid) {
        // The adapter name goes in a system property; unplug() clears it.
        System.setProperty("adapter.name", name);
        AdapterStandIn.plugIn(app, pid);
        app.myUsbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        assertTrue(app.connectDevice());
        byte[] buf = new byte[64];
        // get_DeviceName returns the byte count, and only those bytes are turned into the trimmed
        // name.
        app.setDeviceName(new String(buf, 0, app.get_DeviceName(buf)).trim());
        // Button indexes depend on the name just set, so this must come after setDeviceName.
        app.InitDeviceButtonIndex();
    }

    @After
    public void unplug() {
        // Cleared so a later test does not pick up this name.
        System.clearProperty("adapter.name");
        AdapterStandIn.unplug();
    }

    @Test
    public void keyboardTablesReadBack() {
        connect("BX1", 0xc113);
        // 160 buttons, two coordinates each, fill coorTbl's 320 slots. The largest attribute is
        // 159 × 400 = 63600, still under 65536.
        for (int i = 0; i < 160; i++) {
            app.coorTbl[i] = i * 100;
            app.attrTbl[i] = new int[]{i, i * 300, i * 400};
        }
        int[] coor = app.coorTbl.clone();
        // clone() copies only the outer array. The rows are kept intact because attrTbl is
        // replaced with new rows below, not written into.
        int[][] attr = app.attrTbl.clone();
        app.sendCoordinateToDevice_KB();
        app.sendAttributeToDevice_KB();
        app.coorTbl = new int[320];
        app.attrTbl = new int[160][3];
        app.getCoordinateFromDevice_KB();
        app.getAttributeFromDevice_KB();
        assertArrayEquals(coor, app.coorTbl);
        assertArrayEquals(attr, app.attrTbl);
    }

    @Test
    public void gamepadEventTableReadKeepsTheRest() {
        connect("GM1", 0xc113);
        // Every event entry is 7, so any entry the read drops or changes fails the comparison.
        Arrays.fill(app.attrEvTbl, 7);
        int[] want = app.attrEvTbl.clone();
        app.sendAttributeEventTableToDevice_GP(false);
        app.getAttributeEventTableFromDevice_GP();
        assertArrayEquals(want, app.attrEvTbl);
    }

    @Test
    public void ispFrameCarriesHighBytes() {
        connect("GM1", 0x3f00);
        // Product id 0x3f00 is plugged in here, unlike the other tests' 0xc113.
        app.setIspuCmdIndex(0x3000012);
        // Address 0x12345678 should be stored low byte first in DataBuf: 0x78, 0x56, 0x34, 0x12.
        assertTrue(app.WriteData(0x12345678L, new byte[]{1}, 1, 100));
        assertEquals(0x12345678, (app.DataBuf[0] & 0xff) | (app.DataBuf[1] & 0xff) << 8
                | (app.DataBuf[2] & 0xff) << 16 | (app.DataBuf[3] & 0xff) << 24);
        // A 56-byte read on the same connection must succeed.
        assertTrue(app.ReadData(new byte[56], 1, 100, true));
    }
}
