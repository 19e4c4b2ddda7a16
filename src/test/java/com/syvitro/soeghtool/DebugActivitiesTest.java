package com.syvitro.soeghtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvitro.soeghtool.stubs.AdapterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DebugActivity and USBDebugActivity, opened from MainActivity's buttons. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivitiesTest {
    GlobalVar app;

    @Before
    public void setUp() {
        app = (GlobalVar) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AdapterStandIn.unplug();
    }

    <T extends Activity> T open(int button, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // Reads the intent MainActivity just fired rather than launching it. The target is then
        // built by hand with that intent, so its extras arrive as in real use.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(type, opened).setup().get();
    }

    @Test
    public void deviceReportShowsWhatTheAdapterAnswers() {
        // Product id 0xc113 is what every adapter test here plugs in.
        AdapterStandIn adapter = AdapterStandIn.plugIn(app, 0xc113);
        // The two ints under key 0x3d come back as "513 at 7" in the serial line.
        adapter.values.put(0x3d, new int[]{513, 7});
        // Only the first int under key 0x56 appears in the report: "gp game max : 11".
        adapter.values.put(0x56, new int[]{11, 0});
        adapter.curGame = 3;
        // Little-endian bytes 0x34, 0x12 give 0x1234 = 4660. That is the second value after [B];
        // untouched entries read 32767.
        adapter.coordinates[2] = 0x34;
        adapter.coordinates[3] = 0x12;
        String report = open(R.id.btn_main_debug, DebugActivity.class).tv_debug_msg1.getText().toString();
        assertTrue(report, report.contains("Usb Cnt: True"));
        assertTrue(report, report.contains("Usb Mode: Transfer"));
        assertTrue(report, report.contains("FW Version : V1.1.40"));
        assertTrue(report, report.contains("FW BuildDate : 2024-01-01"));
        assertTrue(report, report.contains("gp Serial Num : 513 at 7\n"));
        assertTrue(report, report.contains("gp game max : 11\n"));
        assertTrue(report, report.contains("gp cur game : 3\n"));
        assertTrue(report, report.contains("gp PtTbl : [B]: 32767, 4660, [A]: 32767, 32767,"));
        assertTrue(report, report.contains("[R-S]: 32767, 32767, \n"));
    }

    @Test
    public void deviceReportWithoutAnAdapterSaysUnknown() {
        DebugActivity debug = open(R.id.btn_main_debug, DebugActivity.class);
        String report = debug.tv_debug_msg1.getText().toString();
        assertTrue(report, report.contains("Usb: deviceList empty!"));
        assertTrue(report, report.contains("FW Version : Unknown"));
        assertTrue(report, report.contains("gp Serial Num : Unknown"));
        assertTrue(report, report.contains("gp Load PtTbl fail !"));
        // The exit view must finish the activity.
        debug.tv_debug_exit.performClick();
        assertTrue(debug.isFinishing());
    }

    @Test
    public void usbListingShowsTheAdapterAndItsPermission() {
        AdapterStandIn.plugIn(app, 0xc113);
        USBDebugActivity usb = open(R.id.btn_main_usb_debug, USBDebugActivity.class);
        // The id is vendor and product in hex: 0x451 is 1105 and 0xc113 is 49427, the same numbers
        // the device list prints in decimal.
        assertEquals("当前设备: GM1  ID=451,c113", usb.tv_usb_debug_my_device.getText().toString());
        assertEquals("当前设备: 已授权", usb.tv_usb_debug_permit.getText().toString());
        assertEquals("接口数目: 1", usb.tv_usb_debug_ep.getText().toString());
        String list = usb.tv_usb_debug_device_list.getText().toString();
        assertTrue(list, list.startsWith("USB01: \nUsbDevice[mName=/dev/bus/usb/001/002,mVendorId=1105,mProductId=49427"));
    }

    @Test
    public void usbListingWithoutAnAdapterSaysNoneMatched() {
        USBDebugActivity usb = open(R.id.btn_main_usb_debug, USBDebugActivity.class);
        assertEquals("没有找到匹配设备", usb.tv_usb_debug_my_device.getText().toString());
        // With nothing plugged the device list stays empty.
        assertEquals("", usb.tv_usb_debug_device_list.getText().toString());
    }
}
