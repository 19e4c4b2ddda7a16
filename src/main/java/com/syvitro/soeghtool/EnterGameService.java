/*
 * Runs a background service that floats a small button over other apps while the screen is in
 * landscape, and toggles a quick-view list of device buttons plus a back button beside it on each
 * tap. At creation it sizes three overlay windows, reads per-button attributes from the connected
 * device through the shared GlobalVar application object, and builds the list from them; switching
 * a row writes the new state back and re-reads the table. A single Handler message with what 0
 * serves as a five-second idle timer: touches, scrolls and clicks cancel or restart it, and when
 * it fires the button slides half out of view and the quick view closes. Broadcasts show or hide
 * the overlay by orientation, and a USB detach clears the connection state and stops the service.
 */
package com.syvitro.soeghtool;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A started, not bound, service; all overlay state below is changed on the main thread by touch
 * listeners, the timer Handler and the broadcast receiver.
 */
public class EnterGameService extends Service {
    private final String TAG  = "SOEEGS";
    WindowManager windowManager;
    /**
     * The three overlay roots: float_layout is the button, quickViewLayout holds the button list
     * and float_back_layout opens MainActivity; the last two are always added and removed
     * together.
     */
    ConstraintLayout float_layout;
    LinearLayout quickViewLayout;
    LinearLayout float_back_layout;
    /**
     * Window parameters for the three roots; their x and y are set once in onCreate and not moved
     * afterwards.
     */
    WindowManager.LayoutParams paramsFloat;
    WindowManager.LayoutParams paramsBack;
    WindowManager.LayoutParams paramsQuick;

    /**
     * The idle timer; only messages with what 0 are posted, and handleMessage ignores what and the
     * arguments, so removeMessages(0) cancels any pending collapse.
     */
    private static Handler handler;
    /**
     * The last message obtained, reassigned each time the timer is armed.
     */
    private Message message;

    MyBroadcastReceive myBroadcastReceive;
    GlobalVar mGlobalVar;
    /**
     * Scratch buffer for device reads; button attributes start at offset 16, so getDeviceMaxButton
     * must not exceed 48 or the copy loops index past its 64 bytes.
     */
    byte[] u8DataBuffer;
    /**
     * Attribute bytes per button, one column per read index 0 to 2; only column 0 drives the list,
     * where 0 leaves the button out, bit 0x80 is the switch state and the low six bits choose the
     * function text.
     */
    byte[][] g_u8tAttrTable;

    ListView lv_btnlist;
    /**
     * One map per listed button with keys btn (row index into the table), func (column-0 byte as a
     * signed int) and sw (bit 0x80 set).
     */
    ArrayList<Map<String, Object>> listData;
    FuncAdapter funcAdapter;

    /**
     * Screen size forced into landscape order, so panelWidth is always the longer side.
     */
    int panelHeight;
    int panelWidth;
    /**
     * True while the button content is scrolled half out of its window.
     */
    boolean bHalfshow = false;
    /**
     * True while the quick view and back button are attached; every add and remove of that pair
     * checks it, so neither is added twice.
     */
    boolean bfloatView = false;
    /**
     * True while float_layout is attached to the window manager.
     */
    boolean bIsShowWin = false;
    /**
     * Side of the square float and back windows in pixels; the 100 default is replaced in
     * onCreate.
     */
    private int floatWindowSize = 100;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Real metrics include the system bars, so the panel size is the full physical screen.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);

        mGlobalVar = (GlobalVar)getApplication();
        // Marks the service as running in the shared application state; onDestroy clears it again.
        mGlobalVar.setIsGameServiceRunning(true);

        u8DataBuffer = new byte[64];
        g_u8tAttrTable = new byte[mGlobalVar.getDeviceMaxButton()][3];

        paramsFloat = new WindowManager.LayoutParams();
        paramsQuick = new WindowManager.LayoutParams();
        paramsBack = new WindowManager.LayoutParams();

        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);

        paramsBack.format = PixelFormat.RGBA_8888;
        paramsFloat.format = PixelFormat.RGBA_8888;
        paramsQuick.format = PixelFormat.RGBA_8888;

        // Not focusable, so keys and the soft keyboard stay with the app underneath while touches
        // on the overlays still arrive.
        paramsBack.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsFloat.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsQuick.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // From Android O apps must use TYPE_APPLICATION_OVERLAY for overlays; older releases use
        // TYPE_SYSTEM_ALERT, and both need the draw-over-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            paramsFloat.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsBack.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsQuick.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            paramsFloat.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsBack.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsQuick.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Lets the overlays extend into a display cutout on the short edges, so windows placed at
        // y 0 are not pushed down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            paramsFloat.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsQuick.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsBack.layoutInDisplayCutoutMode  = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner.
        paramsFloat.gravity = Gravity.START | Gravity.TOP;
        paramsQuick.gravity = Gravity.START | Gravity.TOP;
        paramsBack.gravity  = Gravity.START | Gravity.TOP;


        Log.d(TAG, String.format("wid=%d, hei=%d", displayMetrics.widthPixels, displayMetrics.heightPixels));
        panelHeight = displayMetrics.heightPixels;
        panelWidth  = displayMetrics.widthPixels;
        // Swapping makes later positions landscape-based even if the service starts in portrait,
        // e.g. 1080x2340 becomes width 2340, height 1080.
        if (panelWidth < panelHeight) {
            int t = panelWidth;
            panelWidth = panelHeight;
            panelHeight = t;
            Log.d(TAG, "swap to Landscape Mode");
        }

        // A 30dp square for the button and the back button; at density 2.0 this is 60 pixels.
        floatWindowSize = dip2px(this, 30);
        paramsFloat.width  = floatWindowSize;
        paramsFloat.height = floatWindowSize;

        paramsBack.width  = floatWindowSize;
        paramsBack.height = floatWindowSize;

        // The quick view is 120dp wide and 150dp tall.
        paramsQuick.width  = dip2px(this, 120);
        paramsQuick.height = dip2px(this, 150);

        Log.d(TAG, String.format("wid=%d, hei=%d", paramsFloat.width, paramsFloat.height));

        LayoutInflater inflater = LayoutInflater.from(getApplication());
        float_layout = (ConstraintLayout)inflater.inflate(R.layout.float_layout, null);
        quickViewLayout = (LinearLayout)inflater.inflate(R.layout.quickview_layout, null);
        float_back_layout = (LinearLayout)inflater.inflate(R.layout.game_float_back_layout, null);

        lv_btnlist = quickViewLayout.findViewById(R.id.lv_quick_view);

        // Lays the windows in a row along the top edge: with panelWidth 2340 and size 60, the
        // button sits at x 468, the back button at 528 and the quick view at 588.
        paramsFloat.x = panelWidth / 5;
        paramsFloat.y = 0;
        paramsBack.x = paramsFloat.x + floatWindowSize;
        paramsBack.y = paramsFloat.y;
        paramsQuick.x = paramsBack.x + floatWindowSize;
        paramsQuick.y = paramsFloat.y;


        // Only the button is shown at start; the quick view pair is added later by a tap or by the
        // guide branch below.
        windowManager.addView(float_layout, paramsFloat);
        bIsShowWin = true;

        myBroadcastReceive = new MyBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);  //屏幕方向
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction("com.syvitro.soeghtool.content");
        // Every one of these actions runs the orientation check in MyBroadcastReceive, not only
        // the configuration change.
        registerReceiver(myBroadcastReceive, intentFilter);

        // Collapses the float button halfway and closes the quick view
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.i(TAG, "handleMessage");
                // Scrolling the content down by half the window size hides the upper half of the
                // button; the flag keeps it from being scrolled twice.
                if (!bHalfshow){
                    float_layout.scrollBy(0, floatWindowSize/2);
                    windowManager.updateViewLayout(float_layout, paramsFloat);
                    bHalfshow = true;
                }

                // Removal is guarded by bfloatView, so an already closed quick view is left alone.
                if (bfloatView && quickViewLayout != null){
                    windowManager.removeView(quickViewLayout);
                    windowManager.removeView(float_back_layout);
                    bfloatView = false;
                }
            }
        };

        // Down restores the full button and cancels the timer; up toggles the quick view and
        // re-arms the timer.
        float_layout.setOnTouchListener(new View.OnTouchListener() {
            int prevX  = 0;
            int prevY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:  //触屏
                        Log.i(TAG, "ACTION_DOWN");
                        prevX = (int)event.getRawX(); //按下的时候坐标
                        prevY = (int)event.getRawY();

                        // The pending collapse is cancelled first so it cannot fire between
                        // restoring the button and the touch ending.
                        handler.removeMessages(0);
                        if (bHalfshow){
                            float_layout.scrollBy(0, -floatWindowSize/2);
                            windowManager.updateViewLayout(float_layout, paramsFloat);
                            bHalfshow = false;
                        }

                        break;

                    case MotionEvent.ACTION_UP:   //松开
                        // Each release toggles the pair: added if closed, removed if open, with
                        // the back window placed between the button and the list.
                        if (!bfloatView){
                            windowManager.addView(quickViewLayout, paramsQuick);
                            windowManager.addView(float_back_layout, paramsBack);
                            bfloatView = true;

                        }else{
                            windowManager.removeView(quickViewLayout);
                            windowManager.removeView(float_back_layout);
                            bfloatView = false;
                        }

                        // bHalfshow was cleared on the down event, so this normally re-arms the
                        // five-second timer after each tap.
                        if (!bHalfshow){
                            Log.i(TAG, "!bHalfshow");

                            //得到消息对象
                            message = handler.obtainMessage();
                            //设置消息的标识
                            message.what = 0;
                            //设置消息的内容
                            message.arg1 = paramsFloat.x;
                            message.arg2 = paramsFloat.y;
                            //添加消息到消息队列 发送延迟消息
                            handler.sendMessageDelayed(message, 5000);
                        }

                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs afterwards.
                return false;
            }
        });


        // Tapping the back window brings up MainActivity; NEW_TASK is required when starting an
        // activity from a service context.
        float_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(intent);
            }
        });


        listData = new ArrayList<Map<String, Object>>();

        // Reads three attribute columns; a failed read leaves that column as it was, which on
        // first load is zeros.
        for (int u8Index = 0; u8Index < 3; u8Index++){
            if (mGlobalVar.tranGet_Value(106, u8Index, 0, u8DataBuffer)) {
                for (int u8Btn = 0; u8Btn < mGlobalVar.getDeviceMaxButton(); u8Btn++) {
                    g_u8tAttrTable[u8Btn][u8Index] = u8DataBuffer[u8Btn + 16];
                }
            }
        }

        // Buttons whose column-0 byte is 0 are skipped, so list positions need not equal button
        // numbers; the btn key keeps the mapping.
        for (int u8Btn = 0; u8Btn < mGlobalVar.getDeviceMaxButton(); u8Btn++) {
            if (g_u8tAttrTable[u8Btn][0] != 0) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("btn", u8Btn);
                map.put("func", (int)g_u8tAttrTable[u8Btn][0]);
                // The byte is sign-extended before masking, but bit 0x80 survives: 0x83 reads as
                // -125, and -125 & 0x80 is 128, so sw is true.
                if ((g_u8tAttrTable[u8Btn][0] & 0x80) == 128) {
                    map.put("sw", true);
                } else {
                    map.put("sw", false);
                }
                listData.add(map);
            }
        }

        funcAdapter = new FuncAdapter(EnterGameService.this);
        lv_btnlist.setAdapter(funcAdapter);
        // Scrolling the list pauses the idle timer: a touch scroll cancels it and returning to
        // idle re-arms it for five seconds.
        lv_btnlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                        handler.removeMessages(0);
                        Log.d(TAG, "List tv setOnScrollListener: ");
                        break;
                    }
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                        //得到消息对象
                        message = handler.obtainMessage();
                        //设置消息的标识
                        message.what = 0;
                        //设置消息的内容
                        message.arg1 = paramsFloat.x;
                        message.arg2 = paramsFloat.y;
                        //添加消息到消息队列 发送延迟消息
                        handler.sendMessageDelayed(message, 5000);
                        break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Without the guide, the normal five-second collapse is armed; with it, the quick view is
        // opened with no timer, which is armed later when the Game guide broadcast arrives.
        if (!mGlobalVar.getIsEnterGameNeedGuide()){
            //得到消息对象
            message = handler.obtainMessage();
            //设置消息的标识
            message.what = 0;
            //设置消息的内容
            message.arg1 = paramsFloat.x;
            message.arg2 = paramsFloat.y;
            //添加消息到消息队列 发送延迟消息
            handler.sendMessageDelayed(message, 5000);
        }else{
            if (!bfloatView)
            {
                windowManager.addView(quickViewLayout, paramsQuick);
                windowManager.addView(float_back_layout, paramsBack);
                bfloatView = true;
            }

            // The shared guide flag is set before UserGuideService is started, so it is already
            // set when that service runs.
            mGlobalVar.setIsEnterGameGuide(true);

            Intent intent = new Intent(this, UserGuideService.class);
            startService(intent);
        }
    }

    @Override
    public void onDestroy(){
        Log.d(TAG, "onDestroy");
        // The timer is cancelled first so handleMessage cannot touch windows after they are
        // removed.
        handler.removeMessages(0);
        unregisterReceiver(myBroadcastReceive);
        // The windows are only removed if attached, to match what was added.
        if (bfloatView){
            windowManager.removeView(quickViewLayout);
            windowManager.removeView(float_back_layout);
        }
        if (bIsShowWin)
            windowManager.removeView(float_layout);
        mGlobalVar.setIsGameServiceRunning(false);
        super.onDestroy();
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 30dp at density 2.75 gives
     * 82.5 + 0.5 = 83.
     */
    public static int dip2px(Context context, float dpValue) {
        final float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Re-attaches the button after hideWin unless the setting service is running; it comes back
     * fully shown with a fresh five-second timer, and the quick view stays closed because hideWin
     * closed it.
     */
    public void showWin(){
        if (!bIsShowWin && !mGlobalVar.getIsSettingServiceRunning()){
            windowManager.addView(float_layout, paramsFloat);
            bIsShowWin = true;

            // bHalfshow can still be true from before the hide, since hideWin leaves the scroll
            // offset on the view.
            if (bHalfshow){
                float_layout.scrollBy(0, -floatWindowSize/2);
                windowManager.updateViewLayout(float_layout, paramsFloat);
                bHalfshow = false;
            }

            //得到消息对象
            message = handler.obtainMessage();
            //设置消息的标识
            message.what = 0;
            //设置消息的内容
            message.arg1 = paramsFloat.x;
            message.arg2 = paramsFloat.y;
            //添加消息到消息队列 发送延迟消息
            handler.sendMessageDelayed(message, 5000);
        }
    }

    /**
     * Detaches everything for portrait; the timer is removed first so a late collapse does not
     * call updateViewLayout on a detached view.
     */
    public void hideWin(){
        if (bIsShowWin){
            handler.removeMessages(0);
            if (bfloatView){
                windowManager.removeView(quickViewLayout);
                windowManager.removeView(float_back_layout);
                bfloatView = false;
            }
            windowManager.removeView(float_layout);
            bIsShowWin = false;
        }
    }

    public void refleshQuickView(){
    }

    /**
     * Handles every registered action in one pass: orientation first, then USB detach, then the
     * guide broadcast.
     */
    class MyBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the current resource orientation rather than the intent, so any received action
            // shows the overlay in landscape and hides it in portrait; other orientation values
            // change nothing.
            int ori = context.getResources().getConfiguration().orientation;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(TAG, "横屏 " + String.valueOf(ori));
                showWin();
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                Log.d(TAG, "竖屏 " + String.valueOf(ori));
                hideWin();
            }

            String action = intent.getAction();
            // Clears the shared USB connection fields so no device appears connected, then stops
            // the service; onDestroy removes whatever windows remain.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mGlobalVar.setbIsUsbConnect(false);
                mGlobalVar.setbIsTransferMode(false);

                mGlobalVar.myUsbDevice = null;
                mGlobalVar.myInterface = null;
                mGlobalVar.epOut = null;
                mGlobalVar.epIn = null;

                stopSelf();
            }

            if (("com.syvitro.soeghtool.content").equals(action)){
                // For a broadcast carrying Guide=Game, stores the current need-guide value under
                // GameGuide in the userdata preferences, then builds the collapse message.
                if ("Game".equals(intent.getStringExtra("Guide"))){
                    SharedPreferences.Editor editor = getSharedPreferences("userdata", MODE_PRIVATE).edit();
                    editor.putBoolean("GameGuide", mGlobalVar.getIsEnterGameNeedGuide());
                    editor.apply();

                    //得到消息对象
                    message = handler.obtainMessage();
                    //设置消息的标识
                    message.what = 0;
                    //设置消息的内容
                    message.arg1 = paramsFloat.x;
                    message.arg2 = paramsFloat.y;
                    //添加消息到消息队列 发送延迟消息
                    // Hidden windows get their timer from showWin instead.
                    if (bIsShowWin)
                        handler.sendMessageDelayed(message, 5000);
                }
            }
        }
    }

    /**
     * Adapter over listData; every read goes to the outer list, so rebuilding that list and
     * calling notifyDataSetChanged refreshes all rows.
     */
    class FuncAdapter extends BaseAdapter{
        private Context context = null;
        private FuncAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount(){
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids do not stay fixed to a button across rebuilds.
            return position;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // Row views are recycled through the ViewHolder tag; every field below is rebound on
            // each call so a recycled row shows its current item.
            if (convertView == null){
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.listview_quick_view, null, true);

                viewHolder.iv_lv_btnimg = convertView.findViewById(R.id.iv_qv_btn);
                viewHolder.sw_lv_function_onoff = convertView.findViewById(R.id.sw_qv_btn);
                viewHolder.tv_lv_function = convertView.findViewById(R.id.tv_qv_btn);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // The button index picks the image from the device's own button image list, as in
            // FloatMenuService.
            viewHolder.iv_lv_btnimg.setImageResource(getResources().obtainTypedArray(mGlobalVar.getDeviceIndex() == 17 ? R.array.gm1_button_images : R.array.hn1_button_images).getResourceId((int)listData.get(pos).get("btn"), 0));
            //注意Switch有兩種狀態 一是滑動狀態 二是選中狀態
            viewHolder.sw_lv_function_onoff.setChecked((boolean)listData.get(pos).get("sw"));

            String[] button_function_text = getResources().getStringArray(R.array.StringButtonFunction);
            // The low six bits select one of eight texts: values 1 to 7 map to entries 0 to 6, and
            // anything else, including 0, maps to entry 7; e.g. func 0x83 gives 3 and entry 2.
            switch ((int)listData.get(pos).get("func") & 0x3F){
                case 1:
                    viewHolder.tv_lv_function.setText(button_function_text[0]);
                    break;
                case 2:
                    viewHolder.tv_lv_function.setText(button_function_text[1]);
                    break;
                case 3:
                    viewHolder.tv_lv_function.setText(button_function_text[2]);
                    break;
                case 4:
                    viewHolder.tv_lv_function.setText(button_function_text[3]);
                    break;
                case 5:
                    viewHolder.tv_lv_function.setText(button_function_text[4]);
                    break;
                case 6:
                    viewHolder.tv_lv_function.setText(button_function_text[5]);
                    break;
                case 7:
                    viewHolder.tv_lv_function.setText(button_function_text[6]);
                    break;
                default:
                    viewHolder.tv_lv_function.setText(button_function_text[7]);
                    break;
            }

            // Tapping the text only restarts the five-second timer.
            viewHolder.tv_lv_function.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeMessages(0);
                    //得到消息对象
                    message = handler.obtainMessage();
                    //设置消息的标识
                    message.what = 0;
                    //设置消息的内容
                    message.arg1 = paramsFloat.x;
                    message.arg2 = paramsFloat.y;
                    Log.d(TAG, "List tv setOnClickListener: ");
                    //添加消息到消息队列 发送延迟消息
                    handler.sendMessageDelayed(message, 5000);
                }
            });

            // Listeners are reset on every bind, so pos always refers to the row currently shown.
            viewHolder.sw_lv_function_onoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeMessages(0);
                    int index  = (int)listData.get(pos).get("btn");
                    // Sends the inverse of the stored bit: a set 0x80 bit sends 0 and a clear bit
                    // sends 1, together with the button number.
                    int check  = (g_u8tAttrTable[index][0] & 0x80) == 128 ? 0 : 1;
                    mGlobalVar.tranSet_Value(111, check, index);

                    // The device is re-read rather than the local bit flipped, so the switch ends
                    // up showing what the device reports.
                    for (int u8Index = 0; u8Index < 3; u8Index++){
                        if (mGlobalVar.tranGet_Value(106, u8Index, 0, u8DataBuffer)) {
                            for (int u8Btn = 0; u8Btn < mGlobalVar.getDeviceMaxButton(); u8Btn++) {
                                g_u8tAttrTable[u8Btn][u8Index] = u8DataBuffer[u8Btn + 16];
                            }
                        }
                    }

                    // The list is rebuilt from scratch, so a button whose column-0 byte became 0
                    // drops out.
                    listData.clear();
                    for (int u8Btn = 0; u8Btn < mGlobalVar.getDeviceMaxButton(); u8Btn++) {
                        if (g_u8tAttrTable[u8Btn][0] != 0) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("btn", u8Btn);
                            map.put("func", (int)g_u8tAttrTable[u8Btn][0]);
                            if ((g_u8tAttrTable[u8Btn][0] & 0x80) == 128) {
                                map.put("sw", true);
                            } else {
                                map.put("sw", false);
                            }
                            listData.add(map);
                        }
                    }
                    notifyDataSetChanged();

                    //得到消息对象
                    message = handler.obtainMessage();
                    //设置消息的标识
                    message.what = 0;
                    //设置消息的内容
                    message.arg1 = paramsFloat.x;
                    message.arg2 = paramsFloat.y;
                    //添加消息到消息队列 发送延迟消息
                    handler.sendMessageDelayed(message, 5000);
                }
            });

            return convertView;
        }

        /**
         * Caches the three child views of a row so findViewById runs only when a row is first
         * inflated.
         */
        class ViewHolder{
            private ImageView iv_lv_btnimg;
            private Switch sw_lv_function_onoff;
            private TextView tv_lv_function;
        }
    }
}
