/*
 * Drives MainActivity under Robolectric the way a user would. Connecting shows the adapter's name
 * and version and sets the app-wide button count. An adapter attached later is picked up through a
 * USB intent. Start-up reads the saved guide flags and asks for storage permission. Entering a
 * game sends its tables, then starts FloatMenuService and the game. Each main button opens its own
 * service or activity. The adapter's name comes from a system property that tearDown clears along
 * with the adapter.
 */
package com.syvitro.soeghtool;

import static com.syvitro.soeghtool.GlobalVarTest.le16;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbManager;
import android.provider.Settings;
import android.widget.TextView;

import com.syvitro.soeghtool.stubs.AdapterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/** MainActivity joins every part: connect, enter a game, and one entry each. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    GlobalVar app;

    @Before
    public void setUp() {
        // Overlay permission is granted here, so the service buttons start their services instead
        // of opening the settings screen; the last test withdraws it.
        ShadowSettings.setCanDrawOverlays(true);
        app = (GlobalVar) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("adapter.name");
        AdapterStandIn.unplug();
    }

    MainActivity start() {
        // setup runs create, start and resume, so the activity has already tried to connect by the
        // time it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    String deviceText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_main_device)).getText().toString();
    }

    @Test
    public void connectShowsNameAndVersionAndSetsTheButtonLayout() {
        System.setProperty("adapter.name", "HN1");
        AdapterStandIn.plugIn(app, 0xc113);
        MainActivity activity = start();
        // For adapter HN1 the display reads "N1 V1.1.40", and the static TI_BUTTON_MAX becomes 18.
        assertEquals("N1 V1.1.40", deviceText(activity));
        assertEquals(18, GlobalVar.TI_BUTTON_MAX);
        assertTrue(app.getIsSupportMenuKey());
    }

    @Test
    public void withoutAnAdapterItSaysSoUntilOneIsAttached() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(activity.getString(R.string.string_main_no_device), deviceText(activity));
        AdapterStandIn.plugIn(app, 0xc113);
        // Delivering ACTION_USB_DEVICE_ATTACHED through newIntent makes the same activity connect
        // and update its text, here to the default adapter's "M1".
        controller.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertEquals("M1 V1.1.40", deviceText(activity));
    }

    @Test
    public void guideFlagsAreReadBackAndStorageIsAskedFor() {
        // GameGuide is stored as false before start. The activity reads it into
        // getIsEnterGameNeedGuide, while FloatMenu, never stored, comes back true.
        app.getSharedPreferences("userdata", 0).edit().putBoolean("GameGuide", false).commit();
        MainActivity activity = start();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(app.getIsEnterGameNeedGuide());
        assertTrue(app.getIsFloatMenuGuide());
    }

    @Test
    public void enteringAGameSendsItsTablesAndStartsTheMenuAndTheGame() {
        AdapterStandIn adapter = AdapterStandIn.plugIn(app, 0xc113);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName game = new ComponentName(Transfer_Con.defPackageName[1], "Game");
        // Registers a launcher activity for the WZRY package, so the package manager lists it
        // among the games that the enter-game dialog shows.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        MainActivity activity = start();
        activity.findViewById(R.id.btn_main_enter_game).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The registered game is expected as the last entry of gameList, and clicking that dialog
        // item enters it.
        int index = activity.gameList.size() - 1;
        assertEquals(Transfer_Con.defPackageName[1], activity.gameList.get(index).activityInfo.packageName);
        shadowOf(dialog).clickOnItem(index);

        int max = app.getDeviceMaxButton();
        // The first 2 * max entries, an x and y for each of the device's buttons, must equal the
        // game's gamepad default table.
        for (int i = 0; i < 2 * max; i++) {
            assertEquals(Game_WZRY_Data.tCOORDINATE_WZRY_GP_M[i], le16(adapter.coordinates, i));
        }
        assertEquals(FloatMenuService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Transfer_Con.defPackageName[1], shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void aKeyboardAdapterGetsTheKeyboardTables() {
        System.setProperty("adapter.name", "BX1");
        AdapterStandIn adapter = AdapterStandIn.plugIn(app, 0xc113);
        MainActivity activity = start();
        // Builds the ResolveInfo by hand and calls enterGame directly, so no dialog or package
        // registration is needed.
        ResolveInfo game = new ResolveInfo();
        game.nonLocalizedLabel = "Game";
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = Transfer_Con.defPackageName[1];
        activity.enterGame(game);
        // With BX1 the adapter receives the 320-entry keyboard table instead of the gamepad one.
        for (int i = 0; i < 320; i++) {
            assertEquals(Game_WZRY_Data.tCOORDINATE_WZRY_KB[i], le16(adapter.kbCoordinates, i));
        }
        assertEquals(FloatMenuService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachEntryOpensItsPart() {
        MainActivity activity = start();
        int[] services = {R.id.btn_main_game_service, R.id.btn_main_service};
        Class<?>[] serviceTypes = {EnterGameService.class, MainService.class};
        // Each service button should queue its own service; Robolectric only records the start,
        // which is read back here.
        for (int i = 0; i < services.length; i++) {
            activity.findViewById(services[i]).performClick();
            assertEquals(serviceTypes[i].getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        int[] activities = {R.id.btn_main_btn_func, R.id.btn_main_debug, R.id.btn_main_usb_debug};
        Class<?>[] activityTypes = {BtnFuncSetting.class, DebugActivity.class, USBDebugActivity.class};
        for (int i = 0; i < activities.length; i++) {
            activity.findViewById(activities[i]).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(activityTypes[i].getName(), opened.getComponent().getClassName());
            // Each opened screen is built from the intent it received, to check that it starts
            // with what the main screen passes.
            Robolectric.buildActivity(activityTypes[i].asSubclass(android.app.Activity.class), opened).setup();
        }
        // With overlay permission withdrawn, the same service button opens the overlay-permission
        // settings screen instead.
        ShadowSettings.setCanDrawOverlays(false);
        activity.findViewById(R.id.btn_main_service).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
