/*
 * Checks that each overlay service adds windows when started as the app starts it. Robolectric
 * records startService calls without running them, so runStarted takes the recorded intent, checks
 * its class and runs the service through create and startCommand. windows() lists the views held
 * by the shadow window manager, so a count taken before and after shows what a service added.
 */
package com.syvitro.soeghtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.syvitro.soeghtool.stubs.AdapterStandIn;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Each overlay service, started as the app starts it, adds its windows. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    GlobalVar app;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        app = (GlobalVar) RuntimeEnvironment.getApplication();
    }

    /**
     * Static so other tests can count windows the same way; it reads the application's window
     * manager, not a service's.
     */
    static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Starts the service that the app asked for last, as the system would. */
    <T extends Service> T runStarted(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 0).get();
    }

    @Test
    public void mainServiceAddsItsIcon() {
        // MainService lays out the 20 buttons of the default GM1 adapter.
        AdapterStandIn.plugIn(app, 0xc113);
        // Started through MainActivity so the intent carries what the activity puts in it.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btn_main_service).performClick();
        int before = windows().size();
        runStarted(MainService.class);
        assertTrue(windows().size() > before);
    }

    @Test
    public void enterGameServiceAddsItsIcon() {
        app.startService(new Intent(app, EnterGameService.class));
        runStarted(EnterGameService.class);
        assertTrue(windows().size() >= 1);
    }

    @Test
    public void floatMenuServiceAddsItsMenuAndStartsTheGuide() {
        app.startService(new Intent(app, FloatMenuService.class));
        // Starting FloatMenuService queues UserGuideService, the next recorded start, which adds
        // windows of its own.
        runStarted(FloatMenuService.class);
        assertTrue(windows().size() >= 1);
        int before = windows().size();
        runStarted(UserGuideService.class);
        assertTrue(windows().size() > before);
    }

    @Test
    public void settingMenuStartsButtonSettingService() {
        // With the float-menu guide turned off, no guide is queued, so ButtonSettingService
        // becomes the next recorded start after the setting click.
        app.setIsFloatMenuGuide(false);
        app.startService(new Intent(app, FloatMenuService.class));
        FloatMenuService menu = runStarted(FloatMenuService.class);
        menu.ll_float_menu_setting.performClick();
        int before = windows().size();
        runStarted(ButtonSettingService.class);
        assertTrue(windows().size() > before);
    }
}
