/*
 * Tests MainActivity's update button and BluetoothUtils.OTAUpdateFw under Robolectric against the
 * BleAdapterStandIn plugged into the application, whose flash array receives the written image.
 * Two tests press the button and read the status text. The rest call OTAUpdateFw through run and
 * check how it ends: after a second run on one connection, with image resources read in short
 * chunks, and after a disconnection during erase. Each success check compares the flash from
 * offset 128000 with the raw resource mr1_image_b.
 */
package com.syvitro.soeghtool;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.widget.TextView;

import com.syvitro.soeghtool.stubs.BleAdapterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothUpdateTest {
    /**
     * Field initializers run in declaration order, so the adapter is plugged in before
     * MainActivity is built and its onCreate runs.
     */
    BleAdapterStandIn ble = BleAdapterStandIn.plugIn(RuntimeEnvironment.getApplication());
    Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Presses the update button and waits until the result is shown. */
    String update() throws Exception {
        activity.findViewById(R.id.btn_main_ble_update).performClick();
        TextView text = activity.findViewById(R.id.tv_main_ble);
        // Polls up to 200 times at 10 ms, about 2 s, idling the main looper so that showBle's
        // posted runnables reach the TextView. The (?s) flag lets .* cross the newline before the
        // status line. After the limit, the current text is returned as it is.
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
        // The image must sit byte for byte at offset 128000 of the flash.
        assertArrayEquals(image, Arrays.copyOfRange(ble.flash, 128000, 128000 + image.length));
    }

    @Test
    public void verifyMismatchReportsTheError() throws Exception {
        // Puts badCell 100 bytes into the image region; the expected text names stage 4 and code
        // -1, formatted as MainActivity formats it.
        ble.badCell = 128000 + 100;
        String text = update();
        assertTrue(text, text.endsWith(activity.getString(R.string.string_main_ble_error, 4, -1)));
    }

    byte[] imageB() throws IOException {
        return activity.getResources().openRawResource(R.raw.mr1_image_b).readAllBytes();
    }

    /** Runs OTAUpdateFw as MainActivity does and returns how it ended: "done", "error" or null (no word). */
    static String run(BluetoothUtils ble) throws InterruptedException {
        // Capacity 1: add throws if the queue is already full, so a run that reported two endings
        // would throw on the callback thread.
        final BlockingQueue<String> end = new ArrayBlockingQueue<>(1);
        ble.OTAUpdateFw(new BluetoothUtils.OnUpdateListener() {
            public void onUpdateStage(int stage) {
                if (stage == BluetoothUtils.OTA_STAGE.OTA_STA_COMPLETE) end.add("done");
            }

            public void onUpdating(int complete, long total) {
            }

            public void onUpdateError(int code) {
                end.add("error");
            }
        });
        // poll returns null when neither ending arrives within 5 s.
        return end.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void aSecondUpdateOnTheSameConnectionFlashesAgain() throws Exception {
        BluetoothUtils ble = new BluetoothUtils(activity);
        assertTrue(ble.connectDevices());
        assertEquals("done", run(ble));
        // Zeroing the flash between runs means the final comparison can only pass if the second
        // run wrote the image again.
        Arrays.fill(this.ble.flash, (byte) 0);
        assertEquals("done", run(ble));
        byte[] image = imageB();
        assertArrayEquals(image, Arrays.copyOfRange(this.ble.flash, 128000, 128000 + image.length));
    }

    @Test
    public void imagesReadInSeveralChunksStayWhole() throws Exception {
        // A raw resource stream that hands out at most 1000 bytes per read.
        Context chunked = new ContextWrapper(activity) {
            public Resources getResources() {
                final Resources res = super.getResources();
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    public InputStream openRawResource(int id) {
                        return new FilterInputStream(res.openRawResource(id)) {
                            public int read(byte[] b, int off, int len) throws IOException {
                                // Capping each read at 1000 bytes forces short reads, so code that
                                // assumed one read fills its buffer would get a partial image.
                                return super.read(b, off, Math.min(len, 1000));
                            }
                        };
                    }
                };
            }
        };
        BluetoothUtils ble = new BluetoothUtils(chunked);
        // Here + binds tighter than <<, so this is (65537 << 8) + 2 = 0x01000102, which
        // MainActivity shows as 1.001.02.
        assertEquals(((1 << 16) + 1 << 8) + 2, ble.getBleCodeVer());
        assertTrue(ble.connectDevices());
        assertEquals("done", run(ble));
        byte[] image = imageB();
        assertArrayEquals(image, Arrays.copyOfRange(this.ble.flash, 128000, 128000 + image.length));
    }

    @Test
    public void aDisconnectDuringEraseReportsTheErrorAndClosesTheConnection() throws Exception {
        final BluetoothGatt[] gatt = new BluetoothGatt[1];
        BluetoothUtils ble = new BluetoothUtils(activity) {
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                super.onCharacteristicWrite(g, ch, status);
                if (ch.getValue()[0] == BLECMD.CMD_ISP_ERASE) {
                    gatt[0] = g;
                    // Status 0 is BluetoothGatt.GATT_SUCCESS; the drop comes right after super has
                    // handled the write whose first byte is CMD_ISP_ERASE.
                    shadowOf(g.getDevice()).simulateGattConnectionChange(0, BluetoothGatt.STATE_DISCONNECTED);
                }
            }
        };
        assertTrue(ble.connectDevices());
        assertEquals("error", run(ble));
        // The captured gatt must end up closed after the error, not only disconnected.
        assertTrue(shadowOf(gatt[0]).isClosed());
    }
}
