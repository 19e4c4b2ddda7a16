/*
 * Runs the app from one screen. onCreate wires the buttons and switches to the shared GlobalVar
 * application object, restores the guide flags and calls connect. connect reads the adapter's
 * name, version, current phone and current game into GlobalVar, and onNewIntent repeats it
 * whenever the activity is brought back. Entering a game loads or creates that game's tables in
 * GlobalVar, sends them to the adapter, shows the float menu and launches the game. The Bluetooth
 * button updates firmware on a worker thread that reports through showBle.
 */
package com.syvitro.soeghtool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

/**
 * The start: connects the adapter, picks and enters a game, and opens every other part.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * The Application object cast to GlobalVar; onCreate assigns it before anything else here uses
     * it.
     */
    GlobalVar mGlobalVar;
    TextView tv_main_device;
    TextView tv_main_ble;
    /**
     * Version text built once per update run; the later progress, error and done texts are
     * appended to it, so the version stays visible.
     */
    String bleInfo;
    /**
     * Last stage the update listener reported, kept so the progress and error texts can name it.
     */
    int bleStage;
    /**
     * Kept in a field so the dialog's click index maps to the same list the labels were built
     * from.
     */
    List<ResolveInfo> gameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mGlobalVar = (GlobalVar) getApplication();
        tv_main_device = (TextView) findViewById(R.id.tv_main_device);
        tv_main_ble = (TextView) findViewById(R.id.tv_main_ble);
        int[] buttons = {R.id.btn_main_enter_game, R.id.btn_main_game_service, R.id.btn_main_service,
                R.id.btn_main_btn_func, R.id.btn_main_debug, R.id.btn_main_usb_debug, R.id.btn_main_ble_update};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        ((Switch) findViewById(R.id.sw_main_float_mode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mGlobalVar.setFloatMode(isChecked);
            }
        });
        ((Switch) findViewById(R.id.sw_main_portrait)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mGlobalVar.setIsPortraitGame(isChecked);
            }
        });

        // The services save and load their tables as files under SOEGHTool/ and check for this.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous and its answer is not awaited, so the code below runs
            // whether or not it is granted.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // The services write these flags when a guide is done; they are read back at the start.
        SharedPreferences prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        // A missing key reads as true, so a fresh install shows every guide.
        mGlobalVar.setIsFloatMenuGuide(prefs.getBoolean("FloatMenu", true));
        mGlobalVar.setIsEnterGameNeedGuide(prefs.getBoolean("GameGuide", true));
        mGlobalVar.setIsAdvSetNeedGuide(prefs.getBoolean("AdvSetGuide", true));
        connect();
    }

    /** USB attach, the permission answer and the services' "back to main" all arrive here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        connect();
    }

    void connect() {
        mGlobalVar.myUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : mGlobalVar.myUsbManager.getDeviceList().values()) {
            // Requests go out for every listed device without permission and are not waited for.
            // On a first attach, connectDevice below may still fail and show the no-device text
            // until the answer brings another connect.
            if (!mGlobalVar.myUsbManager.hasPermission(device)) {
                mGlobalVar.myUsbManager.requestPermission(device, PendingIntent.getActivity(this, 0,
                        new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
            }
        }
        // One 64-byte buffer is reused for name, version, phone and game, so each result is copied
        // out before the next call overwrites it.
        byte[] buf = new byte[64];
        int len;
        // A connection with a zero-length name counts as no device, and the short-circuit skips
        // get_DeviceName when connectDevice fails.
        if (!mGlobalVar.connectDevice() || (len = mGlobalVar.get_DeviceName(buf)) == 0) {
            tv_main_device.setText(R.string.string_main_no_device);
            return;
        }
        // String.trim drops every leading and trailing char up to U+0020, so NUL padding after the
        // name is removed too.
        mGlobalVar.setDeviceName(new String(buf, 0, len).trim());
        mGlobalVar.InitDeviceButtonIndex();
        // The return of get_Version is taken as the length; a zero gives an empty version.
        String version = new String(buf, 0, mGlobalVar.get_Version(buf)).trim();
        mGlobalVar.setIsSupportMenuKey(mGlobalVar.get_IntVersion() >= mGlobalVar.SUPPORT_MENU_KEY_VER);
        // Phone and game change only when the read succeeds, otherwise GlobalVar keeps its earlier
        // values; each is the first byte of the buffer.
        if (mGlobalVar.get_CurPhone(buf)) mGlobalVar.setmCurPhone(buf[0]);
        if (mGlobalVar.get_CurGame(buf)) mGlobalVar.setmCurGame(buf[0]);
        mGlobalVar.getCurCorTbl();
        // Name and version are joined with no separator.
        tv_main_device.setText(mGlobalVar.getDeviceName() + version);
    }

    /** Overlays need the draw-over permission; without it the user is sent to grant it. */
    boolean canDrawOverlays() {
        if (Settings.canDrawOverlays(this)) return true;
        // Returns false after opening the settings screen, so the caller's action is dropped and
        // the user has to press again after granting.
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_main_enter_game) {
            pickGame();
        } else if (id == R.id.btn_main_game_service) {
            if (canDrawOverlays()) startService(new Intent(this, EnterGameService.class));
        } else if (id == R.id.btn_main_service) {
            if (canDrawOverlays()) startService(new Intent(this, MainService.class));
        } else if (id == R.id.btn_main_btn_func) {
            startActivity(new Intent(this, BtnFuncSetting.class));
        } else if (id == R.id.btn_main_debug) {
            startActivity(new Intent(this, DebugActivity.class));
        } else if (id == R.id.btn_main_usb_debug) {
            startActivity(new Intent(this, USBDebugActivity.class));
        } else if (id == R.id.btn_main_ble_update) {
            bleUpdate();
        }
    }

    /** Bluetooth LE blocks while it waits for the adapter, so this runs off the UI thread. */
    void bleUpdate() {
        // A new BluetoothUtils is made for each press, so nothing carries over from an earlier
        // run.
        final BluetoothUtils ble = new BluetoothUtils(this);
        new Thread() {
            public void run() {
                if (!ble.connectDevices()) {
                    showBle(getString(R.string.string_main_ble_none));
                    return;
                }
                ble.getDeviceVersion();
                ble.getDeviceCodeDate();
                int codeVer = ble.getBleCodeVer();
                // codeVer packs three fields in bits 24-31, 8-23 and 0-7; for 0x01000102 this
                // prints 1.001.02.
                bleInfo = getString(R.string.string_main_ble_info, ble.getBleStrFwVer().trim(), ble.strCodeDate.trim(),
                        String.format("%d.%03d.%02d", codeVer >> 24, (codeVer >> 8) & 0xffff, codeVer & 0xff));
                showBle(bleInfo);
                // Progress and error texts are rebuilt from bleInfo each time, so only the latest
                // status line shows under the version.
                ble.OTAUpdateFw(new BluetoothUtils.OnUpdateListener() {
                    public void onUpdateStage(int stage) {
                        bleStage = stage;
                        if (stage == BluetoothUtils.OTA_STAGE.OTA_STA_COMPLETE) showBle(bleInfo + "\n" + getString(R.string.string_main_ble_done));
                    }

                    public void onUpdating(int complete, long total) {
                        showBle(bleInfo + "\n" + getString(R.string.string_main_ble_progress, bleStage, complete, total));
                    }

                    public void onUpdateError(int code) {
                        showBle(bleInfo + "\n" + getString(R.string.string_main_ble_error, bleStage, code));
                    }
                });
            }
        }.start();
    }

    void showBle(final String text) {
        // Callers include the worker thread, and views may only be touched on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                tv_main_ble.setText(text);
            }
        });
    }

    void pickGame() {
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Every launcher activity is listed, games or not, in the order PackageManager returns.
        gameList = pm.queryIntentActivities(launcher, 0);
        String[] labels = new String[gameList.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = gameList.get(i).loadLabel(pm).toString();
        }
        new AlertDialog.Builder(this).setTitle(R.string.string_main_pick_game)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        enterGame(gameList.get(which));
                    }
                }).show();
    }

    void enterGame(ResolveInfo game) {
        // Without the overlay permission nothing is loaded or sent; the settings screen opens
        // instead.
        if (!canDrawOverlays()) return;
        // Set first because the load, default and save calls below are given these values.
        mGlobalVar.curPkgName = game.activityInfo.packageName;
        mGlobalVar.curLabelName = game.loadLabel(getPackageManager()).toString();
        // The adapter type decides which table set and send order is used; both paths fill the
        // same coorTbl, attrTbl and attrEvTbl arrays.
        if (mGlobalVar.getIsCurDeviceKB()) {
            if (!mGlobalVar.loadGameData_KB(mGlobalVar.curPkgName, mGlobalVar.curLabelName, mGlobalVar.coorTbl, mGlobalVar.attrTbl, mGlobalVar.attrEvTbl)) {
                // With no saved data, the preset for this package is written into the tables and
                // saved at once, so the next entry loads it instead.
                mGlobalVar.setDefaultGameData_KB(mGlobalVar.curPkgName, mGlobalVar.coorTbl, mGlobalVar.attrTbl, mGlobalVar.attrEvTbl);
                mGlobalVar.saveGameData_KB(mGlobalVar.curPkgName, mGlobalVar.curLabelName, mGlobalVar.coorTbl, mGlobalVar.attrTbl, mGlobalVar.attrEvTbl);
            }
            mGlobalVar.sendCoordinateToDevice_KB();
            mGlobalVar.sendAttributeToDevice_KB();
            mGlobalVar.sendAttributeEventTableToDevice_KB();
            mGlobalVar.sendLocalSettingToDevice();
        } else {
            if (!mGlobalVar.loadGameData_GP(mGlobalVar.curPkgName, mGlobalVar.curLabelName, mGlobalVar.coorTbl, mGlobalVar.attrTbl, mGlobalVar.attrEvTbl)) {
                mGlobalVar.setDefaultGameData_GP(mGlobalVar.curPkgName, mGlobalVar.coorTbl, mGlobalVar.attrTbl, mGlobalVar.attrEvTbl);
                mGlobalVar.saveGameData_GP(mGlobalVar.curPkgName, mGlobalVar.curLabelName, mGlobalVar.coorTbl, mGlobalVar.attrTbl, mGlobalVar.attrEvTbl);
            }
            mGlobalVar.sendCoordinateToDevice_GP(true);
            mGlobalVar.sendAttributeToDevice_GP(true);
            mGlobalVar.sendAttributeEventTableToDevice_GP(true);
        }
        // A running float menu is reused through the broadcast rather than started a second time.
        if (mGlobalVar.getIsFloatServiceRunning()) {
            Intent show = new Intent("com.syvitro.soeghtool.floatview");
            show.putExtra("Visibility", "Show");
            sendBroadcast(show);
        } else {
            startService(new Intent(this, FloatMenuService.class));
        }
        Intent start = getPackageManager().getLaunchIntentForPackage(mGlobalVar.curPkgName);
        // getLaunchIntentForPackage returns null for a package without a launch activity; then the
        // game is not opened, though its tables have already been sent.
        if (start != null) startActivity(start);
    }
}
