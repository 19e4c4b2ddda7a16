/*
 * UserGuideService runs three guides: the float-menu guide, the game guide and the
 * advanced-setting guide, each started by the service it explains. When a guide ends, by its last
 * step or by skip, it stops itself, and a broadcast tells its starter, which stores false under
 * its key in "userdata" and in GlobalVar. The tests run the starter, then the guide it queued,
 * step through it, and check tip texts, the adapter's 0x3e value and the window count.
 */
package com.syvitro.soeghtool;

import static com.syvitro.soeghtool.ServicesTest.windows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;

import com.syvitro.soeghtool.stubs.AdapterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;


/** The three guides, started by the services that start them, end by telling their starter. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideServiceTest {
    GlobalVar app;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        app = (GlobalVar) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AdapterStandIn.unplug();
    }

    <T extends Service> ServiceController<T> runStarted(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 0);
    }

    /** Taps "next" until the guide stops itself, then lets the broadcast arrive; returns the taps. */
    static int nextToTheEnd(ServiceController<UserGuideService> guide) {
        int taps = 0;
        while (!shadowOf(guide.get()).isStoppedBySelf()) {
            guide.get().btn_user_guide_next.performClick();
            taps++;
        }
        guide.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return taps;
    }

    boolean userdata(String key) {
        // The default is true, so reading false proves the starter wrote the flag.
        return app.getSharedPreferences("userdata", 0).getBoolean(key, true);
    }

    String tip(ServiceController<UserGuideService> guide) {
        return guide.get().tv_tip_user_guide.getText().toString();
    }

    @Test
    public void floatMenuGuideMovesTheMenuKeyAndItsEndIsSavedByFloatMenuService() {
        AdapterStandIn adapter = AdapterStandIn.plugIn(app, 0xc113);
        Robolectric.buildActivity(MainActivity.class).setup();
        app.startService(new Intent(app, FloatMenuService.class));
        runStarted(FloatMenuService.class);
        // The value held before the guide starts: the guide changes it while it runs and restores
        // it exactly at the end.
        int[] hideKey = adapter.values.get(0x3e);
        int before = windows().size();
        ServiceController<UserGuideService> guide = runStarted(UserGuideService.class);
        assertEquals(app.getString(R.string.string_pop_user_guide_float_step_1), tip(guide));
        assertEquals(1, adapter.values.get(0x3e)[0]);
        assertNotEquals(hideKey[1], adapter.values.get(0x3e)[1]);
        assertEquals(9, nextToTheEnd(guide));
        assertArrayEquals(hideKey, adapter.values.get(0x3e));
        assertFalse(userdata("FloatMenu"));
        assertFalse(app.getIsFloatMenuGuide());
        // The window count returns to what it was before the guide, so the guide's layers were all
        // removed.
        assertEquals(before, windows().size());
    }

    @Test
    public void skippingTheGameGuideIsSavedByEnterGameService() {
        app.startService(new Intent(app, EnterGameService.class));
        runStarted(EnterGameService.class);
        ServiceController<UserGuideService> guide = runStarted(UserGuideService.class);
        // Skip stops the guide at once, and the broadcast after idle makes EnterGameService store
        // the flag.
        guide.get().btn_skip_user_guide.performClick();
        assertTrue(shadowOf(guide.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(userdata("GameGuide"));
        assertFalse(app.getIsEnterGameGuide());
    }

    @Test
    public void aFinishedGameGuideLeavesTheFloatMenuItsOwnGuide() {
        app.startService(new Intent(app, EnterGameService.class));
        runStarted(EnterGameService.class);
        assertEquals(6, nextToTheEnd(runStarted(UserGuideService.class)));
        assertFalse(userdata("GameGuide"));

        // Finishing the game guide leaves FloatMenu unset, so FloatMenuService still opens its own
        // guide at step 1.
        app.startService(new Intent(app, FloatMenuService.class));
        runStarted(FloatMenuService.class);
        ServiceController<UserGuideService> guide = runStarted(UserGuideService.class);
        assertEquals(app.getString(R.string.string_pop_user_guide_float_step_1), tip(guide));
        nextToTheEnd(guide);
        assertFalse(userdata("FloatMenu"));
    }

    /** ButtonSettingService keeps its overlays (and starts its guide) only in landscape. */
    @Test
    @Config(qualifiers = "land")
    public void advancedSettingGuideShowsTheSettingLayerAndItsEndIsSavedByButtonSettingService() {
        AdapterStandIn adapter = AdapterStandIn.plugIn(app, 0xc113);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The float guide is turned off so that the setting click, not a guide, is the next
        // recorded start.
        app.setIsFloatMenuGuide(false);
        app.startService(new Intent(app, FloatMenuService.class));
        runStarted(FloatMenuService.class).get().ll_float_menu_setting.performClick();
        runStarted(ButtonSettingService.class);
        int[] backKey = adapter.values.get(0x3e);
        ServiceController<UserGuideService> guide = runStarted(UserGuideService.class);
        assertNotEquals(backKey[1], adapter.values.get(0x3e)[1]);
        assertEquals(app.getString(R.string.string_pop_user_guide_adv_step_1), tip(guide));
        int before = windows().size();
        // After six steps the guide adds one window, the setting layer, hides skip and labels next
        // with the finish text; one more tap ends it.
        for (int i = 0; i < 6; i++) guide.get().btn_user_guide_next.performClick();
        assertEquals(before + 1, windows().size());
        assertEquals(View.GONE, guide.get().btn_skip_user_guide.getVisibility());
        assertEquals(app.getString(R.string.string_pop_user_guide_adv_finish), guide.get().btn_user_guide_next.getText().toString());
        assertEquals(1, nextToTheEnd(guide));
        assertArrayEquals(backKey, adapter.values.get(0x3e));
        assertFalse(userdata("AdvSetGuide"));
        assertFalse(app.getIsEnterAdvGuide());
    }

    @Test
    @Config(qualifiers = "land")
    public void unpluggingTheAdapterEndsTheGuideAndRemovesItsLayers() {
        AdapterStandIn.plugIn(app, 0xc113);
        Robolectric.buildActivity(MainActivity.class).setup();
        int before = windows().size();
        // The flag is set and the guide is started on its own, without ButtonSettingService
        // running.
        app.setIsEnterAdvGuide(true);
        app.startService(new Intent(app, UserGuideService.class));
        ServiceController<UserGuideService> guide = runStarted(UserGuideService.class);
        for (int i = 0; i < 6; i++) guide.get().btn_user_guide_next.performClick();
        // Detaching stops the guide and clears the connected flag; destroy then takes the window
        // count back to where it was.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(guide.get()).isStoppedBySelf());
        assertFalse(app.getbIsUsbConnect());
        guide.destroy();
        assertEquals(before, windows().size());
    }
}
