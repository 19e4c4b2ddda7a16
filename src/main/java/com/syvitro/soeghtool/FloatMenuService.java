/*
 * Keeps a group of overlay windows above other apps: a draggable logo, a hide key, a menu bar, a
 * quick list of button functions, a save/load panel and a touch-through full-screen layer that
 * draws each button's mapped position. onCreate sizes them from the real display, with the longer
 * side as width, and posts a 15-second timer that half-hides the logo and closes the menu and
 * quick list; presses on the menus pause it. Local copies of GlobalVar tables drive the drawing,
 * and edits go back through GlobalVar to the device and the saved game data. Broadcasts and the
 * setting item call showWin or hideWin to add or remove the windows together.
 */
package com.syvitro.soeghtool;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FloatMenuService extends Service {
    final String TAG = "SOEFMS";
    final int MENU_STAY_TIME = 15000;   // 15s
    private static final String CHANNEL_ID = "com.syvitro.soeghtool";
    /**
     * Half the side of every drawn button icon, in pixels. showFloatImage replaces this start
     * value with dip2px(10) scaled by the normal icon size setting before any icon is placed.
     */
    private int mImageHalfSize = 20;//半徑 dip
    /**
     * Side of the square logo window in pixels. onCreate replaces the start value from the float
     * icon size setting, and the half-collapse scroll, the drag centring and the overlap snapping
     * all use it.
     */
    private int floatWindowSize = 100;
    /**
     * Width and height in pixels of the hide key window, which sits one pixel to the right of the
     * logo window.
     */
    private int mFloatHideSize = 5;
    /**
     * True while float_hide_layout is attached to the window manager.
     */
    boolean bIsMenuKeyShow = false;
    /**
     * Set once showFloatImage has created the icon views and added them to layout_btn_notouch.
     * Later calls only update image, position, alpha and visibility, so no view is added twice.
     */
    boolean bIsImageAlreadyCreate = false;

    /**
     * params is the logo window, paramsFloat the menu bar and paramsHide the hide key. paramsBtn
     * is the full-screen icon layer, paramsQuick the quick list and paramsPosition the save/load
     * panel.
     */
    WindowManager.LayoutParams params;
    WindowManager.LayoutParams paramsFloat;
    WindowManager.LayoutParams paramsHide;
    WindowManager.LayoutParams paramsDraw;
    WindowManager.LayoutParams paramsBtn;
    WindowManager.LayoutParams paramsQuick;
    WindowManager.LayoutParams paramsPosition;

    WindowManager windowManager;
    ConstraintLayout floatLogoLayout;
    LinearLayout layout_float_menu, quickViewLayout, ll_position_data;
    AbsoluteLayout float_hide_layout;
    AbsoluteLayout layout_btn_notouch;
    LinearLayout ll_float_menu_quick, ll_float_menu_setting, ll_float_menu_home, ll_float_menu_visible, ll_float_menu_data;
    TextView tv_float_menu_visible;
    ImageView iv_float_menu_quick, iv_float_menu_visible, iv_float_menu_data;
    ListView lv_btnlist;
    Button btn_position_data_save;
    Button btn_position_data_load;
    FuncAdapter funcAdapter;

    /**
     * Local copies of GlobalVar.coorTbl. pttbl_temp holds the normal buttons, and each
     * combo_pttbl_temp row holds one combo block. Each button takes two ints, y first then x,
     * scaled so that 0x7FFF is the far edge of the screen. A pair of 0x7FFF, 0x7FFF marks a button
     * with no position.
     */
    private int[] pttbl_temp;
    private int[][] combo_pttbl_temp;
    /**
     * Icon views on the full-screen layer. showFloatImage fills one per entry of the chosen image
     * array, so the normal image array must hold at most 25 items and each combo image array at
     * most 23.
     */
    ImageView[] iv_normal_btn;
    ImageView[][] iv_combo_btn;

    /**
     * panelHeight is the shorter and panelWidth the longer side of the real display in pixels,
     * whatever the current rotation. Every 0x7FFF-scaled coordinate is mapped onto these two.
     */
    int panelHeight;
    int panelWidth;
    private int S2_X = 0, S2_Y = 0;
    private int g_prvOrientation = 0;
    GlobalVar mGlobalVar;
    /**
     * Receive buffer for device reads. Attribute reads take button i from byte i + 16, so the 64
     * bytes hold at most 48 buttons.
     */
    byte[] u8DataBuffer;
    /**
     * Three attribute bytes per button, kept in step with GlobalVar.attrTbl. In byte 0 the low six
     * bits give the function, and 0 there or a whole 0xFF means none. Bit 7 is the on/off state
     * shown by the quick list switch. For buttons 8 to 11, bits 6 and 7 both set mark that combo
     * as on.
     */
    byte[][] g_u8tAttrTable;
    UdpSocketHelper udpSocketHelper;
    /**
     * Rows shown by the quick list, one per button that has a function. "btn" is the button index,
     * "func" is attribute byte 0 as a signed int and "sw" is its bit 7. FuncAdapter reads this
     * field on every call, so a newly assigned list is seen after notifyDataSetChanged.
     */
    ArrayList<Map<String, Object>> listData;

    /**
     * Each flag must be true exactly while its view is attached. WindowManager throws when a view
     * is added twice or when a detached view is removed, so the adds and removes are guarded by
     * these flags and update them.
     */
    boolean bIsLogoShow = false;
    boolean bIsBtnNoTouchShow = false;
    boolean bIsMenuShow = false;
    /**
     * True while the logo's content is scrolled up by half its size after the collapse timer. An
     * up event on the logo, or showWin, scrolls it back.
     */
    boolean bIsHalfShow = false;
    boolean bIsQuickShow = false;
    boolean bIsPositionShow = false;
    /**
     * Static, so a new instance of this service replaces them. Message what 0 on handler is the
     * collapse timer: removeMessages(0) cancels it, and each restart posts a fresh one.
     */
    private static Handler handler;
    private static Handler handlerLandscape;
    private static Handler handlerSystem;
    /**
     * Reused for each posted message. obtainMessage returns a new Message every time, so
     * reassigning these fields does not change a message already queued.
     */
    private Message message, message1, message2;

    MyBroadcastReceive myBroadcastReceive;
    private LocationManager locationManager;

    public FloatMenuService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // getRealMetrics includes the system bars, so the sizes cover the whole physical screen
        // that the full-screen overlay and the 0x7FFF coordinates span.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);

        mGlobalVar = (GlobalVar) getApplication();
        // Marks the service as running in shared state. onDestroy and the USB detach path set it
        // back to false.
        mGlobalVar.setIsFloatServiceRunning(true);
        paramsFloat = new WindowManager.LayoutParams();
        params = new WindowManager.LayoutParams();
        paramsDraw = new WindowManager.LayoutParams();
        paramsBtn = new WindowManager.LayoutParams();
        paramsQuick = new WindowManager.LayoutParams();
        paramsPosition = new WindowManager.LayoutParams();
        paramsHide = new WindowManager.LayoutParams();

        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        u8DataBuffer = new byte[64];
        // One row of three attribute bytes per device button. Rows 8 to 11 must exist for the
        // combo checks in showFloatImage.
        g_u8tAttrTable = new byte[mGlobalVar.getDeviceMaxButton()][3];
        udpSocketHelper = new UdpSocketHelper(4000, 4400);
        iv_normal_btn = new ImageView[25];
        iv_combo_btn = new ImageView[4][23];

        //setting param
        paramsFloat.format = paramsDraw.format = paramsBtn.format = paramsQuick.format = paramsPosition.format = paramsHide.format = params.format = PixelFormat.RGBA_8888;
        //windows do not take key focus; the button overlay also ignores touches
        paramsHide.flags = params.flags = paramsFloat.flags = paramsDraw.flags = paramsQuick.flags = paramsPosition.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsBtn.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        //overlay window type depends on the API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            paramsHide.type = paramsPosition.type = paramsQuick.type = paramsBtn.type = paramsDraw.type = paramsFloat.type = params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            paramsHide.type = paramsPosition.type = paramsQuick.type = paramsBtn.type = paramsDraw.type = paramsFloat.type = params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Lets every window extend into a display cutout on the short edges, so positions computed
        // from the real metrics are not shifted by the cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//android 9.0
            params.layoutInDisplayCutoutMode = paramsFloat.layoutInDisplayCutoutMode =
                    paramsBtn.layoutInDisplayCutoutMode =
                            paramsDraw.layoutInDisplayCutoutMode =
                                    paramsQuick.layoutInDisplayCutoutMode =
                                            paramsPosition.layoutInDisplayCutoutMode = paramsHide.layoutInDisplayCutoutMode =
                                                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        //x/y are measured from the top-left corner (menu and data panels: from top center)
        params.gravity = paramsDraw.gravity = paramsBtn.gravity = paramsQuick.gravity = paramsHide.gravity = Gravity.START | Gravity.TOP;
        paramsFloat.gravity = paramsPosition.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        //Set ww/wh
        Log.d(TAG, String.format("wid=%d, hei=%d", displayMetrics.widthPixels, displayMetrics.heightPixels));

        // Example: a 1080 x 2400 display held upright gives height 2400 and width 1080, so the two
        // are swapped to height 1080 and width 2400.
        panelHeight = displayMetrics.heightPixels;
        panelWidth = displayMetrics.widthPixels;
        if (panelWidth < panelHeight) {
            //swap
            panelHeight = panelWidth;
            panelWidth = displayMetrics.heightPixels;
            Log.d(TAG, "swap to Landscape Mode");
        }

        // Example: at density 3, dip2px(30) is 90. With a float icon size of 5 the window is 90 *
        // (5 + 5) / 10 = 90 px, and with 10 it is 135 px.
        floatWindowSize = (int) ((dip2px(this, 30) * (mGlobalVar.getFloat_Icon_Size() + 5) / 10.0f));
        params.width = params.height = floatWindowSize;
        paramsFloat.width = dip2px(this, 310);
        paramsFloat.height = dip2px(this, 50);
        // Puts the logo left of the centred menu bar, leaving room for the hide key. Example:
        // width 2400 and a 930 px menu (310 dp at density 3) put the menu's left edge at 735, so a
        // 90 px logo gets x = 735 - 90 - 5 - 1 = 639.
        params.x = (panelWidth - paramsFloat.width) / 2 - floatWindowSize - mFloatHideSize - 1;

        // The hide key follows the logo after a one-pixel gap. With the numbers above it starts at
        // 730 and ends at 735, the menu's left edge.
        paramsHide.x = params.x + floatWindowSize + 1;
        paramsHide.width = mFloatHideSize;
        paramsHide.height = mFloatHideSize;

        paramsBtn.width = panelWidth;//full-screen button overlay
        paramsBtn.height = panelHeight;//full-screen button overlay
        paramsQuick.width = dip2px(this, 120);
        // The quick list uses START gravity, so its x is computed to centre it. With width 2400
        // and a 360 px list (120 dp at density 3), x is 1020. Its y puts it just under the menu
        // bar.
        paramsQuick.x = panelWidth / 2 - paramsQuick.width / 2;
        paramsQuick.y = paramsFloat.height;
        paramsQuick.height = dip2px(this, 130);
        // The save/load panel has CENTER_HORIZONTAL gravity, so only y is needed to place it under
        // the menu bar, in the same spot as the quick list. The menu code shows at most one of the
        // two.
        paramsPosition.y = paramsFloat.height;
        paramsPosition.width = dip2px(this, 200);
        paramsPosition.height = dip2px(this, 150);
        // inflating the views from the layout resource
        LayoutInflater inflater = LayoutInflater.from(getApplication());
        floatLogoLayout = (ConstraintLayout) inflater.inflate(R.layout.float_layout, null);
        layout_float_menu = (LinearLayout) inflater.inflate(R.layout.float_menu_layout, null);
        quickViewLayout = (LinearLayout) inflater.inflate(R.layout.quickview_layout, null);
        ll_position_data = (LinearLayout) inflater.inflate(R.layout.position_data_layout, null);
        float_hide_layout = (AbsoluteLayout) inflater.inflate(R.layout.float_hide_layout, null);
        layout_btn_notouch = (AbsoluteLayout) inflater.inflate(R.layout.btn_notouch_layout, null);

        ll_float_menu_quick = (LinearLayout) layout_float_menu.findViewById(R.id.ll_float_menu_quick);
        ll_float_menu_setting = (LinearLayout) layout_float_menu.findViewById(R.id.ll_float_menu_setting);
        ll_float_menu_home = (LinearLayout) layout_float_menu.findViewById(R.id.ll_float_menu_home);
        ll_float_menu_visible = (LinearLayout) layout_float_menu.findViewById(R.id.ll_float_menu_visible);
        ll_float_menu_data = (LinearLayout) layout_float_menu.findViewById(R.id.ll_float_menu_data);
        iv_float_menu_visible = (ImageView) layout_float_menu.findViewById(R.id.iv_float_menu_visible);
        tv_float_menu_visible = (TextView) layout_float_menu.findViewById(R.id.tv_float_menu_visible);
        iv_float_menu_data = (ImageView) layout_float_menu.findViewById(R.id.iv_float_menu_data);
        iv_float_menu_quick = (ImageView) layout_float_menu.findViewById(R.id.iv_float_menu_quick);
        lv_btnlist = (ListView) quickViewLayout.findViewById(R.id.lv_quick_view);
        btn_position_data_save = (Button) ll_position_data.findViewById(R.id.btn_position_data_save);
        btn_position_data_load = (Button) ll_position_data.findViewById(R.id.btn_position_data_load);

        // All menu items and both panel buttons share onClickListener, which switches on the view
        // id.
        ll_float_menu_quick.setOnClickListener(onClickListener);
        ll_float_menu_setting.setOnClickListener(onClickListener);
        ll_float_menu_home.setOnClickListener(onClickListener);
        ll_float_menu_visible.setOnClickListener(onClickListener);
        ll_float_menu_data.setOnClickListener(onClickListener);
        btn_position_data_save.setOnClickListener(onClickListener);
        btn_position_data_load.setOnClickListener(onClickListener);

        // The same views also get onTouchListener, which pauses the collapse timer while a finger
        // is down. It returns false, so the click still fires.
        ll_float_menu_quick.setOnTouchListener(onTouchListener);
        ll_float_menu_setting.setOnTouchListener(onTouchListener);
        ll_float_menu_home.setOnTouchListener(onTouchListener);
        ll_float_menu_visible.setOnTouchListener(onTouchListener);
        ll_float_menu_data.setOnTouchListener(onTouchListener);
        quickViewLayout.setOnTouchListener(onTouchListener);
        //add the view to the window
        windowManager.addView(floatLogoLayout, params);
        //add hide menu key
        windowManager.addView(float_hide_layout, paramsHide);
        bIsMenuKeyShow = true;
        //add floating menu
        windowManager.addView(layout_float_menu, paramsFloat);
        // The service starts with the logo, hide key and menu bar showing, and with the quick
        // list, save/load panel and icon layer closed.
        bIsLogoShow = true;
        bIsMenuShow = true;

        //copy normal and combo coordinate tables
        pttbl_temp = new int[mGlobalVar.getDeviceMaxButton() * 2];
        // coorTbl holds five blocks of getDeviceMaxButton() * 2 ints: the normal buttons, then
        // four combo blocks. Example: with 32 buttons each block is 64 ints and combo block i
        // starts at 64 * (i + 1). The last block then starts at 256, so coorTbl needs at least 320
        // ints.
        combo_pttbl_temp = new int[4][mGlobalVar.getDeviceMaxButton() * 2];
        System.arraycopy(mGlobalVar.coorTbl, 0, pttbl_temp, 0, mGlobalVar.getDeviceMaxButton() * 2);
        for (int i = 0; i < 4; i++) {
            System.arraycopy(mGlobalVar.coorTbl, mGlobalVar.getDeviceMaxButton() * (i + 1) * 2, combo_pttbl_temp[i], 0, mGlobalVar.getDeviceMaxButton() * 2);
        }

        //init listview
        listData = new ArrayList<Map<String, Object>>();
        // The byte cast keeps the low 8 bits of each stored value, so a stored 0x83 becomes the
        // signed byte -125.
        for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
            for (int j = 0; j < 3; j++) {
                g_u8tAttrTable[i][j] = (byte) mGlobalVar.attrTbl[i][j];
            }
        }

        for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
            // Example: byte 0x83 has function bits 3 and is not 0xFF, so it is listed with sw
            // true. Byte 0x40 has function bits 0 and is skipped, and so is 0xFF.
            if (((g_u8tAttrTable[i][0] & 0x3F) != 0x00) && ((g_u8tAttrTable[i][0] & 0xFF) != 0xFF)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("btn", i);
                // The int cast sign-extends, so 0x83 is stored as -125. getView masks it with
                // 0x3F, which still yields 3.
                map.put("func", (int) g_u8tAttrTable[i][0]);
                if ((g_u8tAttrTable[i][0] & 0x80) == 0x80) {
                    map.put("sw", true);
                } else {
                    map.put("sw", false);
                }
                listData.add(map);
            }
        }

        // Creates and places all icon views on layout_btn_notouch now. That layer is attached only
        // when the visible item is clicked.
        showFloatImage();

        // The receiver handles USB attach and detach, configuration changes and this app's content
        // and floatview broadcasts. onDestroy unregisters it.
        myBroadcastReceive = new MyBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction("com.syvitro.soeghtool.content");
        intentFilter.addAction("com.syvitro.soeghtool.floatview");
        // From API 33 a context-registered receiver must state whether it is exported.
        // RECEIVER_NOT_EXPORTED still lets in system broadcasts and this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myBroadcastReceive, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myBroadcastReceive, intentFilter);
        }
        //collapse the logo to half and close the menus after the stay time
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The collapse does nothing while the logo is already half-hidden or the save/load
                // panel is open. Otherwise the logo's content scrolls up by half the window size
                // inside the same window, and the menu bar and quick list close. The hide key and
                // the icon layer stay.
                if (!bIsHalfShow && !bIsPositionShow) {
                    floatLogoLayout.scrollBy(0, floatWindowSize / 2);
                    windowManager.updateViewLayout(floatLogoLayout, params);
                    bIsHalfShow = true;
                    if (bIsMenuShow) {
                        windowManager.removeView(layout_float_menu);
                        bIsMenuShow = false;
                    }
                    if (bIsQuickShow) {
                        windowManager.removeView(quickViewLayout);
                        bIsQuickShow = false;
                    }
                }
            }
        };
        // Posted once, ten seconds after start, outside guide mode. If the screen is then in
        // portrait, every window is hidden. Later rotations are handled by the
        // configuration-change broadcast.
        handlerLandscape = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //get the orientation
                int orientation = getResources().getConfiguration().orientation;
                g_prvOrientation = orientation;
                if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                    hideWin();
                    Log.d(TAG, "ORIENTATION_PORTRAIT Hide Win");
                }
            }
        };


        // In guide mode the quick panel opens at once and no collapse timer is posted. The timer
        // starts only when the "com.syvitro.soeghtool.content" broadcast with Guide "Float" ends the
        // guide.
        if (mGlobalVar.getIsFloatMenuGuide()) {
            //programming guide
            if (!bIsQuickShow) {
                windowManager.addView(quickViewLayout, paramsQuick);
                bIsQuickShow = true;
            }

            // UserGuideService runs alongside the open quick list. The hide key stops it again
            // when it opens button settings during guide mode.
            Intent intent = new Intent(FloatMenuService.this, UserGuideService.class);
            startService(intent);
        } else {
            // Both timers start here with message id 0 but on different handlers. Removing id 0
            // from handler therefore leaves the orientation check queued.
            message1 = handlerLandscape.obtainMessage();
            message1.what = 0;
            message1.arg1 = paramsFloat.x;
            message1.arg2 = paramsFloat.y;
            handlerLandscape.sendMessageDelayed(message1, 10000);

            message = handler.obtainMessage();
            message.what = 0;
            message.arg1 = paramsFloat.x;
            message.arg2 = paramsFloat.y;
            handler.sendMessageDelayed(message, MENU_STAY_TIME);
        }

        // logo icon callback
        floatLogoLayout.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the last down event. The move and up cases measure the
            // drag against them.
            int prev_x = 0, prev_y = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        prev_x = (int) event.getRawX();
                        prev_y = (int) event.getRawY();
                        // Pressing the logo cancels the collapse timer, and the up case posts a
                        // new one.
                        handler.removeMessages(0);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The logo moves only after the finger leaves a 20 px box around the
                        // press, so small jitter during a tap does not shift it.
                        if (Math.abs(prev_x - (int) event.getRawX()) > 20 || Math.abs(prev_y - (int) event.getRawY()) > 20) {
                            // Only x follows the finger, which centres the logo under it. y is
                            // left unchanged, so the logo slides along its row.
                            params.x = (int) event.getRawX() - floatWindowSize / 2;
                            windowManager.updateViewLayout(floatLogoLayout, params);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, a half-hidden logo is first restored in full and nothing
                        // else is toggled. For a full logo, less than 50 px of travel counts as a
                        // tap.
                        if (bIsHalfShow) {
                            //show full
                            floatLogoLayout.scrollBy(0, -floatWindowSize / 2);
                            windowManager.updateViewLayout(floatLogoLayout, params);
                            bIsHalfShow = false;
                        } else if ((Math.abs(prev_x - (int) event.getRawX()) < 50) && Math.abs(prev_y - (int) event.getRawY()) < 50) {
                            // A tap closes the quick list if it is open, and otherwise toggles the
                            // menu bar.
                            if (bIsQuickShow) {
                                windowManager.removeView(quickViewLayout);
                                bIsQuickShow = false;
                            } else if (!bIsMenuShow) {
                                windowManager.addView(layout_float_menu, paramsFloat);
                                bIsMenuShow = true;
                            } else {
                                windowManager.removeView(layout_float_menu);
                                bIsMenuShow = false;
                            }
                        }
                        //keep the logo out of the float menu area
                        if ((params.x + floatWindowSize / 2 > (panelWidth - paramsFloat.width) / 2) && (params.x - floatWindowSize / 2 < (panelWidth + paramsFloat.width) / 2)) {
                            // Example: width 2400 and a 930 px menu span 735 to 1665. A 90 px logo
                            // at x 1000 overlaps it and, being left of 1200, snaps to 735 - 90 - 2
                            // = 643. At x 1500 it snaps to 1665 + 90 = 1755.
                            if (params.x < panelWidth / 2) {
                                params.x = (panelWidth - paramsFloat.width) / 2 - floatWindowSize - 2;//borderline squash to left
                            } else {
                                params.x = (panelWidth + paramsFloat.width) / 2 + floatWindowSize;//borderline squash to right
                            }

                            windowManager.updateViewLayout(floatLogoLayout, params);
                        }

                        // After a real drag, and only on devices with menu key support, the hide
                        // key moves beside the logo's new x and its position is sent to the
                        // device.
                        if (mGlobalVar.getIsSupportMenuKey() && ((Math.abs(prev_x - (int) event.getRawX()) > 50) || (Math.abs(prev_y - (int) event.getRawY()) > 50))) {
                            paramsHide.x = params.x + floatWindowSize + 1;
                            windowManager.updateViewLayout(float_hide_layout, paramsHide);

                            //tx menukey_position to device
                            int xx = ((paramsHide.x + 1) * 0x7FFF) / panelWidth;
                            // Both values are scaled to 0..0x7FFF with integer division. Example:
                            // hide key x 730 on width 2400 gives (731 * 32767) / 2400 = 9980, and
                            // one pixel of height 1080 gives 32767 / 1080 = 30. x goes in the
                            // upper 16 bits and y in the lower 16.
                            int yy = (1 * 0x7FFF) / panelHeight;
                            mGlobalVar.menuOnPos_x = xx;
                            mGlobalVar.menuOnPos_y = yy;
                            mGlobalVar.tranSet_Value(62, 0x0001, ((xx << 16) | yy));
                        }

                        // Every up event restarts the 15-second collapse timer, including the tap
                        // that opened the menu.
                        message = handler.obtainMessage();
                        message.what = 0;
                        message.arg1 = paramsFloat.x;
                        message.arg2 = paramsFloat.y;
                        handler.sendMessageDelayed(message, MENU_STAY_TIME);
                        break;
                }
                return false;
            }
        });
        //隱形功能
        float_hide_layout.setOnTouchListener(new View.OnTouchListener() {
            // Set on down and checked on up, so a tap acts only once per press.
            int flag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (flag == 0) flag = 1;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The first tap on the hide key shows the icon layer. A tap while the
                        // layer shows stops the guide in guide mode and then runs the setting
                        // item, which hides every window and opens button settings.
                        if (flag == 1) {
                            flag = 0;
                            //show visible
                            if (bIsBtnNoTouchShow) {
                                if(mGlobalVar.getIsFloatMenuGuide()){
                                    //關閉guide
                                    Intent intent = new Intent(FloatMenuService.this, UserGuideService.class);
                                    stopService(intent);
                                }
                                ll_float_menu_setting.performClick();

                            } else {
                                ll_float_menu_visible.performClick();
                            }
                        }
                        break;
                }
                Log.d(TAG, String.format("x:%d, y:%d", (int) event.getRawX(), (int) event.getRawY()));
                return false;
            }
        });
        //
        if (mGlobalVar.getIsSupportMenuKey()) {
            // Sends the starting hide key position, scaled to 0..0x7FFF the same way as after a
            // drag.
            int xx = ((paramsHide.x + 1) * 0x7FFF) / panelWidth;
            int yy = (1 * 0x7FFF) / panelHeight;
            mGlobalVar.menuOnPos_x = xx;
            mGlobalVar.menuOnPos_y = yy;
            mGlobalVar.tranSet_Value(62, 0x0001, ((xx << 16) | yy));
        }
        // menu callback---------------------------------
        layout_float_menu.setOnTouchListener(onTouchListener);

        // The adapter reads listData, which was filled above, so the quick list already has rows
        // when it is first opened.
        funcAdapter = new FuncAdapter(this);
        lv_btnlist.setAdapter(funcAdapter);

        // A finger held on the list pauses the collapse timer, and the timer restarts once
        // scrolling stops.
        lv_btnlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: //滑動停止，狀態為空閒。
                        message = handler.obtainMessage();
                        message.what = 0;
                        message.arg1 = paramsFloat.x;
                        message.arg2 = paramsFloat.y;
                        handler.sendMessageDelayed(message, MENU_STAY_TIME);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL: //滑動中狀態為觸控。
                        handler.removeMessages(0);
                        Log.d(TAG, "List tv setOnScrollListener: ");
                        break;
                    case SCROLL_STATE_FLING: //滑動中狀態為飛滑。
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        // For one device brand, from API 26, the service runs in the foreground with a
        // notification.
        if (Build.BRAND.equalsIgnoreCase("OPPO") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }
    /**
     * Creates a low-importance notification channel, then moves the service to the foreground with
     * a notification in that channel. On API 26 and later the channel must exist before the
     * notification is posted, and startForeground needs a non-zero id.
     */
    private void createNotificationChannel() {
        CharSequence name = getString(R.string.app_name);
        String description = "手易悬浮窗正在运行";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID , name, importance);
        channel.setDescription(description);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.round_background)
                .setContentTitle("手易")
                .setContentText(description)
                .setAutoCancel(true)
                .setOngoing(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        startForeground(0x6F, builder.build());
    }
    /**
     * Binding is not supported. Returning null means the service works only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {

                // Toggles the quick list. Before opening it, the code closes the save/load panel,
                // re-reads the three attribute columns from the device and rebuilds listData, so
                // the list shows the device's current state.
                case R.id.ll_float_menu_quick:
                    if (bIsQuickShow) {
                        iv_float_menu_quick.setImageResource(R.drawable.quick_unsel);
                        bIsQuickShow = false;
                        windowManager.removeView(quickViewLayout);
                        break;
                    }

                    if (bIsPositionShow) {
                        bIsPositionShow = false;
                        windowManager.removeView(ll_position_data);
                        iv_float_menu_data.setImageResource(R.drawable.import_unsel);
                    }

                    // A new list object. The adapter picks it up because it reads the listData
                    // field on every call.
                    listData = new ArrayList<Map<String, Object>>();
                    for (int j = 0; j < 3; j++) {
                        // Column j is updated only when the device read succeeds. A failed read
                        // keeps that column's previous bytes.
                        if (true == mGlobalVar.tranGet_Value(106, j, 0, u8DataBuffer)) {
                            for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                                // Button i's byte is at offset i + 16 of the buffer.
                                g_u8tAttrTable[i][j] = u8DataBuffer[i + 16];//([j×80]+[i])+16
                                if (j == 0) {
                                    Log.d(TAG, String.valueOf(g_u8tAttrTable[i][j] & 0x3F));
                                }
                            }
                        }
                    }

                    for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                        if (((g_u8tAttrTable[i][0] & 0x3F) != 0x00) && ((g_u8tAttrTable[i][0] & 0xff) != 0xff)) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("btn", i);
                            map.put("func", (int) g_u8tAttrTable[i][0]);
                            if ((g_u8tAttrTable[i][0] & 0x80) == 0x80) {
                                map.put("sw", true);
                            } else
                                map.put("sw", false);
                            listData.add(map);
                        }
                    }
                    funcAdapter.notifyDataSetChanged();
                    iv_float_menu_quick.setImageResource(R.drawable.quick_sel);
                    bIsQuickShow = true;
                    windowManager.addView(quickViewLayout, paramsQuick);
                    break;
                // Hides every window, including the logo, and then starts ButtonSettingService.
                // The windows come back through showWin.
                case R.id.ll_float_menu_setting:
                    hideWin();
                    Intent mIntent = new Intent(FloatMenuService.this, ButtonSettingService.class);
                    startService(mIntent);//啟動按鍵設定
                    break;
                // A service is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
                // MainActivity in its own task.
                case R.id.ll_float_menu_home:
                    Intent mainIntent = new Intent();
                    mainIntent.setClass(FloatMenuService.this.getBaseContext(), MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    FloatMenuService.this.getApplication().startActivity(mainIntent);
                    break;
                // Toggles the full-screen icon layer and swaps the item's icon and label. The
                // layer never takes touches, so taps pass through to the app below.
                case R.id.ll_float_menu_visible:
                    if (bIsBtnNoTouchShow) {
                        bIsBtnNoTouchShow = false;
                        iv_float_menu_visible.setImageResource(R.drawable.visible);
                        tv_float_menu_visible.setText(getResources().getString(R.string.string_float_menu_visible));
                        windowManager.removeView(layout_btn_notouch);
                        break;
                    }

                    bIsBtnNoTouchShow = true;
                    iv_float_menu_visible.setImageResource(R.drawable.invisible);
                    tv_float_menu_visible.setText(getResources().getString(R.string.string_float_menu_hide));
                    windowManager.addView(layout_btn_notouch, paramsBtn);
                    break;
                case R.id.ll_float_menu_data:
                    //import
                    if (bIsPositionShow) {
                        // Toggles the save/load panel. Before opening it, the code closes the
                        // quick list, because both sit in the same place under the menu bar.
                        bIsPositionShow = false;
                        windowManager.removeView(ll_position_data);
                        iv_float_menu_data.setImageResource(R.drawable.import_unsel);
                        break;
                    }

                    if (bIsQuickShow) {
                        iv_float_menu_quick.setImageResource(R.drawable.quick_unsel);
                        bIsQuickShow = false;
                        windowManager.removeView(quickViewLayout);
                    }

                    windowManager.addView(ll_position_data, paramsPosition);
                    bIsPositionShow = true;
                    iv_float_menu_data.setImageResource(R.drawable.import_sel);
                    break;
                // Save asks for a file name. Load first asks for confirmation, because loadCorData
                // overwrites the current tables.
                case R.id.btn_position_data_save:
                    saveCorData();
                    break;
                case R.id.btn_position_data_load:
                    //show reminder
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(FloatMenuService.this);
                    alertBuilder.setTitle(getResources().getString(R.string.string_pop_reminder))
                            .setMessage(getResources().getString(R.string.string_pop_float_menu_load_reminder))
                            .setPositiveButton(getResources().getString(R.string.string_pop_continue), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    loadCorData();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.string_pop_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    Dialog dialog = alertBuilder.create();
                    // A service has no activity window, so the dialog needs an overlay window
                    // type. On O and later that type is set only when overlay permission is
                    // granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (Settings.canDrawOverlays(FloatMenuService.this)) {
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        }
                    } else {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }

                    dialog.show();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Shared timer guard: down cancels the collapse timer and up posts a new 15-second one.
     * Returning false lets each view's own click handling run as usual.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handler.removeMessages(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    message = handler.obtainMessage();
                    message.what = 0;
                    message.arg1 = paramsFloat.x;
                    message.arg2 = paramsFloat.y;
                    handler.sendMessageDelayed(message, MENU_STAY_TIME);
                    break;

            }
            return false;
        }
    };

    //function
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel. Example: 10 dp at density 2.75 is 27.5 + 0.5 = 28 px, and
        // at density 3 it is 30 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * On the first call this creates one icon per normal button and per combo button on
     * layout_btn_notouch; later calls update them. Each icon is placed at its stored position
     * scaled to the panel size. The image arrays come from resources chosen by whether the device
     * index is 17, and each TypedArray is recycled after use. Callers must refresh pttbl_temp,
     * combo_pttbl_temp and g_u8tAttrTable first.
     */
    void showFloatImage() {
        TypedArray ta_normal, ta_combo;
        // Example: density 3 and a normal icon size of 5 give 30 * 10 / 10 = 30, so each icon is
        // 60 x 60 px and centred on its point.
        mImageHalfSize = (int) ((dip2px(this, 10) * (mGlobalVar.getNormal_Icon_Size() + 5) / 10.0f));//10 for 20x20dp
        if (mGlobalVar.getDeviceIndex() == 17) {
            ta_normal = getResources().obtainTypedArray(R.array.gm1_button_images);
        } else {
            ta_normal = getResources().obtainTypedArray(R.array.hn1_button_images);
        }

        int cnt = ta_normal.length();
        int[] resId = new int[cnt];

        for (int i = 0; i < cnt; i++) {
            boolean visible = true;
            // For device index 17, button 8's icon is hidden when the device read succeeds and bit
            // 0x10 of its first byte is set.
            if (i == 8 && mGlobalVar.getDeviceIndex() == 17)   //GM1
            {
                if (mGlobalVar.tranGet_Value(98, 0xff, 0xff, u8DataBuffer) && ((u8DataBuffer[0] & 0x10) == 0x10))
                    visible = false;
            }

            if (bIsImageAlreadyCreate == false)//If icons are never created
                iv_normal_btn[i] = new ImageView(this);

            resId[i] = ta_normal.getResourceId(i, 0);
            iv_normal_btn[i].setImageResource(resId[i]);//set the icon by resId

            // x is the second int of the pair and y the first. Example: x 16384 on width 2400
            // gives 16384 * 2400 / 32767 = 1200, so the icon's left edge is 1200 - 30 = 1170.
            // Multiplying before dividing keeps precision, and with values up to 0x7FFF and a few
            // thousand pixels the product stays within int range.
            iv_normal_btn[i].setX(pttbl_temp[i * 2 + 1] * panelWidth / 0x7fff - mImageHalfSize);
            iv_normal_btn[i].setY(pttbl_temp[i * 2] * panelHeight / 0x7fff - mImageHalfSize);

            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(2 * mImageHalfSize, 2 * mImageHalfSize);

            iv_normal_btn[i].setAlpha(mGlobalVar.getNormal_Icon_Alpha() / 10.0f);

            // A pair of 0x7FFF values means the button has no position, so its icon is hidden.
            if ((pttbl_temp[i * 2] == 0x7FFF) && (pttbl_temp[i * 2 + 1] == 0x7FFF))
                visible = false;
            //When icon value need to be invisible.
            if (!visible) {
                iv_normal_btn[i].setVisibility(View.GONE);
            } else {
                iv_normal_btn[i].setVisibility(View.VISIBLE);
            }

            //Newly created icon
            if (bIsImageAlreadyCreate == false)
                layout_btn_notouch.addView(iv_normal_btn[i], param);
        }
        ta_normal.recycle();//recycle obtained TypedArray (do not touch the Array)


        // One pass per combo block, 0 to 3. Combo j belongs to button 8 + j, and its icons show
        // only when that button's byte 0 has bits 6 and 7 both set.
        for (int j = 0; j < 4; j++) {
            boolean bIsComboOn;
            bIsComboOn = ((g_u8tAttrTable[8 + j][0] & 0xC0) == 0xC0);

            // Block 0 takes the l1 image array, block 1 r1, block 2 l2 and block 3 r2, from the
            // gm1 or hn1 set according to the device index.
            if (mGlobalVar.getDeviceIndex() == 17) {
                if (j == 1) {
                    ta_combo = getResources().obtainTypedArray(R.array.gm1_button_combo_r1_images);
                } else if (j == 2) {
                    ta_combo = getResources().obtainTypedArray(R.array.gm1_button_combo_l2_images);
                } else if (j == 3) {
                    ta_combo = getResources().obtainTypedArray(R.array.gm1_button_combo_r2_images);
                } else {
                    ta_combo = getResources().obtainTypedArray(R.array.gm1_button_combo_l1_images);
                }
            } else {
                if (j == 1) {
                    ta_combo = getResources().obtainTypedArray(R.array.hn1_button_combo_r1_images);
                } else if (j == 2) {
                    ta_combo = getResources().obtainTypedArray(R.array.hn1_button_combo_l2_images);
                } else if (j == 3) {
                    ta_combo = getResources().obtainTypedArray(R.array.hn1_button_combo_r2_images);
                } else {
                    ta_combo = getResources().obtainTypedArray(R.array.hn1_button_combo_l1_images);
                }
            }

            int[] comboResId = new int[ta_combo.length()];
            for (int i = 0; i < ta_combo.length(); i++) {
                boolean visible = true;
                if ((combo_pttbl_temp[j][i * 2] == 0x7FFF) && (combo_pttbl_temp[j][i * 2 + 1] == 0x7FFF))
                    visible = false;

                if (i == (8 + j)) //the combo's own trigger button is hidden
                    visible = false;

                // With the combo off, every icon in the block is hidden but still created and
                // positioned, so a later call can show them just by changing visibility.
                if (!bIsComboOn) {
                    visible = false;
                }

                if (bIsImageAlreadyCreate == false)//If icons are never created
                    iv_combo_btn[j][i] = new ImageView(this);

                int iconWidth, iconHeight, locx, locy, xx, yy;

                xx = (combo_pttbl_temp[j][i * 2 + 1] * panelWidth / 0x7fff);
                yy = (combo_pttbl_temp[j][i * 2] * panelHeight / 0x7fff);

                iconWidth = 2 * mImageHalfSize;
                iconHeight = 2 * mImageHalfSize;

                locx = xx - mImageHalfSize;
                locy = yy - mImageHalfSize;

                comboResId[i] = ta_combo.getResourceId(i, 0);
                iv_combo_btn[j][i].setImageResource(comboResId[i]);//set the icon by resId
                iv_combo_btn[j][i].setX(locx);
                iv_combo_btn[j][i].setY(locy);

                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(iconWidth, iconHeight);
                iv_combo_btn[j][i].setAlpha(mGlobalVar.getNormal_Icon_Alpha() / 10.0f);

                //When icon value need to be invisible.
                if (!visible) {
                    iv_combo_btn[j][i].setVisibility(View.GONE);
                } else {
                    iv_combo_btn[j][i].setVisibility(View.VISIBLE);
                }
                //Newly created icon
                if (false == bIsImageAlreadyCreate)
                    layout_btn_notouch.addView(iv_combo_btn[j][i], param);
            }
            ta_combo.recycle();//recycle obtained TypedArray (donot touch the Array)
        }
        bIsImageAlreadyCreate = true;
    }

    @Override
    public void onDestroy() {
        // Cancels both pending timers before the windows are removed, so neither fires on a
        // destroyed service.
        handler.removeMessages(0);
        handlerLandscape.removeMessages(0);
        unregisterReceiver(myBroadcastReceive);

        //close service
        mGlobalVar.setIsFloatServiceRunning(false);

        // Removes each window that is still attached. Removing one that is not attached would
        // throw, so every removal checks its flag.
        if (bIsBtnNoTouchShow) {
            windowManager.removeView(layout_btn_notouch);
            bIsBtnNoTouchShow = false;
        }

        if (bIsMenuShow) {
            windowManager.removeView(layout_float_menu);
        }

        if (bIsQuickShow) {
            windowManager.removeView(quickViewLayout);
        }

        if (bIsPositionShow) {
            bIsPositionShow = false;
            windowManager.removeView(ll_position_data);
        }

        if (bIsLogoShow) {
            bIsLogoShow = false;
            windowManager.removeView(floatLogoLayout);
        }

        if (bIsMenuKeyShow) {
            bIsMenuKeyShow = false;
            windowManager.removeView(float_hide_layout);
        }

        if (mGlobalVar.getIsSupportMenuKey()) {
            mGlobalVar.tranSet_Value(62, 0, 0);//disable
        }

        super.onDestroy();
    }

    /**
     * Backs the quick list. Each listData entry becomes one row with the button image, the
     * function name and an on/off switch that writes to the device.
     */
    class FuncAdapter extends BaseAdapter {

        private Context context = null;

        private FuncAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the outer listData field each time, so the ListView next sees whatever list is
            // stored there, replaced or cleared.
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            private ImageView iv_lv_btnimg;
            private TextView tv_lv_function;
            private Switch sw_lv_function_onoff;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            TypedArray ta;
            int resId[];

            // The image array is obtained on every call and recycled at the end.
            if (mGlobalVar.getDeviceIndex() == 17) {
                ta = getResources().obtainTypedArray(R.array.gm1_button_images);
            } else {
                ta = getResources().obtainTypedArray(R.array.hn1_button_images);
            }

            resId = new int[ta.length()];

            // A recycled row keeps its child views in a ViewHolder tag, so findViewById runs only
            // for newly inflated rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_quick_view, null, true);
                holder.iv_lv_btnimg = (ImageView) convertView.findViewById(R.id.iv_qv_btn);
                holder.sw_lv_function_onoff = (Switch) convertView.findViewById(R.id.sw_qv_btn);
                holder.tv_lv_function = (TextView) convertView.findViewById(R.id.tv_qv_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The button index in "btn" picks the image from the array, so the array needs an
            // entry for every listed button.
            resId[position] = ta.getResourceId((Integer) listData.get(position).get("btn"), 0);

            holder.iv_lv_btnimg.setImageResource(resId[position]);
            // The switch and text listeners are set again below on each bind, so a recycled row
            // always acts on its current position.
            holder.sw_lv_function_onoff.setChecked((boolean) listData.get(position).get("sw"));
            String list_function_text[] = getResources().getStringArray(R.array.StringButtonFunction);

            // Only the low six bits name the function. Example: func -125 (byte 0x83) & 0x3F = 3,
            // which shows entry 2. Function 19 shares entry 2 and 22 shares entry 5, 8 and 9 map
            // to entries 8 and 9, and any other value shows entry 7.
            switch ((Integer) listData.get(position).get("func") & 0x3F) {
                case 1:
                    holder.tv_lv_function.setText(list_function_text[0]);
                    break;
                case 2:
                    holder.tv_lv_function.setText(list_function_text[1]);
                    break;
                case 3:
                    holder.tv_lv_function.setText(list_function_text[2]);
                    break;
                case 4:
                    holder.tv_lv_function.setText(list_function_text[3]);
                    break;
                case 5:
                    holder.tv_lv_function.setText(list_function_text[4]);
                    break;
                case 6:
                    holder.tv_lv_function.setText(list_function_text[5]);
                    break;
                case 7:
                    holder.tv_lv_function.setText(list_function_text[6]);
                    break;
                case 8:
                    holder.tv_lv_function.setText(list_function_text[8]);
                    break;
                case 9:
                    holder.tv_lv_function.setText(list_function_text[9]);
                    break;
                case 19:
                    holder.tv_lv_function.setText(list_function_text[2]);
                    break;
                case 22:
                    holder.tv_lv_function.setText(list_function_text[5]);
                    break;
                default:
                    holder.tv_lv_function.setText(list_function_text[7]);
                    break;
            }

            // Tapping the function text restarts the 15-second collapse timer.
            holder.tv_lv_function.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeMessages(0);
                    message = handler.obtainMessage();
                    message.what = 0;
                    message.arg1 = paramsFloat.x;
                    message.arg2 = paramsFloat.y;
                    Log.d(TAG, "List tv setOnClickListener: ");
                    handler.sendMessageDelayed(message, MENU_STAY_TIME);
                }
            });

            // Toggling a switch sends the flipped state for its button and re-reads all three
            // attribute columns. It then rebuilds listData, copies the bytes back into
            // GlobalVar.attrTbl, saves the game data and restarts the collapse timer.
            holder.sw_lv_function_onoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeMessages(0);

                    int iSel = (int) listData.get(position).get("btn");
                    // Sends the opposite of the current bit 7: 0 when the button is on, 1 when it
                    // is off.
                    int iOnoff = ((g_u8tAttrTable[iSel][0] & 0x80) == 0x80) ? 0 : 1;

                    mGlobalVar.tranSet_Value(111, iOnoff, iSel);
                    for (int j = 0; j < 3; j++) {
                        if (true == mGlobalVar.tranGet_Value(106, j, 0, u8DataBuffer)) {
                            for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                                g_u8tAttrTable[i][j] = u8DataBuffer[i + 16];//([j×80]+[i])+16
                            }
                        }
                    }

                    // clear keeps the same list object, so the adapter goes on reading it.
                    listData.clear();
                    for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                        if (((g_u8tAttrTable[i][0] & 0x3F) != 0x00) && ((g_u8tAttrTable[i][0] & 0xff) != 0xff)) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("btn", i);
                            map.put("func", (int) g_u8tAttrTable[i][0]);
                            if ((g_u8tAttrTable[i][0] & 0x80) == 0x80) {
                                map.put("sw", true);
                            } else
                                map.put("sw", false);
                            listData.add(map);
                        }
                    }
                    // Each signed byte is widened on the way back, so 0x83 is stored as -125. The
                    // (byte) casts used when reading keep the same low bits either way.
                    for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                        for (int j = 0; j < 3; j++) {
                            mGlobalVar.attrTbl[i][j] = g_u8tAttrTable[i][j];  //write back buffer
                        }
                    }
                    // Saves the updated tables under the current package and label names, so the
                    // change outlasts the service.
                    mGlobalVar.saveGameData_GP(mGlobalVar.curPkgName, mGlobalVar.curLabelName, mGlobalVar.coorTbl, mGlobalVar.attrTbl, mGlobalVar.attrEvTbl);

                    //onClick update
                    message = handler.obtainMessage();
                    message.what = 0;
                    message.arg1 = paramsFloat.x;
                    message.arg2 = paramsFloat.y;
                    handler.sendMessageDelayed(message, MENU_STAY_TIME);
                }
            });

            ta.recycle();//recycle obtained TypedArray (donot touch the Array)
            return convertView;
        }
    }

    /**
     * Dispatches on the intent action. Each check tests a different action, so an intent matches
     * at most one of them.
     */
    class MyBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "BroadcastReceiver: " + action);
            // Landscape shows the windows and portrait hides them. showWin and hideWin add or
            // remove windows only when they are not already in that state.
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                //get the orientation
                int orientation = context.getResources().getConfiguration().orientation;
                //獲取螢幕方向
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    showWin();

                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    hideWin();
                }
            }
            // On detach the devices are counted again. Only when none is left does the shared USB
            // state clear and the service stop.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                int cnt = mGlobalVar.enumDevice();
                if (cnt < 1) {
                    mGlobalVar.setbIsUsbConnect(false);
                    mGlobalVar.setbIsTransferMode(false);
                    mGlobalVar.myUsbDevice = null;
                    mGlobalVar.myInterface = null;
                    mGlobalVar.epOut = null;
                    mGlobalVar.epIn = null;

                    //disconnect 斷線的時候要關閉遊戲服務
                    byte[] temp = new byte[4];
                    // A four-byte command is sent through the UDP helper with length 2, so only
                    // its first two bytes, 16 and 0, are sent. This happens before the service
                    // stops.
                    temp[0] = 16;
                    temp[1] = 0;
                    udpSocketHelper.sendCmd(temp, 2);

                    mGlobalVar.setIsFloatServiceRunning(false);

                    // stopSelf leads to onDestroy, which removes the windows and unregisters this
                    // receiver.
                    stopSelf();
                }
            }
            // Ends guide mode: the flag is cleared, stored under "FloatMenu" in "userdata", and
            // the collapse timer starts.
            if ("com.syvitro.soeghtool.content".equals(action)) {
                String value = intent.getStringExtra("Guide");
                if ("Float".equals(value)) {
                    /*關閉提示*/
                    //將guide set false
                    mGlobalVar.setIsFloatMenuGuide(false);
                    SharedPreferences.Editor editor = getSharedPreferences("userdata", MODE_PRIVATE).edit();
                    editor.putBoolean("FloatMenu", mGlobalVar.getIsFloatMenuGuide());
                    editor.apply();//此方法是非同步儲存

                    message = handler.obtainMessage();
                    message.what = 0;
                    message.arg1 = paramsFloat.x;
                    message.arg2 = paramsFloat.y;
                    // Hidden windows get their timer from showWin instead.
                    if (bIsLogoShow)
                        handler.sendMessageDelayed(message, MENU_STAY_TIME);

                }
            }
            // Lets other components show or hide all windows by setting the "Visibility" extra to
            // "Show" or "Hide". Other values are ignored.
            if ("com.syvitro.soeghtool.floatview".equals(action)) {
                String value = intent.getStringExtra("Visibility");
                if ("Show".equals(value)) {
                    showWin();
                } else if ("Hide".equals(value)) {
                    hideWin();
                }
            }
        }
    }

    //Function
    void saveCorData() {
        // Writes the coordinate, attribute and event tables as one flat JSON array of ints to a
        // .cbf file named by the user. From API 26 the write permission is checked before the
        // dialog opens and again when the name is confirmed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getResources().getString(R.string.string_pop_float_menu_save_fail_permitted), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(FloatMenuService.this);
        final EditText editText = new EditText(FloatMenuService.this); // make editText can enter String
        editText.setHint(mGlobalVar.curLabelName);
        editText.setSingleLine();
        builder.setTitle(getResources().getString(R.string.string_pop_data_save_dialog_filename)).setView(editText).setMessage(getResources().getString(R.string.string_pop_data_save_dialog_input_filename))
                .setPositiveButton(getResources().getString(R.string.string_pop_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //判斷是否有使用者的輸入，有則執行寫入，沒有就以型號命名
                        String strName = mGlobalVar.curLabelName;
                        // An empty entry keeps the current label name, so confirming straight away
                        // saves to the label name plus ".cbf".
                        if (!TextUtils.isEmpty(editText.getText())) {
                            strName = editText.getText().toString();
                        }

                        // The array holds all of coorTbl, then 160 x 3 attribute ints row by row,
                        // then all of attrEvTbl. loadCorData reads these back at the fixed offsets
                        // 0, 320 and 800.
                        JSONArray jsonArray = new JSONArray();

                        for (int i = 0; i < mGlobalVar.coorTbl.length; i++) {     //coordinate
                            jsonArray.put(mGlobalVar.coorTbl[i]);
                        }

                        for (int i = 0; i < 160; i++) {   //attribute
                            for (int j = 0; j < 3; j++) {
                                jsonArray.put(mGlobalVar.attrTbl[i][j]);
                            }
                        }

                        for (int i = 0; i < mGlobalVar.attrEvTbl.length; i++) {   //attribute event
                            jsonArray.put(mGlobalVar.attrEvTbl[i]);
                        }

                        //写入檔案
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(FloatMenuService.this, getResources().getString(R.string.string_pop_float_menu_save_fail_permitted), Toast.LENGTH_SHORT).show();
                        } else {
                            // The file is written only when external storage is mounted. Otherwise
                            // a failure toast is shown.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                String fileName = strName + ".cbf";
                                if (mGlobalVar.writeFile(fileName, jsonArray.toString())) {
                                    Toast.makeText(FloatMenuService.this, strName + FloatMenuService.this.getResources().getString(R.string.string_pop_file_save_success), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                //输出错误
                                Toast.makeText(FloatMenuService.this, getResources().getString(R.string.string_pop_file_save_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(this)) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();

    }

    /**
     * Lists the .cbf files in a dialog. Picking one parses it, copies the three tables into
     * GlobalVar, sends them to the device, saves them as the current game data and redraws the
     * icons.
     */
    void loadCorData() {
        int i = 0;
        final String[] readFilelist;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(FloatMenuService.this, getResources().getString(R.string.string_pop_float_menu_save_fail_permitted), Toast.LENGTH_SHORT).show();
        } else {
            //set up dialog
            final ArrayList<String> filelist = mGlobalVar.getFileList("cbf");
            // An empty file list gives a dialog with only the title.
            readFilelist = new String[filelist.size()];

            for (i = 0; i < filelist.size(); i++) {
                readFilelist[i] = filelist.get(i);
            }

            AlertDialog.Builder builder;
            AlertDialog loadlistdialog;
            builder = new AlertDialog.Builder(FloatMenuService.this);
            builder.setTitle(getResources().getString(R.string.string_pop_data_save_dialog_input_filename)).setItems(readFilelist, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String fileName = readFilelist[which];
                    String mFilesJSON = mGlobalVar.readFile(fileName);
                    try {
                        JSONArray mFName_array = new JSONArray(mFilesJSON);
                        // An empty array returns at once and leaves all tables unchanged.
                        if (mFName_array.length() <= 0) {
                            return;
                        }

                        // Coordinates are read from indices 0 to 319, and attributes from 320 to
                        // 799, three per button for 160 buttons. Example: button 2, byte 1 is at
                        // 320 + 2 * 3 + 1 = 327.
                        for (int i = 0; i < 320; i++) {   //coordinate
                            mGlobalVar.coorTbl[i] = mFName_array.getInt(i);
                        }
                        for (int i = 0; i < 160; i++) {   //attribute
                            for (int j = 0; j < 3; j++) {
                                mGlobalVar.attrTbl[i][j] = mFName_array.getInt(320 + ((i * 3) + j));
                            }
                        }

                        // 1824 is 800 + 1024. A file with the full event table fills it from index
                        // 800, and a shorter file leaves every event at zero.
                        if (mFName_array.length() >= 1824) {
                            for (int i = 0; i < 1024; i++) {   //attribute event
                                mGlobalVar.attrEvTbl[i] = mFName_array.getInt(800 + i);
                            }
                        } else {
                            for (int i = 0; i < 1024; i++) {   //attribute event
                                mGlobalVar.attrEvTbl[i] = 0;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A short or malformed file is not sent or saved; the stored game data
                        // replaces what was read of it.
                        mGlobalVar.loadGameData_GP(mGlobalVar.curPkgName, mGlobalVar.curLabelName, mGlobalVar.coorTbl, mGlobalVar.attrTbl, mGlobalVar.attrEvTbl);
                        return;
                    }
                    // Each table is sent to the device and then saved, so the device and storage
                    // receive the same data.
                    mGlobalVar.sendCoordinateToDevice_GP(true);//tx to device
                    mGlobalVar.sendAttributeToDevice_GP(true);
                    mGlobalVar.sendAttributeEventTableToDevice_GP(true);

                    mGlobalVar.saveGameData_GP(mGlobalVar.curPkgName, mGlobalVar.curLabelName, mGlobalVar.coorTbl, mGlobalVar.attrTbl, mGlobalVar.attrEvTbl);

                    //update icon
                    System.arraycopy(mGlobalVar.coorTbl, 0, pttbl_temp, 0, mGlobalVar.getDeviceMaxButton() * 2);
                    // Refreshes the local copies with the same block offsets as onCreate before
                    // redrawing.
                    for (int i = 0; i < 4; i++) {
                        System.arraycopy(mGlobalVar.coorTbl, mGlobalVar.getDeviceMaxButton() * (i + 1) * 2, combo_pttbl_temp[i], 0, mGlobalVar.getDeviceMaxButton() * 2);
                    }

                    for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                        for (int j = 0; j < 3; j++) {
                            g_u8tAttrTable[i][j] = (byte) mGlobalVar.attrTbl[i][j];
                        }
                    }

                    // Updates the existing icons in place. The layer is attached only if it was
                    // already showing.
                    showFloatImage();


                }
            });

            loadlistdialog = builder.create();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Settings.canDrawOverlays(this)) {
                    loadlistdialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            } else {
                loadlistdialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            loadlistdialog.show();
        }

    }

    /**
     * Brings the windows back after hideWin. The panel size is read again first, because a
     * different display size changes how coordinates are scaled. The rest runs only while the logo
     * is hidden, so repeated calls add nothing twice.
     */
    public void showWin() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);

        // The swap keeps panelWidth as the longer side, as in onCreate.
        if (panelHeight != displayMetrics.heightPixels || panelWidth != displayMetrics.widthPixels) {
            panelHeight = displayMetrics.heightPixels;
            panelWidth = displayMetrics.widthPixels;
            if (panelWidth < panelHeight) {
                //swap
                panelHeight = panelWidth;
                panelWidth = displayMetrics.heightPixels;
            }
        }

        if (false == bIsLogoShow) {
            windowManager.addView(floatLogoLayout, params);
            bIsLogoShow = true;
            // A logo that was hidden while half-collapsed is restored to full size.
            if (bIsHalfShow) {
                //show full
                floatLogoLayout.scrollBy(0, -floatWindowSize / 2);
                windowManager.updateViewLayout(floatLogoLayout, params);
                bIsHalfShow = false;
            }

            // When the icon layer is not attached, the local tables are reloaded from GlobalVar
            // and the icons are redrawn, so they match GlobalVar's current tables.
            if (false == bIsBtnNoTouchShow)  //update icon location if no_touch layout not add
            {
                for (int j = 0; j < 3; j++) {
                    for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                        g_u8tAttrTable[i][j] = (byte) mGlobalVar.attrTbl[i][j];
                    }
                }

                for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                    //update icon
                    pttbl_temp[i * 2] = mGlobalVar.coorTbl[i * 2];
                    pttbl_temp[i * 2 + 1] = mGlobalVar.coorTbl[i * 2 + 1];
                }

                for (int j = 0; j < 4; j++) {
                    for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                        // Uses the same layout as the arraycopy in onCreate. Example: with 32
                        // buttons, combo block 1, button 3 reads y from coorTbl[(32 * 2 + 3) * 2]
                        // = coorTbl[134] and x from coorTbl[135].
                        combo_pttbl_temp[j][i * 2] = mGlobalVar.coorTbl[(mGlobalVar.getDeviceMaxButton() * (j + 1) + i) * 2];
                        combo_pttbl_temp[j][i * 2 + 1] = mGlobalVar.coorTbl[(mGlobalVar.getDeviceMaxButton() * (j + 1) + i) * 2 + 1];
                    }
                }

                showFloatImage();
            }
            //add hide menu key
            if (false == bIsMenuKeyShow) {
                bIsMenuKeyShow = true;
                windowManager.addView(float_hide_layout, paramsHide);
            }

            //
            if (mGlobalVar.getIsSupportMenuKey()) {
                // Sends the hide key position again, since hideWin switched it off on the device.
                int xx = ((paramsHide.x + 1) * 0x7FFF) / panelWidth;
                int yy = (1 * 0x7FFF) / panelHeight;
                mGlobalVar.menuOnPos_x = xx;
                mGlobalVar.menuOnPos_y = yy;
                mGlobalVar.tranSet_Value(62, 0x0001, ((xx << 16) | yy));
            }

            // Starts the collapse timer for the logo that was just shown.
            message = handler.obtainMessage();
            message.what = 0;
            message.arg1 = paramsFloat.x;
            message.arg2 = paramsFloat.y;
            handler.sendMessageDelayed(message, MENU_STAY_TIME);
        }
    }

    /**
     * Removes every attached window, cancels the collapse timer and switches the device's menu key
     * position off. It does nothing when the logo is already hidden, so calls from rotation,
     * broadcasts and the setting item can overlap.
     */
    public void hideWin() {
        if (bIsLogoShow) {
            handler.removeMessages(0);
            windowManager.removeView(floatLogoLayout);
            bIsLogoShow = false;

            if (bIsBtnNoTouchShow) {
                windowManager.removeView(layout_btn_notouch);
                bIsBtnNoTouchShow = false;
            }

            if (bIsMenuShow) {
                windowManager.removeView(layout_float_menu);
                bIsMenuShow = false;
            }

            if (bIsQuickShow) {
                windowManager.removeView(quickViewLayout);
                bIsQuickShow = false;
            }

            if (bIsPositionShow) {
                bIsPositionShow = false;
                windowManager.removeView(ll_position_data);
            }

            if (bIsMenuKeyShow) {
                bIsMenuKeyShow = false;
                windowManager.removeView(float_hide_layout);
            }

            if (mGlobalVar.getIsSupportMenuKey()) {
                mGlobalVar.tranSet_Value(62, 0, 0);//disable
            }
        }
    }

    /**
     * Every callback is empty, so any location updates delivered here have no effect.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };
}
