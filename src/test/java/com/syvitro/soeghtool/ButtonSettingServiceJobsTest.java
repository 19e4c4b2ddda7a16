/*
 * Tests ButtonSettingService as the app reaches it: a game is chosen from MainActivity,
 * FloatMenuService starts, and its setting entry starts the editor service, all in landscape. Each
 * test drives the service's views with taps, drags and dialog answers, then checks the windows it
 * has added and the adapter's coordinate, attribute, event and combo tables. Positions go to the
 * adapter as 16-bit little-endian values scaled to 0..32767 across the panel, and 32767 marks a
 * position that is not placed. Saving also writes game data to shared preferences and preset files
 * to external storage. Each open() plugs the adapter in again and builds a new service in s.
 */
package com.syvitro.soeghtool;

import static com.syvitro.soeghtool.ServicesTest.windows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * ButtonSettingService, opened as the app opens it (enter a game from MainActivity, then the float
 * menu's setting entry), in landscape as a game runs, on the default GM1 stand-in adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ButtonSettingServiceJobsTest {
    GlobalVar app;
    AdapterStandIn adapter;
    /**
     * The service under test. open() replaces it, so later calls in a test act on the newest one.
     */
    ButtonSettingService s;

    @Before
    public void setUp() {
        // Overlay permission lets the services add their windows, and mounted storage gives the
        // preset tests a place for their files.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (GlobalVar) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AdapterStandIn.unplug();
    }

    /**
     * The preferences are committed before anything starts, so the services read FloatMenu and
     * AdvSetGuide as set here. Registering a launcher activity under defPackageName[1] makes that
     * package appear in MainActivity's game list. The last list entry is then picked from the
     * dialog.
     */
    void open(boolean guide) {
        app.getSharedPreferences("userdata", 0).edit().putBoolean("FloatMenu", false).putBoolean("AdvSetGuide", guide).commit();
        adapter = AdapterStandIn.plugIn(app, 0xc113);
        ComponentName game = new ComponentName(Transfer_Con.defPackageName[1], "Game");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_main_enter_game).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(activity.gameList.size() - 1);
        // The started-service intent from entering the game builds FloatMenuService, and clicking
        // its setting entry starts ButtonSettingService. The next line checks that.
        Robolectric.buildService(FloatMenuService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0)
                .get().ll_float_menu_setting.performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ButtonSettingService.class.getName(), intent.getComponent().getClassName());
        s = Robolectric.buildService(ButtonSettingService.class, intent).create().startCommand(0, 0).get();
        // Runs the layout and other work the service posted while adding its windows.
        ShadowLooper.idleMainLooper();
    }

    static void tap(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void answer(int button) {
        tap(dialog().getButton(button));
    }

    static void touch(View v, int action, int x, int y) {
        // The arguments are down time, event time, action, x, y and meta state. The event is
        // recycled once the view has handled it.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags v so that its centre ends at (x, y), with a frame between the move and the lift. */
    static void drag(View v, int x, int y) {
        // The down lands 5 px inside the view's top-left corner as getX and getY report it.
        touch(v, MotionEvent.ACTION_DOWN, (int) v.getX() + 5, (int) v.getY() + 5);
        touch(v, MotionEvent.ACTION_MOVE, x, y);
        ShadowLooper.idleMainLooper();
        touch(v, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    /** Drags v until the remove icon shows, then drops v's centre on the middle of that icon. */
    void dropOnRemove(View v) {
        touch(v, MotionEvent.ACTION_DOWN, (int) v.getX() + 5, (int) v.getY() + 5);
        // The first move goes to an arbitrary spot so the remove icon shows. Its position is read
        // only after that, then the drop targets its middle.
        touch(v, MotionEvent.ACTION_MOVE, 400, 300);
        ShadowLooper.idleMainLooper();
        View remove = s.iv_button_setting_remove;
        int x = (int) remove.getX() + remove.getWidth() / 2, y = (int) remove.getY() + remove.getHeight() / 2;
        touch(v, MotionEvent.ACTION_MOVE, x, y);
        ShadowLooper.idleMainLooper();
        touch(v, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    /** The first tap selects a button, the second opens its advanced settings. */
    void openAdvanced(int button) {
        tap(s.iv_normal_btn[button]);
        tap(s.iv_normal_btn[button]);
    }

    void confirmAndSave() {
        tap(s.btn_advance_setting_confirm);
        tap(s.layout_button_setting_save);
    }

    /** Value k of the gamepad coordinate table as the adapter holds it. */
    int sent(int k) {
        // Values are two bytes, low first. Bytes 0x10 and 0x27 give 0x2710, which is 10000.
        return (adapter.coordinates[k * 2] & 0xff) | (adapter.coordinates[k * 2 + 1] & 0xff) << 8;
    }

    /** The adapter's event-table bytes of a button. */
    byte[] events(int button) {
        // Start and length are both masked, so records starting past 127 or longer than 127 bytes
        // are cut out correctly.
        int from = adapter.attributes[1][button] & 0xff;
        return Arrays.copyOfRange(adapter.events, from, from + (adapter.attributes[2][button] & 0xff));
    }

    int scaledY(int y) {
        // Integer division: with a panel height of 1000, y = 450 gives 14745150 / 1000 = 14745.
        return y * 32767 / s.panelHeight;
    }

    int scaledX(int x) {
        return x * 32767 / s.panelWidth;
    }

    @Test
    public void opensTheEditorAndItsFloatBarWithWords() {
        open(false);
        // windows() lists the views currently added as windows. The editor shows the draw view,
        // the button layout and the float bar together.
        assertTrue(windows().containsAll(Arrays.asList(s.myDrawView, s.button_setting_layout, s.btnFloatLayout)));
        View[] bar = {s.layout_button_setting_visible, s.layout_button_setting_back, s.layout_button_setting_reset, s.layout_button_setting_save};
        for (View item : bar) assertTrue(item.getWidth() > 0 && item.getHeight() > 0);
        assertEquals(app.getString(R.string.string_btn_setting_back), ((TextView) s.layout_button_setting_back.getChildAt(0)).getText().toString());
        assertNotNull(s.iv_btn_setting_float_visible.getDrawable());
    }

    @Test
    @Config(qualifiers = "+xxhdpi")
    public void dragRemoveAndAddAButtonThenSaveToTheAdapterAndGameData() throws Exception {
        open(false);
        // Slot 0 of the coordinate table takes y and slot 1 takes x, as the assertions after the
        // save show.
        drag(s.iv_normal_btn[0], 600, 450);
        dropOnRemove(s.iv_normal_btn[1]);
        // A removed button waits in the add panel, from where it is dragged back below.
        assertEquals(View.VISIBLE, s.iv_normal_btn[1].getVisibility());
        tap(s.layout_button_setting_save);
        assertEquals(scaledY(450), sent(0));
        assertEquals(scaledX(600), sent(1));
        // Button 1 was dropped on the remove icon, so both of its values are sent as 32767.
        assertEquals(32767, sent(2));
        assertEquals(32767, sent(3));
        String key = app.getDeviceName() + "_" + Transfer_Con.defPackageName[1];
        JSONArray saved = new JSONArray(app.getSharedPreferences("gamedata", 0).getString(key, ""));
        // The saved game data is a JSON array stored under the device name and package, and its
        // element 3 holds the same scaled y as slot 0.
        assertEquals(scaledY(450), saved.getInt(3));

        drag(s.iv_normal_btn[1], 900, 600);
        tap(s.layout_button_setting_save);
        assertEquals(scaledY(600), sent(2));
        assertEquals(scaledX(900), sent(3));
    }

    @Test
    @Config(qualifiers = "+xxhdpi")
    public void comboPositionsOfAComboButtonAreDraggedRemovedAndSaved() {
        open(false);
        // The tap sequence turns combo on for button 8. The save then writes 0xc0 as its function
        // byte, and the combo markers can be shown.
        openAdvanced(8);
        tap(s.rb_advance_setting_normal);
        tap(s.rb_advance_setting_nor_combo);
        tap(s.rb_adv_set_nor_combo_on);
        confirmAndSave();
        assertEquals((byte) 0xc0, adapter.attributes[0][8]);
        tap(s.tv_btn_set_add_rmv_combo);
        View combo = s.iv_combo_btn[0][0];
        assertEquals(View.VISIBLE, combo.getVisibility());
        drag(combo, 750, 660);
        tap(s.layout_button_setting_save);
        // Combo position 0 is stored like the coordinate table: y in bytes 0 and 1, x in bytes 2
        // and 3, low byte first.
        int y = (adapter.combos[0][0] & 0xff) | (adapter.combos[0][1] & 0xff) << 8;
        int x = (adapter.combos[0][2] & 0xff) | (adapter.combos[0][3] & 0xff) << 8;
        assertEquals(scaledY(660), y);
        assertEquals(scaledX(750), x);

        // Dropping the marker on the remove icon sets both values back to 32767.
        dropOnRemove(combo);
        tap(s.layout_button_setting_save);
        assertEquals(32767, (adapter.combos[0][0] & 0xff) | (adapter.combos[0][1] & 0xff) << 8);
        assertEquals(32767, (adapter.combos[0][2] & 0xff) | (adapter.combos[0][3] & 0xff) << 8);
    }

    @Test
    public void resetPutsTheButtonsBackAndSendsTheStoredTable() {
        open(false);
        View button = s.iv_normal_btn[0];
        float x = button.getX();
        int stored = app.coorTbl[0];
        drag(button, 200, 150);
        // Zeroing the adapter's copy first proves that reset sends the stored table again, rather
        // than leaving the old bytes in place.
        Arrays.fill(adapter.coordinates, (byte) 0);
        app.coorTbl[40] = app.coorTbl[41] = 1000;   // a stored position of combo set 0, button 0
        tap(s.layout_button_setting_reset);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Reset is confirmed with the positive button. It moves the view back exactly, and slot 0
        // again holds the value stored before the drag.
        assertEquals(x, button.getX(), 0);
        assertEquals(stored, sent(0));
        // Reset also clears the combo positions; the next save stores them cleared.
        tap(s.layout_button_setting_save);
        assertEquals(32767, app.coorTbl[40]);
        assertEquals(stored, sent(0));
    }

    @Test
    public void backAsksAboutUnsavedDragsAndReturnsToTheFloatMenu() {
        open(false);
        drag(s.iv_normal_btn[0], 200, 150);
        tap(s.layout_button_setting_back);
        // A positive answer saves the drag first, so slot 0 holds its scaled y. The service then
        // stops itself and broadcasts to show the float menu again.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(scaledY(150), sent(0));
        assertTrue(shadowOf(s).isStoppedBySelf());
        Intent show = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.syvitro.soeghtool.floatview", show.getAction());
        assertEquals("Show", show.getStringExtra("Visibility"));
    }

    @Test
    public void hideAndShowTheEditor() {
        open(false);
        tap(s.layout_button_setting_visible);
        assertFalse(windows().contains(s.button_setting_layout));
        assertFalse(windows().contains(s.myDrawView));
        // The draw view's once-a-second redraw stops with it.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 1000);
        assertEquals(app.getString(R.string.string_float_menu_visible), s.tv_btn_setting_float_visible.getText().toString());
        tap(s.layout_button_setting_visible);
        assertTrue(windows().contains(s.button_setting_layout));
        assertTrue(windows().contains(s.myDrawView));
        assertEquals(app.getString(R.string.string_float_menu_hide), s.tv_btn_setting_float_visible.getText().toString());
    }

    @Test
    public void fpsPullIsAppliedWithItsSteppersAndSaved() {
        open(false);
        openAdvanced(0);
        assertTrue(windows().contains(s.layout_advance_setting));
        tap(s.rb_advance_setting_fps);
        // Steps up the start value and down the interval value once each. Saved, they come out as
        // 21 and 9.
        tap(s.iv_advance_setting_fps_start_add);
        tap(s.iv_advance_setting_fps_inv_del);
        assertTrue(s.iv_advance_setting_fps_start_add.getWidth() > 0);
        confirmAndSave();
        assertFalse(windows().contains(s.layout_advance_setting));
        // 0x82 is the function byte the fps pull saves, and its six-byte record closes with 0xff.
        assertEquals((byte) 0x82, adapter.attributes[0][0]);
        byte[] ev = events(0);
        assertEquals(6, ev.length);
        assertEquals(21, ev[0]);
        assertEquals(9, ev[1]);
        assertEquals((byte) 0xff, ev[5]);
    }

    @Test
    public void eachOtherModeIsAppliedToItsButton() {
        open(false);
        View[][] taps = {
            {s.rb_advance_setting_moba},
            {s.rb_advance_setting_moba, s.rb_advance_setting_moba_cancel},
            {s.rb_advance_setting_moba, s.rb_advance_setting_moba_range},
            {s.rb_advance_setting_swipe, s.rb_advance_setting_swipe_left},
            {s.rb_advance_setting_normal, s.rb_advance_setting_nor_continue},
            {s.rb_advance_setting_normal},
        };
        // Expected function bytes for buttons 1 to 6, in the same order as the tap lists above. A
        // plain normal button saves 0.
        int[] modes = {0x81, 0x84, 0x89, 0x85, 0x88, 0x00};
        for (int i = 0; i < taps.length; i++) {
            openAdvanced(i + 1);
            for (View v : taps[i]) tap(v);
            confirmAndSave();
        }
        for (int i = 0; i < taps.length; i++) assertEquals("button " + (i + 1), (byte) modes[i], adapter.attributes[0][i + 1]);
        // The swipe on button 4 saves a five-byte record.
        assertEquals(5, events(3).length);
        assertEquals(View.GONE, s.rb_advance_setting_nor_combo.getVisibility());
    }

    @Test
    public void mobaRangeIsSavedAndShownAgainWithBytesPast127() {
        open(false);
        openAdvanced(1);
        tap(s.rb_advance_setting_moba);
        tap(s.rb_advance_setting_moba_range);
        s.sb_advance_setting_moba_range.setProgress(6000);
        s.sb_advance_setting_moba_range_delta.setProgress(1000);
        confirmAndSave();
        // 6000 is 0x1770 and 1000 is 0x03e8, each saved low byte first. 0xe8 is past 127 and is
        // still read back as 1000.
        assertArrayEquals(new byte[]{0x70, 0x17, (byte) 0xe8, 0x03}, Arrays.copyOf(events(1), 4));
        tap(s.iv_normal_btn[1]);   // still selected: one tap opens it again
        assertEquals(6000, s.sb_advance_setting_moba_range.getProgress());
        assertEquals(1000, s.sb_advance_setting_moba_range_delta.getProgress());
    }

    @Test
    public void aSwipeCutShortByTheScreenEdgeIsShownWithTheLeastDistance() {
        open(false);
        // Placing the button 2 px from the right edge leaves almost no room for a swipe to the
        // right.
        drag(s.iv_normal_btn[1], s.panelWidth - 2, 300);
        openAdvanced(1);
        tap(s.rb_advance_setting_swipe);
        tap(s.rb_advance_setting_swipe_right);
        confirmAndSave();
        tap(s.iv_normal_btn[1]);   // still selected: one tap opens it again
        // The distance shown on reopening is the seek bar's 100, not the room the edge leaves.
        assertEquals(100, s.sb_advance_setting_swipe_sub.getProgress());
    }

    /** Records a macro with the record button: the given button taps, then Done. */
    void record(View mode, int... buttons) {
        tap(s.rb_advance_setting_macro);
        tap(mode);
        // After the set button, each tap on a button records a step instead of selecting it.
        tap(s.btn_advance_setting_macro_btn_set);
        for (int b : buttons) tap(s.iv_normal_btn[b]);
    }

    void delay(String ms) {
        ((EditText) dialog().findViewById(R.id.input_pop_delay_layout)).setText(ms);
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void quickAndAdvancedButtonMacrosAreRecordedAndSaved() {
        open(false);
        openAdvanced(0);
        record(s.rb_advance_setting_macro_btn_quick, 1, 2);
        tap(s.btn_btn_setting_advance_confirm);
        assertTrue(windows().contains(s.layout_advance_setting));
        confirmAndSave();
        assertEquals((byte) 0x93, adapter.attributes[0][0]);
        // Each recorded button appears as 0x80 plus its index: 0x81 for button 1 and 0x82 for
        // button 2.
        assertArrayEquals(new byte[]{0, 0, (byte) 0x81, 20, 1, 10, (byte) 0x82, 20, 2}, events(0));

        openAdvanced(1);
        record(s.rb_advance_setting_macro_btn_adv, 2);
        tap(s.rb_btn_setting_combine_press);
        // The held key is released before Done, and only the step for button 2 is kept.
        delay("3000");   // past 2540 ms: cut to 254, as 0xff would end the macro
        tap(s.iv_normal_btn[2]);
        tap(s.rb_btn_setting_combine_release);
        delay("");
        tap(s.btn_btn_setting_advance_confirm);
        confirmAndSave();
        assertEquals((byte) 0x93, adapter.attributes[0][1]);
        assertArrayEquals(new byte[]{0, 0, (byte) 0x82, (byte) 254, 2}, events(1));
    }

    /** The phone's gallery: one image, whose bytes the content resolver hands out. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "bucket_display_name"});
            cursor.addRow(new Object[]{7, "Camera"});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are not used by these tests; they change nothing and report nothing done.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Test
    public void virtualMacroIsRecordedOnABackgroundFromTheGallery() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://media/external/images/media/7"),
                new FileInputStream("src/main/res/drawable-nodpi/btn_a.png"));
        open(false);
        openAdvanced(0);
        tap(s.rb_advance_setting_macro);
        tap(s.rb_advance_setting_macro_virtual);
        tap(s.btn_advance_setting_macro_virtual_set);
        // Recording a virtual macro shows its own layouts and removes the button editor until
        // Finish.
        assertTrue(windows().containsAll(Arrays.asList(s.usercombin_layout, s.button_setting_macro_virtual_bg_layout)));
        assertFalse(windows().contains(s.button_setting_layout));

        tap(s.btn_usercombin_change_bg);
        // Picking the first grid entry loads the gallery image as the background and hides the
        // list.
        tap(s.gv_bg_iv_list.getChildAt(0).findViewById(R.id.iv_gridview_icon));
        assertNotNull(s.iv_button_setting_macro_virtual_bg.getDrawable());
        assertEquals(View.GONE, s.sv_usercombin_bg_list.getVisibility());

        // One touch at (100, 100) on the background records one point.
        touch(s.iv_usercombin_bg, MotionEvent.ACTION_DOWN, 100, 100);
        touch(s.iv_usercombin_bg, MotionEvent.ACTION_UP, 100, 100);
        tap(s.btn_usercombin_change_finish);
        assertFalse(windows().contains(s.usercombin_layout));
        assertTrue(windows().containsAll(Arrays.asList(s.button_setting_layout, s.layout_advance_setting)));
        confirmAndSave();
        assertEquals((byte) 0x96, adapter.attributes[0][0]);
        int y = scaledY(100), x = scaledX(100);
        // The first point's high y byte carries 0x80 and a second, unflagged copy follows. Each
        // copy is y high, y low, x high, x low, then 10.
        assertArrayEquals(new byte[]{0, 0, (byte) (0x80 | y >> 8), (byte) y, (byte) (x >> 8), (byte) x, 10,
                (byte) (y >> 8), (byte) y, (byte) (x >> 8), (byte) x, 10}, events(0));
    }

    @Test
    public void macroEditorChangesAStepsButtonAndDelayOnConfirmOnly() {
        open(false);
        openAdvanced(0);
        record(s.rb_advance_setting_macro_btn_quick, 1);
        tap(s.btn_btn_setting_advance_confirm);
        confirmAndSave();
        // The loop runs once with Cancel and once with Confirm on the same edit. Only Confirm
        // should change the saved step.
        for (View exit : new View[]{s.btn_button_setting_macro_edit_cancel, s.btn_button_setting_macro_edit_confirm}) {
            tap(s.iv_normal_btn[0]);
            tap(s.btn_advance_setting_macro_btn_edit);
            assertTrue(windows().contains(s.layout_button_setting_macro_edit));
            tap(s.lv_button_setting_macro_edit.getChildAt(0).findViewById(R.id.btn_macro_edit_modify));
            // The first step, button 1 pressed, becomes button 0 held for 5000 ms (kept as 254).
            ((GridView) dialog().findViewById(R.id.gv_button_setting_macro_edit_pop)).performItemClick(null, 0, 0);
            ((EditText) dialog().findViewById(R.id.input_macro_edit_pop_time)).setText("5000");
            answer(AlertDialog.BUTTON_POSITIVE);
            tap(exit);
            assertTrue(windows().contains(s.layout_advance_setting));
            confirmAndSave();
            boolean kept = exit == s.btn_button_setting_macro_edit_confirm;
            // Bytes 2 and 3 hold the first step. After Cancel it stays button 1 at 20; after
            // Confirm it is button 0 at 254.
            assertArrayEquals(kept ? new byte[]{(byte) 0x80, (byte) 254} : new byte[]{(byte) 0x81, 20}, Arrays.copyOfRange(events(0), 2, 4));
        }
        // Unplugged while the editor is open: the service stops and takes the editor's window along.
        tap(s.iv_normal_btn[0]);
        tap(s.btn_advance_setting_macro_btn_edit);
        // The detach broadcast makes the service stop itself. Robolectric's stopSelf only records
        // the stop, so onDestroy is called by hand to check that the editor's window is removed.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(s).isStoppedBySelf());
        s.onDestroy();
        ShadowLooper.idleMainLooper();
        assertFalse(windows().contains(s.layout_button_setting_macro_edit));
    }

    @Test
    public void presetsAreSavedLoadedAndRecommended() throws Exception {
        // Only this preset test has the storage permission; the last test checks the refusal
        // without it.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        open(false);
        openAdvanced(0);
        tap(s.rb_advance_setting_fps);
        confirmAndSave();
        tap(s.iv_normal_btn[0]);
        tap(s.rb_advance_setting_quick_import);
        tap(s.btn_advance_setting_quick_import_save);
        answer(AlertDialog.BUTTON_POSITIVE);
        // A preset is written as SOEGHTool/<button name>_function.kae under external storage.
        File kae = new File(Environment.getExternalStorageDirectory(), "SOEGHTool/" + Transfer_Con.tButtonName[0] + "_function.kae");
        assertTrue(kae.exists());
        tap(s.btn_advance_setting_cancel);


        openAdvanced(3);
        tap(s.rb_advance_setting_quick_import);
        tap(s.btn_advance_setting_quick_import_load);
        answer(AlertDialog.BUTTON_POSITIVE);
        // The confirm dialog leads to a file list, and item 0 is button 0's preset. Loading it
        // gives button 3 the same function byte and event bytes.
        shadowOf(dialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        tap(s.btn_advance_setting_cancel);
        tap(s.layout_button_setting_save);
        assertEquals((byte) 0x82, adapter.attributes[0][3]);
        assertArrayEquals(events(0), events(3));

        openAdvanced(4);
        tap(s.rb_advance_setting_quick_import);
        tap(s.btn_advance_setting_quick_import_recommend);
        // Recommended presets are listed by file name. The first one sets function 0x96 with a
        // 22-byte record.
        assertEquals("recall_and_heal.kae", dialog().getListView().getAdapter().getItem(0));
        shadowOf(dialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        tap(s.btn_advance_setting_cancel);
        tap(s.layout_button_setting_save);
        assertEquals((byte) 0x96, adapter.attributes[0][4]);
        assertEquals(22, events(4).length);

        // A record longer than 127 bytes is exported whole: here a 130-byte macro on button 5.
        app.attrTbl[5][0] = 0x93;
        app.attrTbl[5][1] = 100;
        app.attrTbl[5][2] = 130;
        // The table is saved as game data and the editor is opened again, so the service reads
        // button 5's 130-byte record from storage.
        app.saveGameData_GP(app.curPkgName, app.curLabelName, app.coorTbl, app.attrTbl, app.attrEvTbl);
        open(false);
        openAdvanced(5);
        tap(s.rb_advance_setting_quick_import);
        tap(s.btn_advance_setting_quick_import_save);
        answer(AlertDialog.BUTTON_POSITIVE);
        File longKae = new File(kae.getParentFile(), Transfer_Con.tButtonName[5] + "_function.kae");
        // The exported JSON array has three leading entries, then one per event byte.
        assertEquals(3 + 130, new JSONArray(new String(Files.readAllBytes(longKae.toPath()))).length());
    }

    @Test
    public void testModeShowsTouchesInsteadOfMovingButtons() {
        open(false);
        View button = s.iv_normal_btn[0];
        float x = button.getX();
        tap(s.btn_btn_setting_test);
        assertEquals(app.getString(R.string.string_btn_btn_setting_exit_test), s.btn_btn_setting_test.getText().toString());
        // In test mode a touch draws a cross on the draw view and does not move the button.
        touch(button, MotionEvent.ACTION_DOWN, (int) x + 5, 100);
        touch(button, MotionEvent.ACTION_MOVE, 300, 200);
        assertTrue(s.myDrawView.bIsDrawCross);
        touch(button, MotionEvent.ACTION_UP, 300, 200);
        assertEquals(x, button.getX(), 0);
        tap(s.btn_btn_setting_test);
        assertEquals(app.getString(R.string.string_btn_btn_setting_test), s.btn_btn_setting_test.getText().toString());
    }

    @Test
    public void guideRunsFirstThenFromItsButton() {
        // With AdvSetGuide true the guide service starts first, and the draw view waits until the
        // guide is skipped.
        open(true);
        assertFalse(windows().contains(s.myDrawView));
        Intent guide = shadowOf(app).getNextStartedService();
        assertEquals(UserGuideService.class.getName(), guide.getComponent().getClassName());
        UserGuideService userGuide = Robolectric.buildService(UserGuideService.class, guide).create().startCommand(0, 0).get();
        tap(userGuide.btn_skip_user_guide);
        assertTrue(windows().contains(s.myDrawView));
        // Skipping stores AdvSetGuide false, so later opens go straight to the editor.
        assertFalse(app.getSharedPreferences("userdata", 0).getBoolean("AdvSetGuide", true));

        tap(s.btn_btn_setting_guide);
        assertEquals(UserGuideService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(windows().contains(s.myDrawView));
    }

    // Rules and error paths the parts rest on.

    @Test
    public void advancedSettingsOpenOnASecondTapOnlyAndCancelKeepsTheButton() {
        open(false);
        tap(s.iv_normal_btn[0]);
        assertFalse(windows().contains(s.layout_advance_setting));
        // The left-stick button never opens the advanced panel, even on a second tap.
        int stick = app.getDeviceLeftRockerIndex();
        tap(s.iv_normal_btn[stick]);
        tap(s.iv_normal_btn[stick]);
        assertFalse(windows().contains(s.layout_advance_setting));
        openAdvanced(0);
        tap(s.rb_advance_setting_fps);
        // Cancel drops the chosen fps mode, so the next save leaves button 0's function byte at 0.
        tap(s.btn_advance_setting_cancel);
        tap(s.layout_button_setting_save);
        assertFalse(windows().contains(s.layout_advance_setting));
        assertEquals(0, adapter.attributes[0][0]);
    }

    @Test
    public void advancedMacroIsNotDoneWhileAKeyIsHeld() {
        open(false);
        openAdvanced(0);
        record(s.rb_advance_setting_macro_btn_adv, 2);
        tap(s.rb_btn_setting_combine_press);
        delay("100");
        tap(s.btn_btn_setting_advance_confirm);
        // A press step with no release makes Done show this toast, and the panel is not shown
        // again.
        assertEquals(app.getString(R.string.string_pop_button_setting_advance_release), ShadowToast.getTextOfLatestToast());
        assertFalse(windows().contains(s.layout_advance_setting));
    }

    @Test
    public void backWithoutChangesLeavesAtOnceAndDontSaveDropsTheDrag() {
        open(false);
        // With nothing changed, back stops the service without asking.
        tap(s.layout_button_setting_back);
        assertTrue(shadowOf(s).isStoppedBySelf());

        // The adapter's menu key, pressed once (down and up), goes back once.
        open(false);
        int before = shadowOf(app).getBroadcastIntents().size();
        // The float bar is made focusable so the key events reach it. Down and up together must
        // yield exactly one broadcast.
        s.btnFloatLayout.setFocusable(true);
        s.btnFloatLayout.requestFocus();
        s.btnFloatLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        s.btnFloatLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());

        open(false);
        int stored = app.coorTbl[0];
        drag(s.iv_normal_btn[0], 200, 150);
        tap(s.layout_button_setting_back);
        // A negative answer throws the drag away: neither the stored table nor the adapter
        // changes, and the service still stops.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(stored, app.coorTbl[0]);
        assertEquals(stored, sent(0));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void testingWithUnsavedChangesOffersToSaveFirst() {
        open(false);
        drag(s.iv_normal_btn[0], 200, 150);
        tap(s.btn_btn_setting_test);
        // Agreeing to save first writes the drag to the adapter and then turns test mode on.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(scaledY(150), sent(0));
        assertTrue(s.bIsTestOn);
    }

    @Test
    public void testModeStillTestsAfterRecordingAVirtualMacro() {
        open(false);
        openAdvanced(0);
        tap(s.rb_advance_setting_macro);
        tap(s.rb_advance_setting_macro_virtual);
        tap(s.btn_advance_setting_macro_virtual_set);
        // The virtual recording is finished and cancelled before testing. Test mode still has to
        // keep drags from moving buttons.
        tap(s.btn_usercombin_change_finish);
        tap(s.btn_advance_setting_cancel);
        assertTrue(windows().contains(s.myDrawView));
        View button = s.iv_normal_btn[1];
        float x = button.getX();
        tap(s.btn_btn_setting_test);
        drag(button, 300, 200);
        assertEquals(x, button.getX(), 0);
    }

    @Test
    public void presetsNeedTheStoragePermission() {
        open(false);
        openAdvanced(0);
        tap(s.rb_advance_setting_quick_import);
        tap(s.btn_advance_setting_quick_import_save);
        assertEquals(app.getString(R.string.string_pop_float_menu_save_fail_permitted), ShadowToast.getTextOfLatestToast());
        // Without the permission, both save and recommend are refused with the same toast, and no
        // preset folder is created.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SOEGHTool").exists());
        ShadowToast.reset();
        tap(s.btn_advance_setting_quick_import_recommend);
        assertEquals(app.getString(R.string.string_pop_float_menu_save_fail_permitted), ShadowToast.getTextOfLatestToast());
    }
}
