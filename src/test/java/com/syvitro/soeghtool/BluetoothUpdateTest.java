package com.syvitro.soeghtool;

import android.app.Activity;
import android.widget.TextView;

import com.syvitro.soeghtool.stubs.BleAdapterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BluetoothUpdateTest {
    BleAdapterStandIn ble = BleAdapterStandIn.plugIn(RuntimeEnvironment.getApplication());
    Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Presses the update button and waits until the result is shown. */
    String update() throws Exception {
        activity.findViewById(R.id.btn_main_ble_update).performClick();
        TextView text = activity.findViewById(R.id.tv_main_ble);
        for (int i = 0; i < 200 && !text.getText().toString().matches("(?s).*(done|failed).*"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return text.getText().toString();
    }

    @Test
    public void updateFlashesTheImage() throws Exception {
        String text = update();
        assertTrue(text, text.endsWith(activity.getString(R.string.string_main_ble_done)));
        InputStream in = activity.getResources().openRawResource(R.raw.mr1_image_b);
        byte[] image = in.readAllBytes();
        assertArrayEquals(image, Arrays.copyOfRange(ble.flash, 128000, 128000 + image.length));
    }

    @Test
    public void verifyMismatchReportsTheError() throws Exception {
        ble.badCell = 128000 + 100;
        String text = update();
        assertTrue(text, text.endsWith(activity.getString(R.string.string_main_ble_error, 4, -1)));
    }
}
