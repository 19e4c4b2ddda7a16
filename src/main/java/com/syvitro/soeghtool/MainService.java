/*
 * Runs an overlay service that puts a draggable floating icon over other apps and, depending on
 * GlobalVar's float mode, either toggles a full-screen layer of button icons whose positions can
 * be dragged, reset from the device and saved back, or opens a quick menu of per-button functions
 * with on/off switches. onCreate sizes the screen and calls createToucher, which builds the three
 * overlay windows and wires their listeners. The shared handler collapses the quick menu five
 * seconds after the last interaction: each touch cancels and re-posts message 0. Coordinate tables
 * live in pttbl_temp as values scaled to 0..32767, turned into pixels when drawn and back into
 * table values when dragged. A broadcast receiver stops the service on portrait orientation
 * (unless a portrait game is running) or on USB detach, and onDestroy removes whichever windows
 * the bfloatView and bmenuView flags mark as attached.
 */
package com.syvitro.soeghtool;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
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
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainService extends Service {
    /******这里是编写的悬浮窗全局位置和显示相关的代码*/
    WindowManager           windowManager;      //控制悬浮窗口显示的管理类
    ConstraintLayout        toucherLayout;      //通过float_layout.xml来构造的View
    /**
     * Quick menu window holding the function list; it is attached only while bmenuView is true,
     * and each add or remove flips that flag.
     */
    LinearLayout            quickViewLayout;
    /**
     * Full-screen layer holding the button icons plus the reset, save, exit and hide buttons; it
     * is attached only while bfloatView is true.
     */
    AbsoluteLayout          floatLayout;
    WindowManager.LayoutParams params;           //toucherLayout悬浮窗口所在布局的参数
    WindowManager.LayoutParams paramsQuick;      //quickViewLayout悬浮窗口所在布局的参数
    WindowManager.LayoutParams paramsBtn;        //floatLayout悬浮窗口所在布局的参数
    /******这里是编写的悬浮窗全局位置和显示相关的代码*/
    private final boolean ENABLE_HALF_HIDE = false;
    private int mSize;  //图标大小
    /**
     * Set in createToucher from the scaled icon height; it converts between the table's centre
     * points and the top-left corner that setX and setY expect.
     */
    private int mImageHalfSize = 20; //按钮图片的一半大小
    private int qv_ly_width  = 500; //快捷菜单宽度
    private int qv_ly_height = 500; //快捷菜单高度
    /**
     * Stays 0 unless a portrait game is running; it is subtracted from raw touch Y so the icon
     * lines up under the finger.
     */
    int statusBarHeight = 0;
    /**
     * Overwritten in onCreate. After the swap there, screenHeight is the horizontal extent and
     * screenWidth the vertical one in both modes, so horizontal positions scale by screenHeight
     * and vertical ones by screenWidth.
     */
    private int screenWidth = 1080;
    private int screenHeight = 1920;
    private static final String TAG="SOEService";
    /**
     * Set by any icon drag and cleared by reset or save; while set, the exit button asks before
     * leaving.
     */
    boolean bIsChanged = false;
    /**
     * While false, releasing the floating icon schedules the menu collapse.
     */
    private boolean bHalfshow = false;
    /**
     * Records which edge the icon last snapped to; a click opens the menu on the opposite side.
     */
    private boolean bleftside = true;
    /**
     * True exactly while quickViewLayout is attached; it guards every addView/removeView pair for
     * that window.
     */
    private boolean bmenuView = false;
    /**
     * True exactly while floatLayout is attached, so it is never added twice or removed while
     * detached.
     */
    private boolean bfloatView = false;
    /**
     * True for portrait games: the icon sits centred, it cannot be dragged, and a click outside
     * float mode opens no menu.
     */
    private boolean bCenterMode = false;
    /**
     * Set on a move past 10 px and cleared on each ACTION_DOWN; while set, the click that follows
     * the release is dropped.
     */
    private boolean bDragged = false; //图标被拖动过，松开时不算点击
    /**
     * View ids in button-index order, so index i matches table pair i and image i;
     * getDeviceMaxButton must not exceed these 20 entries.
     */
    int[] ImgIDTbl = {R.id.iv_btn_a,R.id.iv_btn_b,R.id.iv_btn_x,R.id.iv_btn_y,R.id.iv_btn_up,R.id.iv_btn_down,R.id.iv_btn_left,R.id.iv_btn_right,R.id.iv_btn_l1,R.id.iv_btn_r1,R.id.iv_btn_l2,R.id.iv_btn_r2,R.id.iv_btn_back,R.id.iv_btn_turbo,R.id.iv_btn_start,R.id.iv_btn_select,R.id.iv_left_rocker,R.id.iv_right_rocker,R.id.iv_btn_18,R.id.iv_btn_19};
    private static Handler handler;    //用于延时收起快捷菜单的handler
    /**
     * Holds the most recently posted collapse message; each scheduling obtains a new Message
     * rather than resending this one.
     */
    private Message message;
    /**
     * Rows of the quick menu: "btn" is the button index, "func" is the raw attribute byte, and
     * "sw" is its 0x80 bit.
     */
    ArrayList<Map<String, Object>> listData;
    MyBroadcastReceive broadcastReceive;
    int orientationStatus;
    FuncAdapter funcAdapter;
    ListView lv_btnlist;
    ImageView[] iv_btn;
    /**
     * The image set is chosen by device index and indexed by button number.
     */
    TypedArray buttonImages;    // the device's button images, for the position icons and the quick list
    Button btn_img_pos_reset;
    Button btn_img_pos_save;
    Button btn_img_pos_exit;
    Button btn_img_pos_hide;
    /**
     * Holds dialog views; the dialogs built below use local AlertDialog variables instead.
     */
    LinearLayout alertDialog;
    /**
     * Indexed as [button][page]: three pages are read with request 106, and a nonzero page-0 byte
     * puts the button in the quick menu.
     */
    byte[][] g_u8tAttrTable;
    GlobalVar mGlobalVar;
    /**
     * Two ints per button, each in 0..32767: entry i*2 is scaled by screenWidth and i*2+1 by
     * screenHeight; a pair of 32767 and 32767 hides the icon.
     */
    private int[] pttbl_temp;
    /**
     * A 64-byte buffer shared by every device transfer: coordinate pages pack two bytes per
     * button, and attribute reads take button j's byte at j+0x10.
     */
    byte[] u8DataBuffer;

    public MainService() {
    }

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        Log.i(TAG,"MainService Created");
        orientationStatus = this.getResources().getConfiguration().orientation;
        Log.i(TAG,"orientationStatus:" + orientationStatus);
        // The Application object is cast to GlobalVar, which holds the device state, tables and
        // transfer calls shared with the rest of the app.
        mGlobalVar=(GlobalVar)getApplication();
        // Sized for two coordinates per button.
        pttbl_temp = new int[mGlobalVar.getDeviceMaxButton()*2];
        u8DataBuffer = new byte[64];
        g_u8tAttrTable = new byte[mGlobalVar.getDeviceMaxButton()][3];
        WindowManager wm = (WindowManager) this.getSystemService (WINDOW_SERVICE );
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics include the system bars, so the overlays can span the whole panel.
        display.getRealMetrics(displayMetrics);// 取得屏幕真实物理尺寸
        // Width and height are stored crossed, and the branch below swaps them into order.
        // Example: a phone reporting 1080x2400 in portrait gives screenHeight=1080 and
        // screenWidth=2400; for a landscape game 2400>1080 triggers the swap, leaving
        // screenWidth=1080 and screenHeight=2400.
        screenHeight = displayMetrics.widthPixels;
        screenWidth = displayMetrics.heightPixels;
        // Portrait games need screenWidth to be at least screenHeight, which keeps screenHeight as
        // the narrow horizontal extent.
        if(mGlobalVar.getIsPortraitGame()){
            bCenterMode = true;
            if(screenWidth<screenHeight){
                int tempw = screenWidth; screenWidth = screenHeight; screenHeight = tempw;
                Log.d(TAG, "Swap to Portrait Mode");
            }
        }
        else{
            if(screenWidth>screenHeight){
                int tempw = screenWidth; screenWidth = screenHeight; screenHeight = tempw;
                Log.d(TAG, "swap to Landscape Mode");
            }
        }
        Log.d(TAG, "wid:"+String.valueOf(screenWidth)+" Hei:"+String.valueOf(screenHeight));
        // For example, at density 2.75, 30dp becomes (int)(82.5+0.5) = 83 px.
        mSize = dip2px(this,30);   //将30dp转为像素，得到悬浮图标的大小
        qv_ly_width = dip2px(this,110);   //快速IO界面的宽度
        qv_ly_height = dip2px(this,150);   //快速IO界面的高度
        createToucher();    //创建悬浮窗口
        // The receiver registered here is unregistered in onDestroy.
        broadcastReceive = new MyBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(broadcastReceive, intentFilter);
    }


    private void createToucher(){
        Log.d(TAG, "createToucher()");
        // Created from onCreate on the main thread, so handleMessage runs there and may touch
        // windows. It ignores what, arg1 and arg2, only removes the attached quick menu, and does
        // nothing in float mode.
        handler = new Handler(){
            //handleMessage为处理消息的方法
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //非浮动模式下，超时后收起快捷菜单
                if(!mGlobalVar.getFloatMode()){
                    if(bmenuView && quickViewLayout!= null){
                        windowManager.removeView(quickViewLayout);
                        bmenuView = false;
                    }
                }
            }
        };
        // This message is not posted; later scheduling obtains fresh messages.
        message = handler.obtainMessage();
        message.what = 0;
        params = new WindowManager.LayoutParams();  //悬浮窗口所在部局的参数
        paramsQuick = new WindowManager.LayoutParams();  //悬浮窗口所在部局的参数
        paramsBtn = new WindowManager.LayoutParams();  //悬浮窗口所在部局的参数
        // 获取的是WindowManagerImpl.CompatModeWrapper
        windowManager = (WindowManager)getApplication().getSystemService(Context.WINDOW_SERVICE);
        // 设置LayoutParams(全局变量）相关参数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 onward, TYPE_APPLICATION_OVERLAY is the only overlay type apps may use;
            // older releases use TYPE_SYSTEM_ALERT.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsQuick.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsBtn.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else{
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsQuick.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsBtn.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        params.format = PixelFormat.RGBA_8888;
        paramsBtn.format = paramsQuick.format = params.format;
        // The overlays never take key focus, so keys keep going to the app underneath while
        // touches on the overlays still arrive here.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsQuick.flags = params.flags;
        paramsBtn.flags = params.flags;
        // With top-left gravity, x and y are plain pixel offsets from the screen's top-left
        // corner.
        params.gravity = Gravity.START | Gravity.TOP;   //调整悬浮窗口至左上角
        paramsQuick.gravity = params.gravity;   //调整悬浮窗口至左上角
        paramsBtn.gravity = params.gravity;   //调整悬浮窗口至左上角
        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        paramsBtn.x = 0;
        paramsBtn.y = 0;
        if(bCenterMode){
            // Centre mode places the icon in the middle of the screen: horizontal uses
            // screenHeight and vertical uses screenWidth, matching the orientation set up in
            // onCreate.
            params.x = screenHeight/2 - mSize/2; //悬浮图标居中显示
            params.y = screenWidth/2 - mSize/2;
        }
        else{
            // Three quarters across the top; for example, 2400*3/4 = 1800.
            params.x = screenHeight*3/4; //悬浮图标距左边界的距离
            params.y = 0; //悬浮图标距上边界的距离
        }
        // 设置悬浮窗口长宽数据，注意，这里的width,height均使用px而非dp.
        // px与dp的换算为px = dp * (dpi / 160).
        params.width = mSize;  // 悬浮窗口长宽均为30dp
        params.height = mSize;
        LayoutInflater inflater = LayoutInflater.from(getApplication());    // 获取浮动窗口视图所在布局
        toucherLayout = (ConstraintLayout) inflater.inflate(R.layout.float_layout,null);   // 悬浮图标布局
        quickViewLayout = (LinearLayout) inflater.inflate(R.layout.quickview_layout,null);   // 快捷菜单布局
        floatLayout = (AbsoluteLayout)inflater.inflate(R.layout.btn_layout,null);   // 按钮位置布局
        // The ListView lives inside the quick menu layout, which is why it is found from
        // quickViewLayout.
        lv_btnlist = (ListView) quickViewLayout.findViewById(R.id.lv_quick_view);
        /***************按钮图标大小按btn_layout.xml中的尺寸缩放，其位置用setX/setY来设置*****************/

        iv_btn = new ImageView[mGlobalVar.getDeviceMaxButton()];
        // Device index 17 selects one image array, and every other index selects the other.
        buttonImages = getResources().obtainTypedArray(mGlobalVar.getDeviceIndex() == 17 ? R.array.gm1_button_images : R.array.hn1_button_images);
        // Each icon is looked up by ImgIDTbl, given its image, alpha and scaled size from the
        // GlobalVar settings.
        for(int i=0;i<mGlobalVar.getDeviceMaxButton();i++){
            iv_btn[i] = (ImageView) floatLayout.findViewById(ImgIDTbl[i]);
            // A button with no entry in the image array keeps the image set in the layout.
            if(i<buttonImages.length())iv_btn[i].setImageResource(buttonImages.getResourceId(i, 0));
            ViewGroup.LayoutParams laParams = iv_btn[i].getLayoutParams();
            // The alpha setting is in tenths; for example, 7 gives 0.7.
            iv_btn[i].setAlpha(mGlobalVar.getPt_Tbl_View_Alpha()/10f);
            // The size factor is (setting+5)/10; for example, a setting of 5 keeps the layout
            // size, 0 halves it, and 10 gives 1.5x.
            laParams.width = (int)(laParams.width*((mGlobalVar.getPt_Tbl_View_Size()+5)/10f));
            laParams.height = (int)(laParams.height*((mGlobalVar.getPt_Tbl_View_Size()+5)/10f));
            // Overwritten on every pass, so it ends as half the last icon's height; all icons are
            // treated as one size.
            mImageHalfSize = laParams.height/2;
        }
        btn_img_pos_reset = (Button) floatLayout.findViewById(R.id.btn_img_pos_reset);
        btn_img_pos_save = (Button) floatLayout.findViewById(R.id.btn_img_pos_save);
        btn_img_pos_exit = (Button) floatLayout.findViewById(R.id.btn_img_pos_exit);
        btn_img_pos_hide = (Button) floatLayout.findViewById(R.id.btn_img_pos_hide);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets the overlays extend into a display cutout on the short edges, so positions
            // match the real-metrics size.
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsQuick.layoutInDisplayCutoutMode = params.layoutInDisplayCutoutMode;
            paramsBtn.layoutInDisplayCutoutMode = params.layoutInDisplayCutoutMode;
        }

        // In float mode the button layer is added before the icon, so the icon window sits above
        // it.
        if (mGlobalVar.getFloatMode()) {windowManager.addView(floatLayout, paramsBtn);bfloatView = true;} //显示myFloatView图像
        windowManager.addView(toucherLayout, params);  //显示myFloatView图像
        /*************************************************************************/
        paramsQuick.width = qv_ly_width;  // 快捷菜单的宽高
        paramsQuick.height = qv_ly_height;
        Log.i(TAG, "toucherlayout-->left:" + toucherLayout.getLeft());
        Log.i(TAG, "toucherlayout-->right:" + toucherLayout.getRight());
        Log.i(TAG, "toucherlayout-->top:" + toucherLayout.getTop());
        Log.i(TAG, "toucherlayout-->bottom:" + toucherLayout.getBottom());
        toucherLayout.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);//用于测量宽高
        if (mGlobalVar.getIsPortraitGame()) {
            // The status bar height is read only for portrait games; elsewhere statusBarHeight
            // stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            Log.i(TAG, "状态栏高度为:" + statusBarHeight);
        }

        // The layer covers the whole screen, with screenHeight as its horizontal extent.
        paramsBtn.width = screenHeight;
        paramsBtn.height = screenWidth;

        Log.i(TAG,"screenHeight:" + screenHeight + " screenWidth:" + screenWidth + " mImageHalfSize:" + mImageHalfSize);
        btn_img_pos_reset.setAlpha(0.9f);
        // The four buttons form a row 20 px from the top around the centre: hide at -110dp, reset
        // at -55dp, save at +5dp and exit at +60dp from the middle.
        btn_img_pos_reset.setX(screenHeight/2-dip2px(this,55));
        btn_img_pos_reset.setY(20);
        btn_img_pos_save.setAlpha(0.9f);
        btn_img_pos_save.setX(screenHeight/2+dip2px(this,5));
        btn_img_pos_save.setY(20);
        btn_img_pos_exit.setAlpha(0.9f);
        btn_img_pos_exit.setX(screenHeight/2+dip2px(this,60));
        btn_img_pos_exit.setY(20);
        btn_img_pos_hide.setAlpha(0.9f);
        btn_img_pos_hide.setX(screenHeight/2-dip2px(this,110));
        btn_img_pos_hide.setY(20);

        // Reset asks for confirmation, then reloads the current game's coordinates and redraws the
        // icons.
        btn_img_pos_reset.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Log.d(TAG,"Game:"+String.valueOf(mGlobalVar.getmCurGame()));
                // The base context works from a service only because the window type is raised to
                // an overlay below.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getBaseContext());
                alertBuilder.setTitle(getResources().getString(R.string.string_app_update_title)).
                        setMessage(getResources().getString(R.string.string_app_update_message)).
                        setPositiveButton(getResources().getString(R.string.string_app_update_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Games numbered 11 and above load a stored table through
                                // GlobalVar; lower numbers read two pages from the device after
                                // request 101.
                                if(mGlobalVar.getmCurGame()>=11){
                                    mGlobalVar.loadCoordinateTable(mGlobalVar.getmCurPhone(),mGlobalVar.getmCurGame());
                                    pttbl_temp = mGlobalVar.getPTTable();
                                }
                                else {
                                    mGlobalVar.tranSet_Value(101, mGlobalVar.getmCurPhone(), mGlobalVar.getmCurGame());
                                    // Page 0 fills the first getDeviceMaxButton entries. Page 1,
                                    // which fills the rest, is read only if page 0 succeeded, and
                                    // setPtTbl runs only when both reads succeed.
                                    if(mGlobalVar.get_CurPtTbl((byte)(mGlobalVar.getDeviceMaxButton()*2),(byte)0,u8DataBuffer)){
                                        for(short i=0;i<mGlobalVar.getDeviceMaxButton();i++){
                                            // Each value is little-endian: the low byte comes
                                            // first. For example, bytes 0xFF and 0x3F give 0x3FFF
                                            // = 16383; the &0xff stops the signed bytes from
                                            // sign-extending.
                                            pttbl_temp[i] = ((u8DataBuffer[(i*2)+1]&0xff)<<8);   //高字节
                                            pttbl_temp[i]+=(u8DataBuffer[(i*2)]&0xff);          //低字节
                                        }
                                        if(mGlobalVar.get_CurPtTbl((byte)(mGlobalVar.getDeviceMaxButton()*2),(byte)1,u8DataBuffer)){
                                            for(short i=0;i<mGlobalVar.getDeviceMaxButton();i++){
                                                pttbl_temp[i+mGlobalVar.getDeviceMaxButton()] = ((u8DataBuffer[(i*2)+1]&0xff)<<8);   //高字节
                                                pttbl_temp[i+mGlobalVar.getDeviceMaxButton()] +=(u8DataBuffer[(i*2)]&0xff);          //低字节
                                            }
                                            mGlobalVar.setPtTbl(pttbl_temp);
                                        }
                                    }

                                }
                                // Each icon is hidden first and shown again unless both of its
                                // coordinates are 32767.
                                for(int i=0;i<mGlobalVar.getDeviceMaxButton();i++){
                                    iv_btn[i].setVisibility(View.GONE);
                                    // A table value v becomes v*extent/32767 pixels; for example,
                                    // 16383 with screenWidth 1080 gives 539. The half size is then
                                    // subtracted to turn the centre point into the top-left
                                    // corner.
                                    int xb=pttbl_temp[i*2]*screenWidth/32767;
                                    int yb=pttbl_temp[(i*2)+1]*screenHeight/32767;
                                    iv_btn[i].setX(yb-mImageHalfSize);
                                    iv_btn[i].setY(xb-mImageHalfSize);
                                    if(pttbl_temp[i*2]!=32767||pttbl_temp[(i*2)+1]!=32767)iv_btn[i].setVisibility(View.VISIBLE);
                                }
                                // The drawn layout now matches what was loaded, so there is
                                // nothing unsaved.
                                bIsChanged = false;
                            }
                        }).setNegativeButton(getResources().getString(R.string.string_app_update_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alertDialog = alertBuilder.create();
                // On API 26 and above, the overlay type is set only when overlay permission is
                // granted; otherwise the dialog keeps its default type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (Settings.canDrawOverlays(MainService.this)) {
                        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);  //设置Dialog为系统级窗口
                    }
                }
                else{
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);  //设置Dialog为系统级窗口
                }
                alertDialog.show();
            }

        });
        // Save stores the table in GlobalVar, writes both pages to the device, then commits with
        // request 100.
        btn_img_pos_save.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                mGlobalVar.setPtTbl(pttbl_temp);
                String u8Temp = "";
                String u8Temp1 = "";
                for(int i=0;i<mGlobalVar.getDeviceMaxButton();i++){
                    // Each value is split little-endian: the low 8 bits go first, and (byte)(v>>8)
                    // keeps bits 8 to 15.
                    u8DataBuffer[(i*2)] = (byte)(pttbl_temp[i]&0xff);
                    u8DataBuffer[(i*2)+1] = (byte)(pttbl_temp[i]>>8);
                    u8Temp1+=String.valueOf(u8DataBuffer[(i*2)])+" "+String.valueOf(u8DataBuffer[(i*2)+1])+", ";
                }
                Log.d(TAG,u8Temp1);
                Log.d(TAG,"pt0:"+String.valueOf(pttbl_temp[0])+"byte:"+String.valueOf(u8DataBuffer[0])+" "+String.valueOf(u8DataBuffer[1]));
                // Page 1 is written only if page 0 succeeded, and request 100 is sent only if both
                // writes succeed.
                if(mGlobalVar.set_CurPtTbl((byte)(mGlobalVar.getDeviceMaxButton()*2),(byte)0,u8DataBuffer)){
                    for(int i=0;i<mGlobalVar.getDeviceMaxButton();i++){
                        u8DataBuffer[(i*2)] = (byte)(pttbl_temp[i+mGlobalVar.getDeviceMaxButton()]&0xff);
                        u8DataBuffer[(i*2)+1] = (byte)(pttbl_temp[i+mGlobalVar.getDeviceMaxButton()]>>8);
                        u8Temp+=String.valueOf(u8DataBuffer[(i*2)])+" "+String.valueOf(u8DataBuffer[(i*2)+1])+", ";
                    }
                    Log.d(TAG,u8Temp);
                    Log.d(TAG,"pt0:"+String.valueOf(pttbl_temp[mGlobalVar.getDeviceMaxButton()])+"byte:"+String.valueOf(u8DataBuffer[0])+" "+String.valueOf(u8DataBuffer[1]));
                    if(mGlobalVar.set_CurPtTbl((byte)(mGlobalVar.getDeviceMaxButton()*2),(byte)1,u8DataBuffer)){
                        mGlobalVar.tranSet_Value(100,mGlobalVar.getmCurPhone(),mGlobalVar.getmCurGame());
                    }
                }
                // The table is saved locally whether or not the device writes succeeded.
                mGlobalVar.saveCoordinateTable(mGlobalVar.getmCurPhone(),mGlobalVar.getmCurGame());
                bIsChanged = false;
            }

        });
        // Exit reopens MainActivity and stops the service. With unsaved drags it first offers to
        // save, discard or cancel; cancel leaves everything as it is.
        btn_img_pos_exit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(bIsChanged) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getBaseContext());
                    alertBuilder.setTitle("提示").
                            setMessage("您的设置未保存，是否要保存并退出？").
                            setPositiveButton("保存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // performClick runs the save listener synchronously, so the
                                    // table is written before the service stops.
                                    btn_img_pos_save.performClick();
                                    Intent intent = new Intent();
                                    intent.setClass(getBaseContext(), MainActivity.class);
                                    // NEW_TASK is required when an activity is started from a
                                    // non-activity context such as this service.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplication().startActivity(intent);
                                    stopSelf();
                                }
                            }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(getBaseContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplication().startActivity(intent);
                            stopSelf();
                        }
                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    AlertDialog alertDialog = alertBuilder.create();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (Settings.canDrawOverlays(MainService.this)) {
                            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);  //设置Dialog为系统级窗口
                        }
                    }
                    else{
                        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);  //设置Dialog为系统级窗口
                    }
                    alertDialog.show();
                }
                else{
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplication().startActivity(intent);
                    stopSelf();
                }
            }
        });
        btn_img_pos_hide.setOnClickListener(onClickListener);
        // The icons are placed and made draggable even while the layer is detached, so showing the
        // layer later needs no redraw.
        showFloatImage();
        toucherLayout.setOnClickListener(new View.OnClickListener(){
            // Holds the timestamps of the last two clicks, used for double-click detection.
            long[] hints = new long[2];
            @Override
            public void onClick(View v){
                if (bDragged) return;
                Log.i(TAG,"点击了");
                // Shifts the older timestamp to slot 0 and stores the current time in slot 1.
                System.arraycopy(hints, 1, hints, 0, hints.length - 1);
                //实现左移，然后最后一个位置更新距离开机的时间，如果两次点击间隔小于300ms，即视为连续点击两次
                hints[hints.length - 1] = SystemClock.uptimeMillis();
                // A gap of 300 ms or more is a single click. For example, clicks at 1000 ms and
                // 1200 ms leave hints as [1000,1200], and 1200-1000 < 300 stops the service. The
                // very first click compares against 0.
                if (SystemClock.uptimeMillis() - hints[0] >= 300) {
                    Log.i(TAG, "要执行");
                    // Float mode toggles the button layer. The icon is removed and re-added after
                    // the layer so it stays on top.
                    if (mGlobalVar.getFloatMode()){
                        if(!bfloatView){
                            windowManager.removeView(toucherLayout);  //移除悬浮窗口
                            windowManager.addView(floatLayout,paramsBtn); //显示myFloatView图像
                            windowManager.addView(toucherLayout, params);  //显示myFloatView图像
                            bfloatView = true;
                        }
                        else {
                            windowManager.removeView(floatLayout);  //移除悬浮窗口
                            bfloatView = false;
                        }
                    }else if(!bCenterMode){
                        if(!bmenuView){
                            if (bleftside) {//左侧状态时，显示在右侧
                                // Left side: the menu starts one icon width to the right of the
                                // icon's x.
                                paramsQuick.x = params.x + mSize;
                            } else {//右侧时，显示在左侧
                                Log.d(TAG, "quickViewLayout:" + String.format("%d,%d,%d,%d",paramsQuick.x,params.x,mSize,qv_ly_width));
                                // Right side: the menu ends one icon width left of the icon's x.
                                // For example, x=2400, mSize=83 and width=303 give 2014.
                                paramsQuick.x = params.x - mSize - qv_ly_width;
                            }
                            Log.d(TAG, "quickViewLayouta:" + String.format("%d,%d,%d,%d",paramsQuick.x,params.x,mSize,qv_ly_width));
                            paramsQuick.y = params.y;
                            windowManager.addView(quickViewLayout, paramsQuick);
                            Log.d(TAG, "quickViewLayout addView");
                            bmenuView = true;
                        }
                        else{
                            windowManager.removeView(quickViewLayout);
                            bmenuView = false;
                        }
                    }
                    // Shown after every single click, as a hint that a second quick click stops
                    // the service.
                    Toast.makeText(MainService.this, "连续点击两次以退出", Toast.LENGTH_SHORT).show();
                }else{
                    Log.i(TAG, "即将关闭");
                    MainService.this.stopSelf();
                }
            }
        });

        toucherLayout.setOnTouchListener(new View.OnTouchListener() {
            int downX = 0, downY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG,"x p: "+event.getRawX());
                        Log.d(TAG,"p y: "+event.getRawY());
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        bDragged = false;
                        // Any pending collapse is cancelled while the finger is down; release
                        // posts a new one.
                        handler.removeMessages(0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(!bCenterMode) {
                            // A move of more than 10 px is a drag, not a tap.
                            if (Math.abs(event.getRawX() - downX) > 10 || Math.abs(event.getRawY() - downY) > 10)
                                bDragged = true;
                            // Keeps the icon centred under the finger. statusBarHeight is 0 here,
                            // because it is set only for portrait games, which use centre mode.
                            params.x = (int) event.getRawX() - mSize / 2;
                            params.y = (int) event.getRawY() - mSize / 2 - statusBarHeight;

                            //刷新
                            windowManager.updateViewLayout(toucherLayout, params);
                            // An open menu follows the icon and flips sides as the icon crosses
                            // the middle of the screen.
                            if (bmenuView) {
                                if (params.x < screenHeight / 2) {//左侧状态时，显示在右侧
                                    paramsQuick.x = params.x + mSize;
                                } else {//右侧时，显示在左侧
                                    paramsQuick.x = params.x - mSize - qv_ly_width;
                                }
                                paramsQuick.y = params.y;
                                //刷新
                                windowManager.updateViewLayout(quickViewLayout, paramsQuick);
                                Log.d(TAG, "quickViewLayout updateViewLayout");
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(!bCenterMode) {
                            // 松开后吸附到屏幕左右边缘
                            params.y = (int) event.getRawY() - mSize / 2 - statusBarHeight;
                            if (params.x < screenHeight / 2) {
                                params.x = 0;
                                windowManager.updateViewLayout(toucherLayout, params);
                                bleftside = true;
                            } else {
                                params.x = screenHeight;
                                windowManager.updateViewLayout(toucherLayout, params);
                                bleftside = false;
                            }
                            // The menu is re-placed against the snapped x, using the same
                            // left/right rule as the click.
                            if (bmenuView) {
                                if (params.x < screenHeight / 2) {//左侧状态时，显示在右侧
                                    paramsQuick.x = params.x + mSize;
                                } else {//右侧时，显示在左侧
                                    paramsQuick.x = params.x - mSize - qv_ly_width;
                                }
                                paramsQuick.y = params.y;
                                //刷新
                                windowManager.updateViewLayout(quickViewLayout, paramsQuick);
                            }
                            if(!bHalfshow){
                                // The collapse is posted five seconds after release; the arg
                                // values are not read by handleMessage.
                                message =  handler.obtainMessage();
                                message.what = 0;
                                message.arg1 = params.x;//x坐标
                                message.arg2 = params.y;//y坐标
                                handler.sendMessageDelayed(message, 5000);//5秒后收起快捷菜单
                            }
                        }
                        break;
                }
                // Returning false lets the same touch still reach the click listener, which
                // handles the toggle and the double-click, and ignores it after a drag.
                return false;//返回是否响应触屏监听事件，这里我们需要返回false,不拦截，否则会无法响应onCLick事件
            }
        });

        quickViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN clears earlier messages. Every event, moves included, posts
                // another one, so the menu collapses five seconds after the earliest message
                // queued since the last down.
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    handler.removeMessages(0);
                }
                message =  handler.obtainMessage();
                message.what = 0;
                message.arg1 = params.x;//x坐标
                message.arg2 = params.y;//y坐标
                Log.d(TAG,"setOnTouchListener: ");
                handler.sendMessageDelayed(message, 5000);//5秒后收起快捷菜单
                return false;//返回是否响应触屏监听事件，这里我们需要返回false,不拦截，否则会无法响应onCLick事件
            }
        });

        // The first collapse timer starts here; the menu is not attached yet, so that message
        // finds bmenuView false and does nothing.
        if(!bCenterMode) {
            message = handler.obtainMessage();
            message.what = 0;
            message.arg1 = params.x;//x坐标
            message.arg2 = params.y;//y坐标
            handler.sendMessageDelayed(message, 5000);//5秒后收起快捷菜单
        }
        // The quick menu list is built only outside float mode, since only that mode opens the
        // menu.
        if(!mGlobalVar.getFloatMode()){
            listData = new ArrayList<>();
            for(int i=0;i<3;i++){
                // Reads three attribute pages; a failed read leaves that page's column at its
                // previous or zero values.
                if(mGlobalVar.tranGet_Value(106,i,0,u8DataBuffer)){
                    for(int j=0;j<mGlobalVar.getDeviceMaxButton();j++){
                        // Button j's attribute sits at byte j+0x10 of the page.
                        g_u8tAttrTable[j][i]=u8DataBuffer[j+0x10];
                    }
                }
            }
            for(int i=0;i<mGlobalVar.getDeviceMaxButton();i++){
                // Only buttons with a nonzero page-0 attribute appear. The byte is kept signed:
                // 0x82 is stored as -126, and -126 & 0x80 still gives 0x80.
                if(g_u8tAttrTable[i][0]!=0) {
                    Map<String,Object> item = new HashMap<String,Object>();
                    item.put("btn",i);
                    item.put("func",(int) g_u8tAttrTable[i][0]);
                    if((g_u8tAttrTable[i][0]&0x80)==0x80){
                        item.put("sw",true);    //true代表打开
                    }
                    else {
                        item.put("sw",false);
                    }
                    listData.add(item);
                }
            }
            funcAdapter = new FuncAdapter(this);
            lv_btnlist.setAdapter(funcAdapter);
            lv_btnlist.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    // When scrolling stops the collapse is re-armed, and a touch scroll cancels
                    // it, so the menu stays open while it is being used.
                    switch (scrollState) {
                        // 当列表滑动停止时
                        case SCROLL_STATE_IDLE:
                            message =  handler.obtainMessage();
                            message.what = 0;
                            message.arg1 = params.x;//x坐标
                            message.arg2 = params.y;//y坐标
                            handler.sendMessageDelayed(message, 5000);//5秒后收起快捷菜单

                            break;
                        // 用户正在触摸滑动列表
                        case SCROLL_STATE_TOUCH_SCROLL:
                            handler.removeMessages(0);
                            Log.d(TAG, "List tv setOnScrollListener: ");
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
    }


    @Override
    public void onDestroy(){
        // Cancelling first stops a queued collapse from touching windows that are about to be
        // removed.
        handler.removeMessages(0);
        unregisterReceiver(broadcastReceive);
        // removeView on a view that is not attached throws, so the menu and layer are removed only
        // when their flags say they are shown.
        if(null!= toucherLayout) windowManager.removeView(toucherLayout);
        if(null!= quickViewLayout && bmenuView) {
            windowManager.removeView(quickViewLayout);
        }
        if(null!= floatLayout && bfloatView){
            windowManager.removeView(floatLayout);
        }
        Log.d(TAG, "onDestroy");
        super.onDestroy();

    }

    /**
     * Shared click handler, used only by the hide button. It toggles the layer and swaps the
     * button text between show and hide.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener (){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_img_pos_hide:
                    if(bfloatView){
                        windowManager.removeView(floatLayout);
                        btn_img_pos_hide.setText("显示");
                        bfloatView = false;
                    }
                    else {
                        windowManager.addView(floatLayout,paramsBtn);
                        btn_img_pos_hide.setText("收起");
                        bfloatView = true;
                    }
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Reacts to the configuration and USB actions registered in onCreate.
     */
    class MyBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent){
            // Every broadcast, including USB attach, checks the orientation first. Portrait stops
            // the service, unless it runs for a portrait game.
            int ori = context.getResources().getConfiguration().orientation; //获取屏幕方向
            // Landscape only logs; portrait stops the service unless the current game is a
            // portrait game.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(TAG,"横屏 "+String.valueOf(ori));
                //横屏
            } else if (ori == Configuration.ORIENTATION_PORTRAIT && !mGlobalVar.getIsPortraitGame()) {
                //竖屏
                Log.d(TAG,"竖屏 "+String.valueOf(ori));
                stopSelf();
            }
            // On detach, the USB handles and flags in GlobalVar are cleared before stopping, so
            // the rest of the app sees the device as gone.
            if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())){
                mGlobalVar.setbIsUsbConnect(false);
                mGlobalVar.setbIsTransferMode(false);
                mGlobalVar.myUsbDevice=null;
                mGlobalVar.myInterface=null;
                mGlobalVar.epOut = null;
                mGlobalVar.epIn = null;
                stopSelf();
            }
        }
    }

    /**
     * Adapts listData to quick-menu rows. Each row shows the button image, the function name and a
     * switch that toggles that function on the device.
     */
    class FuncAdapter extends BaseAdapter {
        private Context context = null;

        /**
         * The context is used to inflate the row layout.
         */
        private FuncAdapter(Context context){
            this.context = context;
        }

        /**
         * Caches a row's three child views, so recycled rows skip the findViewById lookups.
         */
        class ViewHolder{
            private ImageView iv_lv_btnimg;
            private Switch sw_lv_function_onoff;
            private TextView tv_lv_function;

        }

        @Override
        public int getCount(){
            // listData is built before this adapter is created, so it is never null here.
            return listData.size();
        }

        @Override
        public Object getItem(int position){
            return listData.get(position);
        }

        @Override
        public long getItemId(int position){
            // The row position doubles as the id, so ids are not stable across rebuilds.
            return position;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent){
            ViewHolder holder = null;
            // A null convertView means a new row must be inflated; otherwise the holder is taken
            // from its tag.
            if(null == convertView){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_quick_view,null,true);
                holder.iv_lv_btnimg = (ImageView) convertView.findViewById(R.id.iv_qv_btn);
                holder.sw_lv_function_onoff = (Switch) convertView.findViewById(R.id.sw_qv_btn);
                holder.tv_lv_function = (TextView) convertView.findViewById(R.id.tv_qv_btn);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            int b = (int)listData.get(pos).get("btn");  //这个是用的按钮索引号
            // The image is looked up by button index, not by row position.
            holder.iv_lv_btnimg.setImageResource(buttonImages.getResourceId(b, 0));
            holder.sw_lv_function_onoff.setChecked((boolean)listData.get(pos).get("sw"));
            // The low 7 bits are the function type and bit 0x80 is the switch. For example, a
            // stored -126 (0x82) gives type 2 with the switch on.
            b = (int)listData.get(pos).get("func")&0x7f;    //功能类型，最高位为开关位
            switch (b){
                case 1:
                    holder.tv_lv_function.setText("施法关联");
                    break;
                case 2:
                    holder.tv_lv_function.setText("自动压枪");
                    break;
                case 3:
                    holder.tv_lv_function.setText("一键连招");
                    break;
                case 7:
                    holder.tv_lv_function.setText("取消动作");
                    break;
                default:
                    holder.tv_lv_function.setText("用户定义");
                    break;
            }
            // Listeners are set again on each bind, because recycled rows must capture the current
            // pos.
            holder.tv_lv_function.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    handler.removeMessages(0);
                    message =  handler.obtainMessage();
                    message.what = 0;
                    message.arg1 = params.x;//x坐标
                    message.arg2 = params.y;//y坐标
                    Log.d(TAG,"List tv setOnClickListener: ");
                    handler.sendMessageDelayed(message, 5000);//5秒后收起快捷菜单
                }
            });
            holder.sw_lv_function_onoff.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    handler.removeMessages(0);
                    int b = (int)listData.get(pos).get("btn");  //这个是用的按钮索引号
                    // Sends the opposite of the current state: bit set sends 0 (off), bit clear
                    // sends 1 (on).
                    int onOff = (g_u8tAttrTable[b][0]&0x80)==0x80?0:1;
                    mGlobalVar.tranSet_Value(111,onOff,b);
                    // All three pages are re-read so the switch shows the state the device
                    // reports, not a guess.
                    for(int i=0;i<3;i++){
                        if(mGlobalVar.tranGet_Value(106,i,0,u8DataBuffer)){
                            for(int j=0;j<mGlobalVar.getDeviceMaxButton();j++){
                                g_u8tAttrTable[j][i]=u8DataBuffer[j+0x10];
                            }
                        }
                    }
                    // The list is rebuilt from the fresh attribute table, and the adapter is told.
                    listData.clear();

                    for(int i=0;i<mGlobalVar.getDeviceMaxButton();i++){
                        if(g_u8tAttrTable[i][0]!=0) {
                            Map<String,Object> item = new HashMap<String,Object>();
                            item.put("btn",i);
                            item.put("func",(int) g_u8tAttrTable[i][0]);
                            if((g_u8tAttrTable[i][0]&0x80)==0x80){
                                item.put("sw",true);
                            }
                            else {
                                item.put("sw",false);
                            }
                            listData.add(item);
                        }
                    }
                    // Redraws the list with the rebuilt rows; the collapse timer is then
                    // restarted.
                    notifyDataSetChanged();
                    message =  handler.obtainMessage();
                    message.what = 0;
                    message.arg1 = params.x;//x坐标
                    message.arg2 = params.y;//y坐标
                    handler.sendMessageDelayed(message, 5000);//5秒后收起快捷菜单

                }
            });
            return convertView;
        }
    }
    /**
     * Places each icon from GlobalVar's table and makes it draggable. Drags update pttbl_temp
     * only, until save.
     */
    void showFloatImage()//按坐标表摆放按钮图标，并可拖动修改其位置
    {
        // The table is taken from GlobalVar; the drag listeners below write into it.
        pttbl_temp = mGlobalVar.getPTTable();
        for(int i=0;i<mGlobalVar.getDeviceMaxButton();i++){
            iv_btn[i].setVisibility(View.GONE);
            int xb=pttbl_temp[i*2]*screenWidth/32767;
            int yb=pttbl_temp[(i*2)+1]*screenHeight/32767;
            iv_btn[i].setX(yb-mImageHalfSize);
            iv_btn[i].setY(xb-mImageHalfSize);
            if(pttbl_temp[i*2]!=32767||pttbl_temp[(i*2)+1]!=32767)iv_btn[i].setVisibility(View.VISIBLE);
            // Copied into a final local so each listener edits its own button's pair.
            final int k = i;
            iv_btn[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //坐标表保存的是图片中央位置，而setX和setY设置的是左上角位置，因此需要加减mImageHalfSize
                    switch (event.getAction()) {
                        //按下
                        case MotionEvent.ACTION_DOWN:
                            Log.i(TAG,"ACTION_DOWN");
                            break;
                        //移动
                        case MotionEvent.ACTION_MOVE:
                            Log.i(TAG,"ACTION_MOVE");
                            bIsChanged = true;
                            // Places the icon so its centre sits under the finger.
                            int xm = (int) event.getRawX()-mImageHalfSize;
                            int ym = (int) event.getRawY()-mImageHalfSize;
                            v.setX(xm);
                            v.setY(ym);
                            // Converts the centre back into table units. For example, a centre at
                            // 540 with screenWidth 1080 gives 540*32767/1080 = 16383. Vertical
                            // goes to slot k*2 and horizontal to slot k*2+1.
                            pttbl_temp[(k*2)] = ((ym+mImageHalfSize)*32767/screenWidth);
                            pttbl_temp[(k*2)+1] = ((xm+mImageHalfSize)*32767/screenHeight);
                            break;
                        //释放
                        case MotionEvent.ACTION_UP:
                            Log.i(TAG,"ACTION_UP");

                            break;
                    }

                    // Consuming every event keeps the drag going and stops it reaching views
                    // underneath.
                    return true;
                }
            });
        }


    }
    /**
     * Converts dp to pixels with rounding. For example, 110dp at density 2.75 gives
     * (int)(302.5+0.5) = 303.
     */
    public static int dip2px(Context context, float dpValue){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue*scale+0.5f);
    }
}
