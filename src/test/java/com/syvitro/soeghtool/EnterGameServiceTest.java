package com.syvitro.soeghtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.syvitro.soeghtool.stubs.AdapterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Job 7: the in-game icon, opened from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class EnterGameServiceTest {
    GlobalVar app;
    AdapterStandIn adapter;
    /**
     * Index of the adapter button that start() writes a function into; a test may change it before
     * calling start().
     */
    int functionButton = 3;

    @Before
    public void setUp() {
        // Granted before the service starts, so the service's overlay check passes.
        ShadowSettings.setCanDrawOverlays(true);
        app = (GlobalVar) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AdapterStandIn.unplug();
    }

    /** Connects an adapter that holds a function on button 3, opens MainActivity and taps the entry. */
    EnterGameService start() {
        adapter = AdapterStandIn.plugIn(app, 0xc113);
        // The high bit is clear here; the quick-list switch is expected to set it.
        adapter.attributes[0][functionButton] = 0x01;   // button 3: skill link, off
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_main_game_service).performClick();
        // The service is not started by MainActivity under Robolectric, only recorded, so its
        // intent is fetched and run by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(EnterGameService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(EnterGameService.class, intent).create().startCommand(0, 0).get();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, which is where sent broadcasts reach their
        // receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View v) {
        // Sends a raw down/up pair 50 ms apart at (5,5) instead of performClick, so the view's
        // touch listener sees the gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static View row(ListView list, int position) {
        // A ListView has no child rows until it is measured and laid out. A fixed 400 by 800 box
        // is used, so only rows that fit on screen can be fetched.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        // getChildAt counts visible children, which matches the adapter position only while the
        // list is not scrolled.
        return list.getChildAt(position);
    }

    @Test
    public void iconOpensTheQuickListWhoseSwitchTurnsTheFunctionOnAndBackGoesHome() {
        // Marks the guide as already seen, so the icon starts collapsed and no guide service is
        // started.
        app.getSharedPreferences("userdata", 0).edit().putBoolean("GameGuide", false).commit();
        EnterGameService service = start();
        assertFalse(service.bfloatView);
        tap(service.float_layout);
        assertTrue(service.bfloatView);
        View row = row(service.lv_btnlist, 0);
        assertEquals("Skill link", ((TextView) row.findViewById(R.id.tv_qv_btn)).getText().toString());
        row.findViewById(R.id.sw_qv_btn).performClick();
        // Turning the switch on sets bit 7: 0x01 becomes 0x81 in the adapter's attribute table.
        assertEquals((byte) 0x81, adapter.attributes[0][3]);
        // The row is laid out again so the switch state is read from a freshly bound row.
        assertTrue(((Switch) row(service.lv_btnlist, 0).findViewById(R.id.sw_qv_btn)).isChecked());
        service.float_back_layout.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStickFunctionShowsItsOwnImageInTheQuickList() {
        app.getSharedPreferences("userdata", 0).edit().putBoolean("GameGuide", false).commit();
        functionButton = 18;   // GM1 button 18: the left stick
        EnterGameService service = start();
        tap(service.float_layout);
        android.widget.ImageView image = (android.widget.ImageView) row(service.lv_btnlist, 0).findViewById(R.id.iv_qv_btn);
        // The image must be the entry at index 18 of the GM1 button image array, matching the
        // button number.
        assertEquals(app.getResources().obtainTypedArray(R.array.gm1_button_images).getResourceId(18, 0),
                shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void firstRunOpensTheListWithTheGuideAndTheGuideEndIsKept() {
        // No GameGuide preference is written, so this is a first run: the list opens at once and
        // the guide service is started.
        EnterGameService service = start();
        assertTrue(service.bfloatView);
        assertEquals(UserGuideService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent("com.syvitro.soeghtool.content"));   // no Guide extra: ignored
        idle();
        // Cleared before the guide's end broadcast, so the service only has to record the end.
        app.setIsEnterGameNeedGuide(false);
        RuntimeEnvironment.setQualifiers("+port");   // the guide ends while the icon is hidden
        app.sendBroadcast(new Intent("com.syvitro.soeghtool.content").putExtra("Guide", "Game"));
        // Six seconds of looper time let any delayed work after the broadcast run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // The end of the guide is stored as false under GameGuide, so later runs skip it.
        assertFalse(app.getSharedPreferences("userdata", 0).getBoolean("GameGuide", true));
        assertFalse(service.bIsShowWin);
    }

    @Test
    public void portraitHidesTheIconAndLandscapeBringsItBack() {
        app.getSharedPreferences("userdata", 0).edit().putBoolean("GameGuide", false).commit();
        EnterGameService service = start();
        RuntimeEnvironment.setQualifiers("+port");
        // Each orientation change is delivered as a configuration-changed broadcast, since the
        // qualifier switch alone reaches no receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertFalse(service.bIsShowWin);
        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertTrue(service.bIsShowWin);
    }

    @Test
    public void unplugStopsAlsoWhileHiddenInPortrait() {
        app.getSharedPreferences("userdata", 0).edit().putBoolean("GameGuide", false).commit();
        EnterGameService service = start();
        RuntimeEnvironment.setQualifiers("+port");
        // The detach arrives while the window is hidden in portrait and must still stop the
        // service.
        app.sendBroadcast(new Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED));
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(app.getbIsUsbConnect());
        // Robolectric only records stopSelf, so onDestroy is called directly to check that the
        // running flag is cleared.
        service.onDestroy();
        assertFalse(app.getIsGameServiceRunning());
    }
}
