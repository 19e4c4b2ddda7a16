/*
 * Checks that opening the data panel while the quick panel is open turns the quick menu icon back
 * to its unselected image. The service runs without an adapter and with its guide switched off.
 */
package com.syvitro.soeghtool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuServiceTest {
    @Test
    public void dataClosesQuickPanelUnselected() {
        ShadowSettings.setCanDrawOverlays(true);
        ((GlobalVar) RuntimeEnvironment.getApplication()).setIsFloatMenuGuide(false);
        FloatMenuService s = Robolectric.buildService(FloatMenuService.class).create().startCommand(0, 0).get();
        s.ll_float_menu_quick.performClick();
        s.ll_float_menu_data.performClick();
        // The drawable's source resource shows which image is displayed.
        assertEquals(R.drawable.quick_unsel, shadowOf(s.iv_float_menu_quick.getDrawable()).getCreatedFromResId());
    }
}
