package com.syvitro.soeghtool;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Service that shows the button-setting overlays above other apps and loads the per-button tables
 * from GlobalVar. It stops itself if it started in portrait and the device is still in portrait.
 */
@SuppressWarnings("deprecation")
public class ButtonSettingService extends Service {
    WindowManager windowManager;

	GlobalVar mGlobalVar;
    MyDrawView myDrawView;
    AbsoluteLayout button_setting_layout;
    AbsoluteLayout btnFloatLayout;
    AbsoluteLayout layout_advance_setting;
    AbsoluteLayout usercombin_layout;
    LinearLayout button_setting_macro_virtual_bg_layout;
    LinearLayout layout_button_setting_macro_edit;

    WindowManager.LayoutParams paramsFloat;
    WindowManager.LayoutParams paramsButtonSetting;
    WindowManager.LayoutParams paramsAdvance;
    WindowManager.LayoutParams paramsDraw;
    WindowManager.LayoutParams paramsVirtualMacro;
    WindowManager.LayoutParams paramsVirtualMacroBG;
    WindowManager.LayoutParams paramsMacroEdit;

    boolean bIsDrawViewOn;
    boolean bIsBroadcastOn;

    boolean bIsORIENTATION_PORTRAIT_mode;
    int panelWidth,panelHeight;

    byte[] u8DataBuffer;
    Handler settingHandler;

    byte[][] g_u8tAttrTable;
    byte[] g_u8tAutoEventTbl;
    byte[] g_u8TempAutoEventTbl;
    byte[] g_u8TempAttrTable;

    byte g_u8AutoEventTblUsed;
    int g_prvOrientation;

    private int[] pttbl_temp ;
    private int[][] combo_pttbl_temp;
    ImageView[] iv_normal_btn;
    ImageView[][] iv_combo_btn;
    MyBroadcastReceive myBroadcastReceive;

    @Override
    public void onCreate() {
        super.onCreate();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        // Real metrics give the full physical panel size, including system bar areas, so the
        // overlays can cover the whole screen.
        mDisplay.getRealMetrics(dm);
        mGlobalVar = (GlobalVar)getApplication();
        // The flag is set before any view is added.
        mGlobalVar.setIsSettingServiceRunning(true);

        settingHandler = new Handler();
        // Holds two ints per button.
        pttbl_temp = new int[mGlobalVar.getDeviceMaxButton()*2];
        combo_pttbl_temp = new int[4][mGlobalVar.getDeviceMaxButton()*2];
        u8DataBuffer = new byte [64];
        g_u8tAttrTable = new byte [mGlobalVar.getDeviceMaxButton()][3];
        g_u8TempAttrTable = new byte [3];
        // 250 bytes, matching the copy loop over attrEvTbl below.
        g_u8tAutoEventTbl = new byte [250];
        g_u8TempAutoEventTbl = new byte [250];
        iv_normal_btn = new ImageView[25];
        iv_combo_btn = new ImageView[4][23];
        g_u8AutoEventTblUsed = 0;

        paramsFloat = new WindowManager.LayoutParams();
        paramsButtonSetting = new WindowManager.LayoutParams();
        paramsAdvance = new WindowManager.LayoutParams();
        paramsDraw = new WindowManager.LayoutParams();
        paramsVirtualMacro = new WindowManager.LayoutParams();
        paramsVirtualMacroBG = new WindowManager.LayoutParams();
        paramsMacroEdit = new WindowManager.LayoutParams();

        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);

        paramsButtonSetting.format = PixelFormat.RGBA_8888;
        paramsAdvance.format = PixelFormat.RGBA_8888;
        paramsFloat.format = PixelFormat.RGBA_8888;
        paramsDraw.format = PixelFormat.RGBA_8888;
        paramsVirtualMacro.format = PixelFormat.RGBA_8888;
        paramsVirtualMacroBG.format = PixelFormat.RGBA_8888;
        paramsMacroEdit.format = PixelFormat.RGBA_8888;


        // From API 26 apps must use TYPE_APPLICATION_OVERLAY, because TYPE_SYSTEM_ALERT is refused
        // there. Older versions only know TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= 26)
        {
            paramsButtonSetting.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsAdvance.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsFloat.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsDraw.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsVirtualMacro.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsVirtualMacroBG.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsMacroEdit.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            paramsButtonSetting.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsAdvance.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsFloat.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsDraw.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsVirtualMacro.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsVirtualMacroBG.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsMacroEdit.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // The cutout mode exists only from API 28. paramsAdvance is left at the default.
        if (Build.VERSION.SDK_INT >= 28)
        {
            paramsFloat.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsButtonSetting.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsDraw.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsVirtualMacro.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsVirtualMacroBG.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsMacroEdit.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Not focusable, so keys and the IME stay with the app below while touches still reach the
        // overlay.
        paramsFloat.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsButtonSetting.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsAdvance.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsDraw.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsVirtualMacro.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsVirtualMacroBG.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsMacroEdit.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


        // With START|TOP, x and y are offsets from the top-left corner.
        paramsButtonSetting.gravity = Gravity.START | Gravity.TOP;
        paramsAdvance.gravity = Gravity.START | Gravity.TOP;
        paramsFloat.gravity = Gravity.START | Gravity.TOP;
        paramsDraw.gravity = Gravity.START | Gravity.TOP;

        Log.d("SOEBSS", String.format("wid=%d, hei=%d",dm.widthPixels,dm.heightPixels));
        panelHeight = dm.heightPixels;
        panelWidth = dm.widthPixels;

        // Panel is always laid out in landscape; remember that the device started in portrait
        if(panelWidth < panelHeight)
        {
          int temp = panelHeight;
          panelHeight = panelWidth;
          panelWidth = temp;
          Log.d("SOEBSS","swap to Landscape Mode");
          bIsORIENTATION_PORTRAIT_mode = true;
        }

        paramsButtonSetting.x = 0;
        paramsButtonSetting.y = 0;
        paramsButtonSetting.width = panelWidth;
        paramsButtonSetting.height = panelHeight;

        paramsVirtualMacroBG.x = 0;
        paramsVirtualMacroBG.y = 0;
        paramsVirtualMacroBG.width = panelWidth;
        paramsVirtualMacroBG.height = panelHeight;

        // From here on these four names share one LayoutParams object, so changing any of them
        // changes all four. The values set earlier on the other three objects are dropped.
        paramsDraw = paramsVirtualMacro = paramsMacroEdit = paramsButtonSetting;

        // Example: a 2340x1080 panel gives x = 585, a quarter of the way across.
        paramsFloat.x = panelWidth / 4;
        paramsFloat.y = 0;
        // The float bar size is given in dp and converted to pixels for the screen density.
        paramsFloat.width = dip2px(this, 155);
        paramsFloat.height = dip2px(this, 40);



        LayoutInflater inflater = LayoutInflater.from(getApplication());
        button_setting_layout = (AbsoluteLayout) inflater.inflate(R.layout.button_setting_layout, null);
        layout_advance_setting = (AbsoluteLayout) inflater.inflate(R.layout.advance_setting_layout, null);
        btnFloatLayout = (AbsoluteLayout) inflater.inflate(R.layout.button_setting_float_layout, null);
        usercombin_layout = (AbsoluteLayout) inflater.inflate(R.layout.usercombin_layout, null);
        button_setting_macro_virtual_bg_layout = (LinearLayout) inflater.inflate(R.layout.button_setting_macro_virtual_bg_layout, null);
        layout_button_setting_macro_edit = (LinearLayout) inflater.inflate(R.layout.button_setting_macro_edit_layout, null);

        myDrawView = new MyDrawView(this);
        myDrawView.bHasNotchScreen = mGlobalVar.getIsNotchFlag();
        // Width receives the GlobalVar height and height receives the width. Keep this crossed
        // pairing together with the landscape swap above.
        myDrawView.screenWidth_Pass = mGlobalVar.getScreenHeight();
        myDrawView.screenHeight_Pass = mGlobalVar.getScreenWidth();

        // The draw view is attached only when no guide is pending. bIsDrawViewOn records this,
        // because removing a view that was never added makes WindowManager throw.
        if(mGlobalVar.getIsAdvSetNeedGuide() == false)
        {
            windowManager.addView(myDrawView, paramsDraw);
            bIsDrawViewOn = true;
        }
        windowManager.addView(button_setting_layout, paramsButtonSetting);
        windowManager.addView(btnFloatLayout, paramsFloat);


        for(int i_0 = 0;i_0 < mGlobalVar.getDeviceMaxButton();i_0 ++)
        {
            for(int j_0 = 0;j_0 < 3;j_0++)
            {
                // The int values are narrowed to bytes, so only their low 8 bits survive.
                g_u8tAttrTable[i_0][j_0] = (byte)mGlobalVar.attrTbl[i_0][j_0];
            }
        }

        for(int i_1 = 0;i_1 < 250;i_1 ++)
        {
             g_u8tAutoEventTbl[i_1] = (byte)mGlobalVar.attrEvTbl[i_1];
        }

        // Find the end of the used part of the auto event table (start + length of the furthest entry)
        for(int u8ScanIndex = 0;u8ScanIndex < mGlobalVar.getDeviceMaxButton();u8ScanIndex ++)
        {
            // A nonzero low 6 bits in byte 0 marks the slot as used. Bytes are masked with 0xFF so
            // start values above 127 compare as unsigned. Example: start 40 with length 12 sets
            // used to 52. A sum above 255 wraps in the byte.
            if ( ((g_u8tAttrTable[u8ScanIndex] [0] & 0x3F) != 0) &&
                    ((g_u8tAttrTable[u8ScanIndex] [1] & 0xFF) >= (g_u8AutoEventTblUsed & 0xFF)) )
            {
                g_u8AutoEventTblUsed = (byte)((g_u8tAttrTable[u8ScanIndex][1] & 0xFF) + (g_u8tAttrTable[u8ScanIndex][2] & 0xFF));
            }
        }

        subLayout();
        advanceSettingInitial();
        showAddandRemove();

        myBroadcastReceive = new MyBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        intentFilter.addAction("com.syvitro.soeghtool.content");
        // bIsBroadcastOn tracks the registration so the receiver is unregistered only once.
        registerReceiver(myBroadcastReceive,intentFilter);
        bIsBroadcastOn = true;

        Configuration mConfiguration = getResources().getConfiguration();
        int ori = mConfiguration.orientation;

        // The orientation is kept so a later configuration change can be compared against it.
        g_prvOrientation = ori;

        // The device started in portrait and is still in portrait, so the overlays are not kept.
        if (Configuration.ORIENTATION_PORTRAIT == ori  && bIsORIENTATION_PORTRAIT_mode) {
            Log.d("SOEBSS","ORIENTATION_PORTRAIT Hide Win");
           stopAndGoBack();
        } else {
            if(mGlobalVar.getIsAdvSetNeedGuide() == true)
            {
                mGlobalVar.setIsEnterAdvGuide(true);
                startService(new Intent(ButtonSettingService.this,UserGuideService.class));
            }
        }

        // Only OPPO devices on API 26+ run this as a foreground service.
        if( Build.BRAND.equalsIgnoreCase("OPPO")
                && Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
        }

    }

    private void createNotificationChannel() {
        final String CHANNEL_ID = "com.syvitro.soeghtool";
        CharSequence name = getString(R.string.app_name);
        String CHANNEL_DESCRIPT = "手易悬浮窗正在运行";
        // IMPORTANCE_LOW shows the notification without sound.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription(CHANNEL_DESCRIPT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.round_background).
                setContentTitle("手易")
                .setContentText(CHANNEL_DESCRIPT)
                .setAutoCancel(true).setOngoing(true);

        NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // On API 26+ the channel must exist before the notification is posted by startForeground.
        mNotificationManager.createNotificationChannel(notificationChannel);

        // startForeground needs a nonzero id.
        final int NOTIFY_ID = 0x71;
        startForeground(NOTIFY_ID, notificationBuilder.build());
    }

}
