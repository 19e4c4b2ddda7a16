/*
 * Robolectric tests for the advanced-settings panel of button 0 in ButtonSettingService. Each test
 * opens the panel through openAdvance(), changes a mode or a control, confirms, and then checks
 * either the control shown on reopening or the event table the service wrote. start() grants the
 * overlay permission before the service is built, created and sent a start command.
 */
package com.syvitro.soeghtool;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ButtonSettingServiceTest {
    /**
     * Built again before every test, so no panel state carries from one test to the next.
     */
    ButtonSettingService s;

    @Before
    public void start() {
        ShadowSettings.setCanDrawOverlays(true);
        s = Robolectric.buildService(ButtonSettingService.class).create().startCommand(0, 0).get();
    }

    /** Opens button 0's advanced panel: one tap selects it, a tap on the selected button opens it. */
    void openAdvance() {
        // A flag of 1 means a button is already selected, so one tap is enough; otherwise an extra
        // tap selects it first.
        if (s.mBtnEditFlag != 1) s.iv_normal_btn[0].performClick();
        s.iv_normal_btn[0].performClick();
    }

    @Test
    public void fpsDeltaSurvivesASecondApply() {
        openAdvance();
        s.rb_advance_setting_fps.performClick();
        // Moves the delta to 10 and confirms. The panel is then confirmed a second time with
        // nothing changed, and the reopened seek bar must still read 10.
        s.sb_advance_setting_fps_delta.setProgress(10);
        s.btn_advance_setting_confirm.performClick();
        openAdvance();
        s.btn_advance_setting_confirm.performClick();
        openAdvance();
        assertEquals(10, s.sb_advance_setting_fps_delta.getProgress());
    }

    @Test
    public void mobaRightOnlyClearsLeft() {
        openAdvance();
        s.rb_advance_setting_moba.performClick();
        s.btn_advance_setting_confirm.performClick();
        openAdvance();
        // Moba mode was confirmed once, so the reopened panel shows its direction boxes; only the
        // right box is left checked.
        s.ckb_adv_set_moba_dir_left.setChecked(false);
        s.ckb_adv_set_moba_dir_right.setChecked(true);
        s.btn_advance_setting_confirm.performClick();
        // Masks the byte with 0xff to get an unsigned index into the auto-event table. The top two
        // bits of that entry must be exactly 0x40: bit 6 set, bit 7 clear.
        assertEquals(0x40, s.g_u8tAutoEventTbl[s.g_u8tAttrTable[0][1] & 0xff] & 0xc0);
    }
}
