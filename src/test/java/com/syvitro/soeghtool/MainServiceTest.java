/*
 * Tests MainService, the overlay opened from MainActivity's service button. It shows an icon,
 * toucherLayout. A click opens a quick menu of per-button on/off switches, and a double click
 * stops the service. In float mode it also shows a layer of draggable button icons, iv_btn, with
 * save, reset, hide and exit buttons. Dragged positions are scaled to 0..32767 and saved both to
 * the adapter and to the "userdata" preferences. Reset reloads them from the adapter slot or from
 * those preferences. Exit, a double click or unplugging the adapter stops the service.
 */
package com.syvitro.soeghtool;

import static com.syvitro.soeghtool.EnterGameServiceTest.row;
import static com.syvitro.soeghtool.GlobalVarTest.le16;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;

import com.syvitro.soeghtool.stubs.AdapterStandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashSet;
import java.util.Set;

/** Job 8: MainService, opened from MainActivity with an HN1 adapter (18 buttons) or a GM1 (20) connected. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    GlobalVar app;
    /**
     * Replaced by every plugIn call, so a test that plugs in again checks the new adapter.
     */
    AdapterStandIn adapter;
    /**
     * Read by start to set the portrait switch; only the configuration-change test sets it.
     */
    boolean portraitGame;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        app = (GlobalVar) RuntimeEnvironment.getApplication();
        plugIn("HN1");
    }

    /**
     * Must run before start, because the activity that start builds connects to whatever adapter
     * is plugged in at that moment.
     */
    void plugIn(String name) {
        System.setProperty("adapter.name", name);
        adapter = AdapterStandIn.plugIn(app, 0xc113);
    }

    @After
    public void tearDown() {
        System.clearProperty("adapter.name");
        AdapterStandIn.unplug();
    }

    /** MainActivity connects the adapter; the user sets the float-mode switch and taps the entry. */
    MainService start(boolean floatMode) {
        // The switches are set before the click, so the intent the activity sends carries the
        // chosen float and portrait modes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.sw_main_float_mode)).setChecked(floatMode);
        ((Switch) activity.findViewById(R.id.sw_main_portrait)).setChecked(portraitGame);
        activity.findViewById(R.id.btn_main_service).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start request, so the service is built from that intent and
        // run through create and startCommand.
        return Robolectric.buildService(MainService.class, intent).create().startCommand(0, 0).get();
    }

    /**
     * Presses at (5, 5), then moves and lifts at (x, y), so the view is dragged by the difference.
     */
    static void drag(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the dialog's button finish before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void iconOpensTheQuickMenuWhoseSwitchTurnsTheFunctionOn() {
        adapter.attributes[0][1] = 0x02;   // button 1: function 2, off
        MainService service = start(false);
        // A single click opens the quick menu; the service keeps running, unlike the double click
        // in the last test.
        service.toucherLayout.performClick();
        assertFalse(shadowOf(service).isStoppedBySelf());
        View row = row(service.lv_btnlist, 0);
        Switch onOff = (Switch) row.findViewById(R.id.sw_qv_btn);
        assertFalse(onOff.isChecked());
        onOff.performClick();
        // Turning the switch on sets bit 0x80 in the button's attribute, so 0x02 becomes 0x82.
        assertEquals((byte) 0x82, adapter.attributes[0][1]);
    }

    @Test
    public void draggedButtonsOfAGm1AreSavedToTheAdapterAndToUserdata() throws Exception {
        plugIn("GM1");
        MainService service = start(true);
        // Button 0 and button 19 are dragged, so their x and y land at entries 0, 1 and 19 * 2 =
        // 38, 39.
        drag(service.iv_btn[0], 300, 200);
        drag(service.iv_btn[19], 500, 100);
        service.btn_img_pos_save.performClick();
        // The landscape screen: x over the long side, y over the short side, scaled to 0..32767.
        DisplayMetrics m = new DisplayMetrics();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(m);
        int shortSide = Math.min(m.widthPixels, m.heightPixels), longSide = Math.max(m.widthPixels, m.heightPixels);
        // Each position is stored with y first, then x. For a 1080-pixel short side, y = 200 *
        // 32767 / 1080 = 6067 in integer division.
        int[] expected = {200 * 32767 / shortSide, 300 * 32767 / longSide, 100 * 32767 / shortSide, 500 * 32767 / longSide};
        // Stored under phone 0 and game 0 as a JSON array of coordinates.
        JSONArray saved = new JSONArray(app.getSharedPreferences("userdata", 0).getString("coordinateP00G00", "[]"));
        int[] at = {0, 1, 38, 39};
        for (int k = 0; k < at.length; k++) {
            assertEquals(expected[k], le16(adapter.coordinates, at[k]));
            assertEquals(expected[k], saved.getInt(at[k]));
        }
        // Saving also copies the whole coordinate buffer into the adapter's slot 0.
        assertArrayEquals(adapter.coordinates, adapter.coordinateSlots.get(0));
    }

    @Test
    public void eachPositionIconShowsItsOwnButtonImage() {
        // The check runs for both adapters: each icon must come from the adapter's own image
        // array, and no image may repeat.
        for (String name : new String[]{"HN1", "GM1"}) {
            plugIn(name);
            MainService service = start(true);
            Set<Integer> images = new HashSet<>();
            android.content.res.TypedArray own = app.getResources().obtainTypedArray(
                    name.equals("GM1") ? R.array.gm1_button_images : R.array.hn1_button_images);
            for (int i = 0; i < app.getDeviceMaxButton(); i++) {
                int image = shadowOf(service.iv_btn[i].getDrawable()).getCreatedFromResId();
                assertEquals(own.getResourceId(i, 0), image);
                images.add(image);
            }
            assertEquals(own.length(), app.getDeviceMaxButton());
            assertEquals(app.getDeviceMaxButton(), images.size());
        }
    }

    @Test
    public void resetTakesTheAdapterSlotOfTheCurrentGame() {
        // The first 8 bytes of the adapter's slot 0 are 0x10, so entries 0 and 1 read as 0x1010.
        // Reset after a drag must restore exactly these values.
        for (int i = 0; i < 8; i++) adapter.coordinates[i] = 0x10;
        adapter.coordinateSlots.put(0, adapter.coordinates.clone());
        MainService service = start(true);
        drag(service.iv_btn[0], 300, 200);
        service.btn_img_pos_reset.performClick();
        confirm();
        assertEquals(0x1010, app.getPTTable()[0]);
        assertEquals(0x1010, app.getPTTable()[1]);
    }

    @Test
    public void resetTakesTheLocalSlotForAGameFrom11On() {
        // With the adapter reporting game 12, reset reads the position from the "coordinateP00G12"
        // preference and not from an adapter slot.
        adapter.curGame = 12;
        app.getSharedPreferences("userdata", 0).edit().putString("coordinateP00G12", "[100, 200]").commit();
        MainService service = start(true);
        service.btn_img_pos_reset.performClick();
        confirm();
        assertEquals(100, app.getPTTable()[0]);
        assertEquals(200, app.getPTTable()[1]);
    }

    @Test
    public void exitGoesHomeAndAsksFirstWhenAButtonWasMoved() {
        MainService service = start(true);
        // Nothing has moved, so exit goes home and stops at once, without a dialog.
        service.btn_img_pos_exit.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());

        service = start(true);
        drag(service.iv_btn[0], 300, 200);
        service.btn_img_pos_exit.performClick();
        // Until the dialog is confirmed, nothing is saved to the adapter; confirming fills slot 0.
        assertTrue(adapter.coordinateSlots.isEmpty());
        confirm();
        assertTrue(adapter.coordinateSlots.containsKey(0));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void hideTakesThePositionLayerAwayAndTheIconBringsItBack() {
        MainService service = start(true);
        CharSequence word = service.btn_img_pos_hide.getText();
        // Hiding changes the button's text and removes the position layer; a click on the icon
        // brings the layer back.
        service.btn_img_pos_hide.performClick();
        assertNotEquals(word, service.btn_img_pos_hide.getText());
        assertFalse(ServicesTest.windows().contains(service.floatLayout));
        service.toucherLayout.performClick();
        assertTrue(ServicesTest.windows().contains(service.floatLayout));
    }

    @Test
    public void draggingTheIconOpensNoMenu() {
        MainService service = start(false);
        View icon = service.toucherLayout;
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t + 50, action, 300, 200, 0);
            // The MOVE and UP events are raw at (300, 200) but local at (5, 5).
            e.offsetLocation(-295, -195);   // the window follows the finger, so the touch stays on the icon
            icon.dispatchTouchEvent(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A drag counts as moving the icon, so the quick menu window is never added.
        assertFalse(ServicesTest.windows().contains(service.quickViewLayout));
    }

    @Test
    public void aPortraitGameKeepsRunningWhenTheConfigurationChanges() {
        portraitGame = true;
        MainService service = start(false);
        // With the portrait switch on, a configuration change leaves the service running.
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aDoubleTapOnTheIconOrAnUnplugStopsIt() {
        MainService service = start(false);
        service.toucherLayout.performClick();
        service.toucherLayout.performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());

        service = start(false);
        // Detaching stops the service and clears GlobalVar's USB-connected flag.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(app.getbIsUsbConnect());
    }
}
