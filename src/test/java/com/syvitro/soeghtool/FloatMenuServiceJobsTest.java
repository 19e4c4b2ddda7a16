package com.syvitro.soeghtool;

import static com.syvitro.soeghtool.EnterGameServiceTest.idle;
import static com.syvitro.soeghtool.EnterGameServiceTest.row;
import static com.syvitro.soeghtool.EnterGameServiceTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/** Job 5: the float menu, started by MainActivity when the user enters a game. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuServiceJobsTest {
    GlobalVar app;
    /**
     * Set by enterGame(), so tests can read and seed the adapter's tables after the service
     * starts.
     */
    AdapterStandIn adapter;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        // Mounted external storage is needed for the data panel to write and list .cbf files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (GlobalVar) RuntimeEnvironment.getApplication();
        // The float menu guide was seen on an earlier run.
        app.getSharedPreferences("userdata", 0).edit().putBoolean("FloatMenu", false).commit();
    }

    @After
    public void tearDown() {
        AdapterStandIn.unplug();
    }

    /** Connects a GM1 adapter, enters the game from MainActivity and runs the service it starts. */
    FloatMenuService enterGame() {
        adapter = AdapterStandIn.plugIn(app, 0xc113);
        ComponentName game = new ComponentName(Transfer_Con.defPackageName[1], "Game");
        // Without a launcher activity for this package the game could not be listed by
        // MainActivity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_main_enter_game).performClick();
        // The last item in MainActivity's game list is chosen.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(activity.gameList.size() - 1);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FloatMenuService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(FloatMenuService.class, intent).create().startCommand(0, 0).get();
    }

    static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    int[] menuKey() {
        // The two ints stored under key 0x3e: a shown flag, then the packed menu-key position.
        return adapter.values.get(0x3e);
    }

    @Test
    public void logoHideKeyAndMenuComeUpAndTheAdapterLearnsTheMenuKey() {
        FloatMenuService menu = enterGame();
        assertTrue(menu.bIsLogoShow && menu.bIsMenuKeyShow && menu.bIsMenuShow);
        // Position is packed x in the high 16 bits and y in the low 16. For example x=100 and
        // y=200 give 6553600 + 200 = 6553800.
        assertArrayEquals(new int[]{1, app.menuOnPos_x << 16 | app.menuOnPos_y}, menuKey());
        // Tapping the logo closes the menu, and tapping the hide key then shows the no-touch
        // layer.
        tap(menu.floatLogoLayout);
        assertFalse(menu.bIsMenuShow);
        tap(menu.float_hide_layout);
        assertTrue(menu.bIsBtnNoTouchShow);
        // The game's button 0 is placed, so its icon shows on the layer.
        assertEquals(View.VISIBLE, menu.iv_normal_btn[0].getVisibility());
    }

    @Test
    public void quickListShowsTheAdapterFunctionsAndItsSwitchTurnsOneOn() {
        FloatMenuService menu = enterGame();
        // Seeded after the service started, so the quick list must read the adapter when it opens.
        adapter.attributes[0][2] = 0x03;   // button 2: button macro, off
        menu.ll_float_menu_quick.performClick();
        assertTrue(menu.bIsQuickShow);
        View row = row(menu.lv_btnlist, 0);
        assertEquals("Button macro", ((TextView) row.findViewById(R.id.tv_qv_btn)).getText().toString());
        Switch onOff = (Switch) row.findViewById(R.id.sw_qv_btn);
        assertFalse(onOff.isChecked());
        onOff.performClick();
        // Switching on sets bit 7: 0x03 becomes 0x83, both in the adapter and in app.attrTbl. The
        // int is cast to byte because 0x83 is stored as a signed value.
        assertEquals((byte) 0x83, adapter.attributes[0][2]);
        assertEquals((byte) 0x83, (byte) app.attrTbl[2][0]);
    }

    @Test
    public void menuItemsLookTheSameAfterTheirPanelIsOpenedAndClosed() {
        FloatMenuService menu = enterGame();
        // Icons and the label are captured first, then each panel is opened and closed, and all
        // three must match again.
        int quick = image(menu.iv_float_menu_quick);
        int visible = image(menu.iv_float_menu_visible);
        String word = menu.tv_float_menu_visible.getText().toString();
        menu.ll_float_menu_quick.performClick();
        menu.ll_float_menu_quick.performClick();
        menu.ll_float_menu_visible.performClick();
        menu.ll_float_menu_visible.performClick();
        assertEquals(quick, image(menu.iv_float_menu_quick));
        assertEquals(visible, image(menu.iv_float_menu_visible));
        assertEquals(word, menu.tv_float_menu_visible.getText().toString());
    }

    @Test
    public void settingHidesTheMenuAndHomeOpensMainActivity() {
        FloatMenuService menu = enterGame();
        // Home starts MainActivity.
        menu.ll_float_menu_home.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Setting hides the logo, menu and menu key, withdraws the menu key from the adapter as
        // {0, 0} and starts ButtonSettingService.
        menu.ll_float_menu_setting.performClick();
        assertFalse(menu.bIsLogoShow || menu.bIsMenuShow || menu.bIsMenuKeyShow);
        assertArrayEquals(new int[]{0, 0}, menuKey());
        assertEquals(ButtonSettingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void dataPanelSavesTheTablesAndLoadsThemBackToTheAdapter() throws Exception {
        // Saving needs write permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FloatMenuService menu = enterGame();
        // The game's 2 x max coordinates went to the adapter as 16-bit values.
        byte[] sent = Arrays.copyOf(adapter.coordinates, 4 * app.getDeviceMaxButton());
        menu.ll_float_menu_data.performClick();
        menu.btn_position_data_save.performClick();
        AlertDialog save = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(save).getView()).setText("mine");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SOEGHTool/mine.cbf").isFile());

        // The adapter's coordinates are wiped, so the check below passes only if loading sends
        // them again.
        Arrays.fill(adapter.coordinates, (byte) 0);
        menu.btn_position_data_load.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertArrayEquals(sent, Arrays.copyOf(adapter.coordinates, sent.length));
        // Loading also saves the attribute tables on the adapter.
        assertTrue(adapter.savedAttributes != null);
    }

    @Test
    public void aFileWithoutEventsClearsTheEventTable() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FloatMenuService menu = enterGame();
        JSONArray old = new JSONArray();
        // 800 numbers: 320 coordinates of 0x7fff, then 160 rows of 3 attributes, all 0. That
        // totals 320 + 480 and leaves no event entries.
        for (int i = 0; i < 800; i++) old.put(i < 320 ? 0x7fff : 0);
        app.writeFile("old.cbf", old.toString());
        // A non-zero event entry, so clearing it can be seen.
        app.attrEvTbl[3] = 9;
        menu.loadCorData();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(0, app.attrEvTbl[3]);
        // Coordinates of 0x7fff leave button 0 unplaced, so its icon is gone.
        assertEquals(View.GONE, menu.iv_normal_btn[0].getVisibility());

        // A short file is neither sent nor saved, and the game's stored tables come back.
        app.writeFile("short.cbf", "[1, 2, 3]");
        // Taken before the short file is loaded, because the adapter must not change.
        byte[] sent = adapter.coordinates.clone();
        menu.loadCorData();
        AlertDialog files = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Finds the short file by name, since the list order is not fixed by this test.
        shadowOf(files).clickOnItem(Arrays.asList(shadowOf(files).getItems()).indexOf("short.cbf"));
        assertArrayEquals(sent, adapter.coordinates);
        assertEquals(0x7fff, app.coorTbl[0]);
    }

    @Test
    public void withoutStoragePermissionNothingIsSavedOrListed() {
        FloatMenuService menu = enterGame();
        // The game picker is the newest dialog, so any later dialog would replace it as the
        // latest.
        AlertDialog gamePicker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Without permission, saving only shows a toast and opens no name dialog.
        menu.btn_position_data_save.performClick();
        assertSame(gamePicker, ShadowAlertDialog.getLatestDialog());
        assertEquals(app.getString(R.string.string_pop_float_menu_save_fail_permitted), ShadowToast.getTextOfLatestToast());
        // Loading without permission opens no file list either.
        menu.loadCorData();
        assertSame(gamePicker, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void unplugSendsTheUdpNoteAndStops() throws Exception {
        FloatMenuService menu = enterGame();
        try (DatagramSocket note = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 4000))) {
            note.setSoTimeout(2000);
            UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
            shadowOf(usb).removeUsbDevice(app.myUsbDevice);
            AdapterStandIn.unplug();
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
            idle();
            DatagramPacket packet = new DatagramPacket(new byte[8], 8);
            note.receive(packet);
            // ~16 is -17, the byte 0xEF, so the note is 2, 0xEF, 0x10, 0.
            assertArrayEquals(new byte[]{2, (byte) ~16, 16, 0}, Arrays.copyOf(packet.getData(), packet.getLength()));
        }
        assertTrue(shadowOf(menu).isStoppedBySelf());
        assertFalse(app.getbIsUsbConnect());
    }

    @Test
    public void aDetachThatLeavesAnAdapterPluggedKeepsTheMenu() {
        FloatMenuService menu = enterGame();
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        idle();
        assertFalse(shadowOf(menu).isStoppedBySelf());
        assertTrue(app.getbIsUsbConnect());
    }

    @Test
    public void hideAndShowBroadcastsTakeTheWindowsAndTheMenuKeyAlong() {
        FloatMenuService menu = enterGame();
        // Hide removes the logo and the menu key and withdraws the key from the adapter as {0, 0}.
        app.sendBroadcast(new Intent("com.syvitro.soeghtool.floatview").putExtra("Visibility", "Hide"));
        idle();
        assertFalse(menu.bIsLogoShow || menu.bIsMenuKeyShow);
        assertArrayEquals(new int[]{0, 0}, menuKey());
        // Show is sent twice. A repeated Show must still end with both windows up and the key's
        // shown flag back at 1.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent("com.syvitro.soeghtool.floatview").putExtra("Visibility", "Show"));
            idle();
        }
        assertTrue(menu.bIsLogoShow && menu.bIsMenuKeyShow);
        assertEquals(1, menuKey()[0]);
    }

    @Test
    public void firstRunOpensTheQuickListWithTheGuideAndItsEndIsKept() {
        // Clears every stored flag, so the float menu guide counts as unseen.
        app.getSharedPreferences("userdata", 0).edit().clear().commit();
        FloatMenuService menu = enterGame();
        // On a first run the quick list opens and the guide service starts.
        assertTrue(menu.bIsQuickShow);
        assertEquals(UserGuideService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        RuntimeEnvironment.setQualifiers("+port");   // the guide ends while the windows are hidden
        // Portrait is delivered before the guide ends, so the end is handled while the windows are
        // hidden.
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        app.sendBroadcast(new Intent("com.syvitro.soeghtool.content").putExtra("Guide", "Float"));
        // Thirty seconds of looper time let any delayed work after the guide ends run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        // The guide's end is stored as FloatMenu false, and the logo stays hidden in portrait.
        assertFalse(app.getSharedPreferences("userdata", 0).getBoolean("FloatMenu", true));
        assertFalse(menu.bIsLogoShow);
    }
}
