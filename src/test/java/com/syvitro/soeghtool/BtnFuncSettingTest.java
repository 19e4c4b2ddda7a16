/*
 * Drives BtnFuncSetting the way the app opens it, from MainActivity's button, then reads back the
 * adapter's attribute rows and event table to check the bytes each save writes. Every test picks a
 * button and a function with the spinners, fills the shown fields and presses save. The expected
 * start and length columns show that records sit end to end in one event table, so changing one
 * button can move another. Opening a fresh activity afterwards checks that the saved bytes are
 * turned back into the same widget values. The adapter is plugged in before each test and
 * unplugged after it.
 */
package com.syvitro.soeghtool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.syvitro.soeghtool.stubs.AdapterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** BtnFuncSetting, opened from MainActivity: each function is saved to the adapter's tables. */
@RunWith(RobolectricTestRunner.class)
public class BtnFuncSettingTest {
    GlobalVar app;
    AdapterStandIn adapter;

    @Before
    public void setUp() {
        app = (GlobalVar) RuntimeEnvironment.getApplication();
        // Must run before open(), which builds MainActivity while this adapter is plugged in.
        adapter = AdapterStandIn.plugIn(app, 0xc113);
    }

    @After
    public void tearDown() {
        AdapterStandIn.unplug();
    }

    /**
     * Takes the intent MainActivity started on the click and builds BtnFuncSetting from it, so the
     * activity gets whatever extras the app passes. Each call builds a new MainActivity and
     * BtnFuncSetting. Earlier instances stay reachable, which the last test relies on. Idling the
     * main looper runs posted work before the caller reads any widget.
     */
    BtnFuncSetting open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_main_btn_func).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        BtnFuncSetting setting = Robolectric.buildActivity(BtnFuncSetting.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return setting;
    }

    /**
     * setSelection only posts the item-selected callback. Idling the main looper delivers it, so
     * the shown layout and fields follow the new position before the next step.
     */
    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The adapter's attribute row of a button: function, event start, event length. */
    int[] row(int button) {
        // Masking with 0xff reads a stored 132 or 244 as that number rather than as a negative
        // byte.
        return new int[]{adapter.attributes[0][button] & 0xff, adapter.attributes[1][button] & 0xff, adapter.attributes[2][button] & 0xff};
    }

    byte[] events(int from, int to) {
        // The end index is exclusive: events(0, 2) gives bytes 0 and 1.
        return Arrays.copyOfRange(adapter.events, from, to);
    }

    @Test
    public void directTimeOnTheLeftStickIsSavedToTheAdapter() {
        BtnFuncSetting setting = open();
        // Position 0 is the direct function. The assertion below shows it stored as 1, one more
        // than the spinner position.
        select(setting.spinner_combin_func_sel, 0);
        assertEquals(View.VISIBLE, setting.ll_func_btn_direct.getVisibility());
        setting.rb_combin_left_rocker.performClick();
        setting.et_func_btn_dir_time.setText("2500");
        setting.btn_func_combin_save.performClick();
        assertArrayEquals(new int[]{1, 0, 2}, row(0));
        // 2500 ms becomes 25, one unit per 100 ms, and choosing the left stick sets the 0x80 bit.
        // The closing 0xff gives the record its length of 2.
        assertArrayEquals(new byte[]{(byte) (0x80 | 25), (byte) 0xff}, events(0, 2));
        assertNotNull(adapter.savedAttributes);
        // Combination chosen for this button: its direct record is not shown as a combination.
        String shown = setting.tv_func_combin_view.getText().toString();
        select(setting.spinner_combin_func_sel, 2);
        assertEquals(shown, setting.tv_func_combin_view.getText().toString());
    }

    @Test
    public void comboSequenceIsSavedAndShownAgainOnReopen() {
        BtnFuncSetting setting = open();
        select(setting.spinner_combin_btn_sel, 1);
        // Spinner position 2 is stored as function 3.
        select(setting.spinner_combin_func_sel, 2);
        // 33 keys, 3 and 4 in turn: a record of 132 bytes, past what a signed byte holds.
        for (int k = 0; k < 33; k++) {
            select(setting.spinner_combin_ed_btn, 3 + k % 2);
            setting.btn_func_combin_add.performClick();
        }
        String shown = setting.tv_func_combin_view.getText().toString();
        setting.btn_func_combin_save.performClick();
        assertArrayEquals(new int[]{3, 0, 132}, row(1));
        // Each key takes four bytes. 32 keys fill bytes 0 to 127, and the 33rd starts at 128 with
        // its last byte replaced by the closing 0xff.
        assertArrayEquals(new byte[]{(byte) 0x83, 2, 3, 1, (byte) 0x84, 2, 4, 1}, events(0, 8));
        assertArrayEquals(new byte[]{(byte) 0x83, 2, 3, (byte) 0xff}, events(128, 132));
        // The function at position 6 keeps no bytes, whatever the last save left behind.
        select(setting.spinner_combin_btn_sel, 2);
        select(setting.spinner_combin_func_sel, 6);
        setting.btn_func_combin_save.performClick();
        // Position 6 is stored as 7, with start 132 directly after button 1's record and length 0.
        assertArrayEquals(new int[]{7, 132, 0}, row(2));

        BtnFuncSetting again = open();
        select(again.spinner_combin_btn_sel, 1);
        // Reopening restores both the saved function position and the sequence text, read back
        // from the record at start 0.
        assertEquals(2, again.spinner_combin_func_sel.getSelectedItemPosition());
        assertEquals(shown, again.tv_func_combin_view.getText().toString());
    }

    @Test
    public void customPullGunIsScaledToTheScreenAndSaved() {
        BtnFuncSetting setting = open();
        select(setting.spinner_combin_func_sel, 1);
        setting.rb_fpc_gun_user.performClick();
        assertEquals(View.VISIBLE, setting.ll_func_gun_user.getVisibility());
        // Threshold 500 and interval 300 become 5 and 3, the first two event bytes.
        setting.et_func_pull_gun_thr.setText("500");
        setting.et_func_pull_gun_inv.setText("300");
        // The x field takes a tenth of mRes_Hei and the y field a tenth of mRes_Wid. On reopen
        // both are expected back exactly as typed.
        setting.et_func_pull_gun_del_x.setText(String.valueOf(setting.mRes_Hei / 10));
        setting.et_func_pull_gun_del_y.setText(String.valueOf(setting.mRes_Wid / 10));
        setting.btn_func_combin_save.performClick();
        assertArrayEquals(new int[]{2, 0, 6}, row(0));
        // A tenth of the height or width is 3277 = 0xccd: low bytes in 2 and 3, high nibbles in 4.
        assertArrayEquals(new byte[]{5, 3, (byte) 0xcd, (byte) 0xcd, (byte) 0xcc, (byte) 0xff}, events(0, 6));

        BtnFuncSetting again = open();
        assertEquals(1, again.spinner_combin_func_sel.getSelectedItemPosition());
        assertEquals("500", again.et_func_pull_gun_thr.getText().toString());
        assertEquals(String.valueOf(setting.mRes_Hei / 10), again.et_func_pull_gun_del_x.getText().toString());
        assertEquals(String.valueOf(setting.mRes_Wid / 10), again.et_func_pull_gun_del_y.getText().toString());
    }

    @Test
    public void aLongerFunctionMovesTheButtonBehindTheOthers() {
        BtnFuncSetting setting = open();
        select(setting.spinner_combin_func_sel, 0);
        // Button 0 first gets a two-byte direct record at 0, and button 1 then gets one at 2.
        setting.et_func_btn_dir_time.setText("100");
        setting.btn_func_combin_save.performClick();
        select(setting.spinner_combin_btn_sel, 1);
        select(setting.spinner_combin_func_sel, 0);
        setting.et_func_btn_dir_time.setText("200");
        setting.btn_func_combin_save.performClick();
        select(setting.spinner_combin_btn_sel, 0);
        select(setting.spinner_combin_func_sel, 1);
        // Button 0 now needs six bytes. The expected rows show it moved behind button 1, which
        // moves down to start 0.
        setting.btn_func_combin_save.performClick();
        assertArrayEquals(new int[]{1, 0, 2}, row(1));
        assertArrayEquals(new int[]{2, 2, 6}, row(0));
        // Button 1's 200 ms is stored as 2 without the stick bit, then button 0's six pull bytes
        // follow from start 2.
        assertArrayEquals(new byte[]{2, (byte) 0xff, 1, 1, 70, 0, 0, (byte) 0xff}, events(0, 8));
    }

    @Test
    public void recordsPastByte127AreAppendedAndPast250Refused() {
        // Before opening, button 0 is made to own 244 bytes from 0, so the next free start is 244.
        adapter.attributes[0][0] = 3;
        adapter.attributes[2][0] = (byte) 244;
        BtnFuncSetting setting = open();
        select(setting.spinner_combin_btn_sel, 1);
        select(setting.spinner_combin_func_sel, 0);
        setting.et_func_btn_dir_time.setText("300");
        setting.btn_func_combin_save.performClick();
        assertArrayEquals(new int[]{1, 244, 2}, row(1));
        assertArrayEquals(new byte[]{3, (byte) 0xff}, events(244, 246));
        BtnFuncSetting again = open();
        select(again.spinner_combin_btn_sel, 1);
        // Reopening reads the 300 ms back from start 244, a start that is negative as a signed
        // byte.
        assertEquals("300", again.et_func_btn_dir_time.getText().toString());

        // Uses the first activity again. A six-byte pull record at 246 would end at 252, so the
        // save is refused with a toast and row 2 stays all zero.
        select(setting.spinner_combin_btn_sel, 2);
        select(setting.spinner_combin_func_sel, 1);
        setting.btn_func_combin_save.performClick();
        assertEquals("总共能键长度超出范围，请去除部分无用的功能", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[]{0, 0, 0}, row(2));
    }
}
