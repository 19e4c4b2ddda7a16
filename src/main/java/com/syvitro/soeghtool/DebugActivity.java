/*
 * Builds a one-time diagnostic text report in onCreate and shows it in a single TextView; the exit
 * button only finishes the activity. It reads the USB manager, device, interface, endpoints,
 * connection and mode flags, and game lists from the shared GlobalVar application object. It then
 * runs a sequence of device queries through GlobalVar, each writing into the same 64-byte buffer,
 * and decodes the result right after each call. A failed query adds an "Unknown" line instead of
 * stopping the report.
 */
package com.syvitro.soeghtool;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class DebugActivity extends Activity {

    final String TAG = "SOEDBG";
    LinearLayout ll_debug_msg;
    TextView tv_debug_msg1;
    Button tv_debug_exit;
    GlobalVar mGlobalVar;
    /**
     * One buffer is reused as the output of every query below, so each result must be decoded
     * before the next query overwrites it.
     */
    byte[] g_u8DataBuf;
    String strTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_msg_layout);
        // The cast requires the application class to be GlobalVar; any other class throws
        // ClassCastException here.
        mGlobalVar = (GlobalVar)getApplication();

        ll_debug_msg = (LinearLayout) findViewById(R.id.ll_debug_msg);
        tv_debug_msg1 = (TextView) findViewById(R.id.tv_debug_msg1);
        tv_debug_exit = (Button) findViewById(R.id.tv_debug_exit);

        g_u8DataBuf = new byte[64];

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, including areas taken by system bars.
        display.getRealMetrics(outMetrics);

        tv_debug_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        strTextView = String.format("Android API: %d\n", Build.VERSION.SDK_INT);
        // Height is printed before width, so a portrait phone shows something like 2340X1080.
        strTextView += String.format("Phone Resolution: %dX%d\n",
                outMetrics.heightPixels, outMetrics.widthPixels);

        // The USB section appears only when the manager is set, and each attached device's
        // toString gets its own line.
        if (mGlobalVar.myUsbManager != null) {
            strTextView += "Usb Mng: " + mGlobalVar.myUsbManager.toString() + "\n";
            HashMap<String, UsbDevice> deviceList = mGlobalVar.myUsbManager.getDeviceList();
            if (!deviceList.isEmpty()) {
                for (UsbDevice device : deviceList.values()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(device.toString());
                    sb.append("\n");
                    strTextView += "Usb: " + sb.toString() + "\n";
                }
            } else {
                strTextView += "Usb: deviceList empty!\n";
            }
        }

        if (mGlobalVar.myUsbDevice != null) {
            strTextView += "\nUsb Dev: " + mGlobalVar.myUsbDevice.toString() + "\n";
        }

        if (mGlobalVar.myInterface != null) {
            strTextView += "\nUsb Itf: " + mGlobalVar.myInterface.toString() + "\n";
        }

        if (mGlobalVar.epOut != null) {
            strTextView += "\nUsb epOut: " + mGlobalVar.epOut.toString() + "\n";
        }

        if (mGlobalVar.epIn != null) {
            strTextView += "\nUsb epInt: " + mGlobalVar.epIn.toString() + "\n";
        }

        if (mGlobalVar.getbIsUsbConnect() != false) {
            strTextView += "\nUsb Cnt: True \n";
        } else {
            strTextView += "\nUsb Cnt: false \n";
        }

        // A false transfer-mode flag is reported as ISP mode.
        if (mGlobalVar.getbIsTransferMode()) {
            strTextView += "\nUsb Mode: Transfer \n";
        } else {
            strTextView += "\nUsb Mode: ISP \n";
        }

        strTextView += "Game support Total: " + String.valueOf(mGlobalVar.getGameGpTotalNum()) + "\n";
        for (int i = 0; i < mGlobalVar.getGameGpTotalNum(); i++) {
            strTextView += String.format("packName[%d]: %s\n", i, mGlobalVar.getPackageName(i));
        }

        strTextView += "User Game Num: " + String.valueOf(mGlobalVar.getUserGameNum()) + "\n";
        for (int i = 0; i < mGlobalVar.getUserGameNum(); i++) {
            strTextView += String.format("UsrGmNm[%d]: %s\n", i, mGlobalVar.getUserGameName(i));
        }

        strTextView += "List Game Num: " + String.valueOf(mGlobalVar.getGameListTotalNum()) + "\n";
        strTextView += "def exist Game Num: " + String.valueOf(mGlobalVar.getGameDefExist()) + "\n";

        // get_Version fills the buffer and returns a length. Only that many bytes are copied and
        // decoded with the platform default charset, and a length of zero or less prints Unknown.
        int len = mGlobalVar.get_Version(g_u8DataBuf);
        if (len > 0) {
            byte dst[] = new byte[len];
            System.arraycopy(g_u8DataBuf, 0, dst, 0, len);
            strTextView += "FW Version : " + new String(dst) + "\n";
        } else {
            strTextView += "FW Version : Unknown\n";
        }

        // This query overwrites the version bytes that were just decoded.
        len = mGlobalVar.get_BuildDate(g_u8DataBuf);
        if (len > 0) {
            byte dst[] = new byte[len];
            System.arraycopy(g_u8DataBuf, 0, dst, 0, len);
            strTextView += "FW BuildDate : " + new String(dst) + "\n";
        } else {
            strTextView += "FW BuildDate : Unknown\n";
        }

        if (mGlobalVar.tranGet_Value(0x3B, 0x00, 0x00, g_u8DataBuf) != false) {
            // Only the first byte is shown, as a signed Java byte, so a value of 200 prints as
            // -56.
            strTextView += "gp Test : " + String.valueOf(g_u8DataBuf[0]) + "\n";
        } else {
            strTextView += "gp Test : Unknown\n";
        }

        // Two little-endian 32-bit values: serial number and its companion value
        if (mGlobalVar.tranGet_Value(0x3D, 0x00, 0x00, g_u8DataBuf) != false) {
            int serialNum=0, serialAt=0;
            for (int i = 0; i < 4; i++) {
                // Bytes 0x10, 0x27, 0, 0 give 16 after the first step and 10000 after the second.
                // The log line shows this partial sum at each step.
                serialNum += ((int)g_u8DataBuf[i] & 0xFF) << (8*i);
                serialAt += ((int)g_u8DataBuf[i+4] & 0xFF) << (8*i);
                Log.d(TAG, "ser:" + String.valueOf(g_u8DataBuf[i]) + " a=" + String.valueOf(serialNum));
            }
            strTextView += "gp Serial Num : " + String.valueOf(serialNum) + " at " + String.valueOf(serialAt) + "\n";
        } else {
            strTextView += "gp Serial Num : Unknown\n";
        }

        if (mGlobalVar.get_CurPhone(g_u8DataBuf) != false) {
            strTextView += "gp Cur Phone : " + String.valueOf(g_u8DataBuf[0]) + "\n";
        } else {
            strTextView += "gp Cur Phone : Unknown\n";
        }

        if (mGlobalVar.tranGet_Value(0x56, 0x00, 0x00, g_u8DataBuf) != false) {
            strTextView += "gp game max : " + String.valueOf(g_u8DataBuf[0]) + "\n";
        } else {
            strTextView += "gp game max : Unknown\n";
        }

        if (mGlobalVar.get_CurGame(g_u8DataBuf) != false) {
            strTextView += "gp cur game : " + String.valueOf(g_u8DataBuf[0]) + "\n";
        } else {
            strTextView += "gp cur game : Unknown\n";
        }

        if (mGlobalVar.tranGet_Value(0x5A, 0x00, 0x00, g_u8DataBuf) != false) {
            strTextView += "gp l rocker h : " + String.valueOf(g_u8DataBuf[0]) + "\n";
        } else {
            strTextView += "gp l rocker h : Unknown\n";
        }

        if (mGlobalVar.tranGet_Value(0x5C, 0x00, 0x00, g_u8DataBuf) != false) {
            strTextView += "gp l rocker v : " + String.valueOf(g_u8DataBuf[0]) + "\n";
        } else {
            strTextView += "gp l rocker v : Unknown\n";
        }

        if (mGlobalVar.tranGet_Value(0x5E, 0x00, 0x00, g_u8DataBuf) != false) {
            strTextView += "gp r rocker h : " + String.valueOf(g_u8DataBuf[0]) + "\n";
        } else {
            strTextView += "gp r rocker h : Unknown\n";
        }

        if (mGlobalVar.tranGet_Value(0x60, 0x00, 0x00, g_u8DataBuf) != false) {
            strTextView += "gp r rocker v : " + String.valueOf(g_u8DataBuf[0]) + "\n";
        } else {
            strTextView += "gp r rocker v : Unknown\n";
        }

        // The third argument is 0x80 when GlobalVar reports menu key support and 0x00 otherwise.
        if (mGlobalVar.tranGet_Value(0x62, 0x00, mGlobalVar.getIsSupportMenuKey() ? 0x80 : 0x00, g_u8DataBuf) != false) {
            strTextView += "gp wzry skill : " + String.valueOf(g_u8DataBuf[0]) + "\n";
        } else {
            strTextView += "gp wzry skill : Unknown\n";
        }

        if (mGlobalVar.tranGet_Value(0x67, 0x00, 0x00, g_u8DataBuf) != false) {
            // A first byte of zero prints "default", and any other value prints "User".
            strTextView += "gp PtTbl from : " + ((g_u8DataBuf[0] == 0x00) ? "default " : "User ") + "\n";
        } else {
            strTextView += "gp PtTbl from : Unknown\n";
        }

        // The point table is read in two halves of 16-bit little-endian values
        if (mGlobalVar.get_CurPtTbl((byte) (mGlobalVar.getDeviceMaxButton()*2), (byte)0x00, g_u8DataBuf)) {
            String strList = "";
            // Each read decodes getDeviceMaxButton() values, two bytes each with the low byte
            // first, so 0x34, 0x12 gives 4660. A button name is placed before every second value,
            // so the values are shown in pairs under tButtonName[i/2].
            int g_u16Value[] = new int[mGlobalVar.getDeviceMaxButton()*2];
            for (short i=0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                g_u16Value[i] = ((int) g_u8DataBuf[2*i+1]&0xFF) << 8;
                g_u16Value[i] += (int) g_u8DataBuf[2*i]&0xFF;
                if (i%2 == 0) {
                    strList += "[" + Transfer_Con.tButtonName[i / 2] + "]: ";
                }
                strList += String.valueOf(g_u16Value[i]) + ", ";
            }

            // The second half is requested with selector 0x01 and stored after the first. With
            // getDeviceMaxButton() of 4, it fills slots 4 to 7 under names 2 and 3. If this read
            // fails, only the first half is shown.
            if (mGlobalVar.get_CurPtTbl((byte) (mGlobalVar.getDeviceMaxButton()*2), (byte)0x01, g_u8DataBuf)) {
                for (short i=0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                    g_u16Value[(mGlobalVar.getDeviceMaxButton()+i)] = ((int) g_u8DataBuf[2*i+1]&0xFF) << 8;
                    g_u16Value[(mGlobalVar.getDeviceMaxButton()+i)] += (int) g_u8DataBuf[2*i]&0xFF;
                    if (i%2 == 0) {
                        strList += "[" + Transfer_Con.tButtonName[(mGlobalVar.getDeviceMaxButton()+i)/2] + "]: ";
                    }
                    strList += String.valueOf(g_u16Value[mGlobalVar.getDeviceMaxButton()+i]) + ", ";
                }
            }
            strTextView += "gp PtTbl : " + strList + "\n";
        } else {
            strTextView += "gp Load PtTbl fail !\n";
        }

        // The text is set once, and nothing refreshes it while the activity stays open.
        tv_debug_msg1.setText(strTextView);
    }
}
