/*
 * Runs an on-screen guided tour as overlay windows drawn over other apps. onCreate builds
 * full-screen window parameters, adds a drawing view and a guide layout, and uses flags on the
 * shared application object to choose the advanced-settings, game-page or float-menu tour. The
 * next button drives each tour: it increments the drawing view's mStep, redraws, and sets the tip
 * text for that step. Touches near each target, and a tap on the draggable icon, press that button
 * in code. Skipping or finishing clears the tour flags, broadcasts which screen to refresh and
 * stops the service, and onDestroy then removes the overlays; a receiver also stops the tour on a
 * switch to portrait or on USB detach.
 */
package com.syvitro.soeghtool;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A started-only service, since onBind returns null; it lives from onCreate until stopSelf, and
 * the anonymous listeners below all share its fields.
 */
public class UserGuideService extends Service {
    /**
     * 设备参数等缓存变量
     **/
    GlobalVar mGlobalVar;

    final String TAG = "SOEUGS";

    /**
     * 绘制区域
     **/
    private MyDrawView gameView = null;

    /**
     * 指引布局界面
     **/
    AbsoluteLayout guideLayout;
    /**
     * Extra overlay that is attached only from step 6 of the advanced-settings tour, slotted
     * beneath the drawing and guide windows.
     */
    AbsoluteLayout layout_advance_setting;                   //高级设置引导布局界面
    RelativeLayout layout_user_guide_tip;
    /**
     * Hidden right after inflation in onCreate, and no code here shows it again.
     */
    LinearLayout layout_advance_setting_step3;

    /**
     * 窗口管理器，添加指引布局界面
     **/
    WindowManager windowManager;
    /**
     * paramsDraw sizes gameView, paramsGuide sizes guideLayout and paramsAdvance sizes
     * layout_advance_setting; all three get the same format, flags, window type, gravity and
     * full-screen size.
     */
    WindowManager.LayoutParams paramsDraw;
    WindowManager.LayoutParams paramsGuide;
    WindowManager.LayoutParams paramsAdvance;

    ImageView iv_user_guide_btn;
    ImageView iv_user_guide_ring;
    Button btn_skip_user_guide;
    Button btn_user_guide_next;
    TextView tv_tip_user_guide;
    TextView tv_tip_user_guide_detail;

    /**
     * Real display size in pixels, system bar areas included; used for window sizes, for the menu
     * coordinate scaling and for the tap hit tests.
     */
    int panelWidth;
    int panelHeight;
    /**
     * These defaults are replaced in onCreate by half of each icon's layout height, that is its
     * radius, so mImgRingSize - mImgBtnSize is the offset that puts the ring concentric with the
     * button.
     */
    int mImgBtnSize = 50;
    int mImgRingSize = 75;
    /**
     * Set on the first ACTION_DOWN on the button and never cleared, so the ring is re-centred on
     * touch-down only for the first press.
     */
    boolean bIsBigIcon = false;

    /**
     * 广播接收器
     **/
    MyBroadcastReceive myBroadcastReceive;

    /**
     * Multiplies by the display density and adds 0.5 before the int cast so that non-negative
     * results round to nearest; for example 150 dp at density 2.625 is 393.75 + 0.5 = 394.25,
     * giving 394 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 初始化引导界面参数
     **/
    @Override
    public void onCreate() {
        super.onCreate();

        //取得显示器高宽
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the whole display, including areas covered by the status and
        // navigation bars, so the overlays span the full screen.
        display.getRealMetrics(dm);



        // The application object must be a GlobalVar, otherwise this cast throws
        // ClassCastException; it holds every flag the tour reads and clears.
        mGlobalVar = (GlobalVar) getApplication();
        paramsDraw = new WindowManager.LayoutParams();

        paramsGuide = new WindowManager.LayoutParams();
        paramsAdvance = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);

        //设置窗口背景为透明，即和相邻窗口叠加时能够显示相邻窗口内容（如生成快捷方式画面，和系统浮层）
        paramsDraw.format = PixelFormat.RGBA_8888;
        paramsGuide.format = PixelFormat.RGBA_8888;
        paramsAdvance.format = PixelFormat.RGBA_8888;
        //FLAG_NOT_FOCUSABLE 当前窗口不需要获取焦点
        paramsDraw.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The windows still take touch events, but key input stays with whatever focused window
        // lies beneath them.
        paramsGuide.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsAdvance.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        //显示全局悬浮窗口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            //windowManager.LayoutParams.TYPE_APPLICATION_OVERLAY	2038
            paramsDraw.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsGuide.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsAdvance.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else {
            //windowManager.LayoutParams.TYPE_SYSTEM_ALERT	2003
            paramsDraw.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsGuide.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsAdvance.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Only the drawing and guide windows may extend into a short-edge display cutout;
        // paramsAdvance keeps the default cutout mode.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            paramsGuide.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsDraw.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // With top-start gravity and x and y left at 0, each window's origin is the screen's
        // top-left, so raw touch coordinates match positions inside the layouts.
        paramsDraw.gravity = Gravity.TOP | Gravity.START;
        paramsGuide.gravity = Gravity.TOP | Gravity.START;
        paramsAdvance.gravity = Gravity.TOP | Gravity.START;

        //设置窗口大小
        Log.d(TAG, String.format("wid=%d, hei=%d", dm.widthPixels, dm.heightPixels));
        panelHeight = dm.heightPixels;
        panelWidth = dm.widthPixels;
        // Chained assignment gives the advanced overlay and the guide window the same full-screen
        // size.
        paramsAdvance.width = paramsGuide.width = panelWidth;
        paramsAdvance.height = paramsGuide.height = panelHeight;

        Log.d(TAG, String.format("wid=%d, hei=%d", paramsGuide.width, paramsGuide.height));
        paramsDraw.width = panelWidth;
        paramsDraw.height = panelHeight;

        /*******************************************************************************************************
         *                                                                                                     *
         * 切换语言，使得引导界面跟随用户选择的语言设置                                                          *
         *                                                                                                     *
         ********************************************************************************************************/

        Resources resources = getResources();
        // Changing this Configuration and calling updateConfiguration switches resource lookups
        // for this context, so every later getString returns the chosen language; an index other
        // than 0, 1 or 2 leaves the locale as it was.
        Configuration config = resources.getConfiguration();
        //应用用户选择语言
        if (mGlobalVar.getCurLanguageIndex() == 0) {
            // 获取系统当前语言
            config.locale = Locale.getDefault();
            resources.updateConfiguration(config, dm);
        } else if (mGlobalVar.getCurLanguageIndex() == 1) {
            config.locale = Locale.ENGLISH;
            resources.updateConfiguration(config, dm);
        } else if (mGlobalVar.getCurLanguageIndex() == 2) {
            config.locale = Locale.CHINA;
            resources.updateConfiguration(config, dm);
        }

        //创建绘制对象
        gameView = new MyDrawView(this);
        // These come from GlobalVar, not from the metrics read above.
        gameView.screenWidth_Pass = mGlobalVar.getScreenHeight();    //横屏需要翻转传递屏幕的宽高
        gameView.screenHeight_Pass = mGlobalVar.getScreenWidth();

        //绑定引导布局
        LayoutInflater inflateguide = LayoutInflater.from(getApplication());
        // Inflated with a null parent, so the root's XML layout params are not applied; the window
        // size comes from paramsGuide.
        guideLayout = (AbsoluteLayout)inflateguide.inflate(R.layout.user_guide_layout, null);
        layout_user_guide_tip = guideLayout.findViewById(R.id.layout_user_guide_tip);
        //绑定高级设置按键引导布局
        layout_advance_setting = (AbsoluteLayout)inflateguide.inflate(R.layout.advance_setting_layout, null);
        layout_advance_setting_step3 = layout_advance_setting.findViewById(R.id.layout_advance_setting_step3);
        layout_advance_setting_step3.setVisibility(View.GONE);

        //保存设备刘海屏状态
        gameView.bHasNotchScreen = mGlobalVar.getIsNotchFlag();
        Log.d(TAG, String.format("left=%d,top= %d, wid=%d, hei=%d", paramsDraw.x, paramsDraw.y, paramsDraw.width, paramsDraw.height));

        //显示绘制区域和指引布局界面
        windowManager.addView(gameView, paramsDraw);
        windowManager.addView(guideLayout, paramsGuide);

        iv_user_guide_btn = guideLayout.findViewById(R.id.iv_user_guide_btn);
        iv_user_guide_ring = guideLayout.findViewById(R.id.iv_user_guide_ring);
        tv_tip_user_guide = guideLayout.findViewById(R.id.tv_tip_user_guide);
        tv_tip_user_guide_detail = guideLayout.findViewById(R.id.tv_tip_user_guide_detail);
        btn_skip_user_guide = guideLayout.findViewById(R.id.btn_skip_user_guide);
        btn_user_guide_next = guideLayout.findViewById(R.id.btn_user_guide_next);

        //调整指引圆环位置
        mImgBtnSize = iv_user_guide_btn.getLayoutParams().height/2;
        mImgRingSize = iv_user_guide_ring.getLayoutParams().height/2;
        iv_user_guide_btn.setVisibility(View.GONE);
        // The button starts with its top-left at (100 dp, 100 dp); step 5 of the advanced tour
        // moves it.
        iv_user_guide_btn.setX(dip2px(this, 100));
        iv_user_guide_btn.setY(dip2px(this, 100));
        iv_user_guide_btn.setVisibility(View.VISIBLE);

        //调整提示框位置
        layout_user_guide_tip.setX(panelWidth/2 - dip2px(this, 150));
        layout_user_guide_tip.setY(dip2px(this, 80));

        //移动快捷菜单
        if (mGlobalVar.getIsSupportMenuKey()) {
            // Target point is 30 px right of the tip box's left edge and 30 px above the point 140
            // dp below its top.
            int temp_x = (int)(layout_user_guide_tip.getX() + 30.0f);
            int temp_y = (int)(layout_user_guide_tip.getY() + dip2px(this, 140) - 30.0f);
            // Scales pixels to the 0..32767 range: with panelWidth 2400 and temp_x 1199, (1200 *
            // 32767) / 2400 = 16383; with panelHeight 1080 and temp_y 539, 540 * 32767 / 1080 =
            // 16383.5, truncated to 16383. x goes in the high 16 bits and y in the low 16 bits.
            int x = ((temp_x + 1) * 32767) / panelWidth;
            int y = ((temp_y + 1) * 32767) / panelHeight;
            mGlobalVar.tranSet_Value(0x3E, 0x1, (x << 16) | y);   //更新菜单项坐标 index=0x3E
        }

        //刷新引导文字
        if (mGlobalVar.getIsEnterAdvGuide()) {
            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_adv_step_1));
            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_adv_detail_1));
            gameView.bIsAdvSettingGuide = true;
        }
        else if (mGlobalVar.getIsEnterGameGuide()) {
            tv_tip_user_guide.setText("1、按键特殊功能开关");
            tv_tip_user_guide_detail.setText("在游戏当中可以查看或者开关按键的高级设置");
            iv_user_guide_btn.setVisibility(View.GONE);
            gameView.bIsEnterGameGuide = true;
            gameView.mStep = 0;
        }
        else if (mGlobalVar.getIsFloatMenuGuide()) {
            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_float_step_1));
            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_float_detail_1));
            iv_user_guide_btn.setVisibility(View.GONE);
            gameView.bIsFloatMenuGuide = true;
            gameView.mStep = 0;
        }

        //引导界面触屏监听
        guideLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d(TAG, String.format("onTouch x=%f,y=%f", motionEvent.getRawX(), motionEvent.getRawY()));

                if (mGlobalVar.getIsEnterAdvGuide()) {
                    if (gameView.mStep == 1) {
                        //当前指引第1步, 点击目标附近, 则进入下一步
                        int assistant_tab_center_X = panelWidth / 4 + dip2px(UserGuideService.this, 200);
                        int file_list_edit_text_Y = dip2px(UserGuideService.this, 30);
                        int diff_x = Math.abs((int)motionEvent.getRawX() - assistant_tab_center_X);
                        if (diff_x <= 50 && (int)motionEvent.getRawY() < file_list_edit_text_Y) {
                            //跳到下一步
                            btn_user_guide_next.performClick();
                        }
                    }
                    else if (gameView.mStep == 2) {
                        //当前指引第2步, 点击目标附近, 则进入下一步
                        int assistant_tab_center_X = panelWidth / 4 + dip2px(UserGuideService.this, 145);
                        int file_list_edit_text_Y = dip2px(UserGuideService.this, 30);
                        int diff_x = Math.abs((int)motionEvent.getRawX() - assistant_tab_center_X);
                        if (diff_x <= 50 && (int)motionEvent.getRawY() < file_list_edit_text_Y) {
                            //跳到下一步
                            btn_user_guide_next.performClick();
                        }
                    }
                    else if (gameView.mStep == 3) {
                        //当前指引第3步, 点击目标附近, 则进入下一步
                        int assistant_tab_center_X = panelWidth / 4 + dip2px(UserGuideService.this, 95);
                        int file_list_edit_text_Y = dip2px(UserGuideService.this, 30);
                        int diff_x = Math.abs((int)motionEvent.getRawX() - assistant_tab_center_X);
                        if (diff_x <= 50 && (int)motionEvent.getRawY() < file_list_edit_text_Y) {
                            //跳到下一步
                            btn_user_guide_next.performClick();
                        }
                    }
                    else if (gameView.mStep == 4) {
                        //当前指引第4步, 点击目标附近, 则进入下一步
                        int assistant_tab_center_X = panelWidth / 4 + dip2px(UserGuideService.this, 55);
                        int file_list_edit_text_Y = dip2px(UserGuideService.this, 30);
                        int diff_x = Math.abs((int)motionEvent.getRawX() - assistant_tab_center_X);
                        if (diff_x <= 50 && (int)motionEvent.getRawY() < file_list_edit_text_Y) {
                            //跳到下一步
                            btn_user_guide_next.performClick();
                        }
                    }
                    else if (gameView.mStep == 6) {
                        //当前指引第6步，点击导航区域则进入下一步；判断导航条点击位置
                        int nav_bar_min_X = 100;
                        int nav_bar_max_X = dip2px(UserGuideService.this, 170) + 100;
                        int nav_bar_max_Y = dip2px(UserGuideService.this, 35);
                        if((int)motionEvent.getRawX() >= nav_bar_min_X && (int)motionEvent.getRawX() <= nav_bar_max_X &&
                                (int)motionEvent.getRawY() >= nav_bar_max_Y) {
                            //跳到下一步
                            btn_user_guide_next.performClick();
                        }
                    }
                }
                else if (mGlobalVar.getIsEnterGameGuide()){
                    //游戏引导
                }
                return false;
            }
        });

        //跳过引导
        btn_skip_user_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mGlobalVar.getIsEnterGameGuide()) {
                    //游戏主页界面引导帮助
                    mGlobalVar.setIsEnterGameGuide(false);
                    mGlobalVar.setIsEnterGameNeedGuide(false);
                    //发送刷新界面广播，切换到游戏主页
                    sendContentBroadcast("Game");
                    Log.d(TAG, "skip guide Game");
                }
                // The menu is restored while the flag is still set, before the tour is cancelled.
                if (mGlobalVar.getIsEnterAdvGuide()) {
                    //高级设置界面引导帮助
                    //若是兼容旧版快捷键悬浮菜单，则恢复菜单显示
                    restoreMenuKey();
                    //取消引导
                    mGlobalVar.setIsEnterAdvGuide(false);
                    mGlobalVar.setIsAdvSetNeedGuide(false);
                    //发送刷新界面广播，切换到高级设置界面
                    sendContentBroadcast("Setting");
                    Log.d(TAG, "skip guide Setting");
                }
                if (mGlobalVar.getIsFloatMenuGuide()) {
                    //悬浮菜单界面引导帮助
                    //若是兼容旧版快捷键悬浮菜单，则恢复菜单显示
                    restoreMenuKey();

                    //取消引导
                    mGlobalVar.setIsFloatMenuGuide(false);
                    //发送刷新界面广播，切换到悬浮菜单界面
                    sendContentBroadcast("Float");
                    Log.d(TAG, "skip Float guide");
                }
                //清空绘制步骤
                gameView.mStep = 0;

                //关闭服务
                stopSelf();
            }
        });

        //下一步帮助
        btn_user_guide_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameView.mStep++;
                gameView.externOnDraw();

                //高级设置界面引导帮助
                if (mGlobalVar.getIsEnterAdvGuide()) {
                    switch (gameView.mStep) {
                        case 1:
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_adv_step_2));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_adv_detail_2));

                            break;
                        case 2:
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_adv_step_3));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_adv_detail_3));
                            break;
                        case 3:
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_adv_step_4));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_adv_detail_4));
                            break;
                        case 4:
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_adv_step_5));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_adv_detail_5));
                            break;
                        case 5:
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_adv_step_6));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_adv_detail_6));
                            // Subtracting each radius centres both the button and the ring on the
                            // point (300 dp, 300 dp), so the two are concentric.
                            iv_user_guide_btn.setX(dip2px(UserGuideService.this, 300)-mImgBtnSize);
                            iv_user_guide_btn.setY(dip2px(UserGuideService.this, 300)-mImgBtnSize);
                            iv_user_guide_ring.setX(dip2px(UserGuideService.this, 300)-mImgRingSize);
                            iv_user_guide_ring.setY(dip2px(UserGuideService.this, 300)-mImgRingSize);
                            //显示点击说明 图标
                            iv_user_guide_ring.setVisibility(View.VISIBLE);
                            break;
                        // The views are removed and added again so that layout_advance_setting
                        // sits beneath the drawing and guide layers. Skip is hidden, so from here
                        // the tour ends only through next.
                        case 6:
                            //隐藏点击说明 图标
                            iv_user_guide_btn.setVisibility(View.GONE);
                            iv_user_guide_ring.setVisibility(View.GONE);
                            //切换绘制界面
                            windowManager.removeView(gameView);
                            windowManager.removeView(guideLayout);
                            //在引导文字下面插入 高级设置中的按键特殊功能开关说明
                            windowManager.addView(layout_advance_setting, paramsAdvance);
                            //将引导文字层和绘制引导箭头层，放到上面
                            windowManager.addView(gameView, paramsDraw);
                            windowManager.addView(guideLayout, paramsGuide);
                            btn_skip_user_guide.setVisibility(View.GONE);
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_adv_step_7));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_adv_detail_7));
                            btn_user_guide_next.setText(getResources().getString(R.string.string_pop_user_guide_adv_finish));
                            break;
                        // layout_advance_setting is removed here, and mStep is reset so onDestroy
                        // does not remove it again; WindowManager.removeView throws
                        // IllegalArgumentException for a view that is not attached.
                        case 7:
                            restoreMenuKey();
                            //清空绘制步骤
                            gameView.mStep = 0;
                            //取消引导
                            mGlobalVar.setIsEnterAdvGuide(false);
                            mGlobalVar.setIsAdvSetNeedGuide(false);
                            //释放指引层，露出布局内容
                            windowManager.removeView(layout_advance_setting);
                            //发送刷新界面广播，切换到高级设置界面
                            sendContentBroadcast("Setting");
                            //关闭服务
                            stopSelf();
                            break;
                    }
                }
                else if (mGlobalVar.getIsEnterGameGuide()){
                    //游戏主页界面引导帮助
                    switch (gameView.mStep) {
                        case 1:
                            tv_tip_user_guide.setText("2、按键");
                            tv_tip_user_guide_detail.setText("第一列为拥有特殊功能的按键。");
                            break;
                        case 2:
                            tv_tip_user_guide.setText("3、按键特殊功能名称");
                            tv_tip_user_guide_detail.setText("第二列为拥有特殊功能的名称，具体描述请到按键设置里面的高级设置查看。");
                            break;
                        case 3:
                            tv_tip_user_guide.setText("3、按键特殊快捷开关");
                            tv_tip_user_guide_detail.setText("第三列为拥有特殊功能的快捷开关，开启为特殊功能，关闭则变为普通的点击动作。");
                            break;
                        case 4:
                            tv_tip_user_guide.setText("4、悬浮图标");
                            tv_tip_user_guide_detail.setText("快捷菜单在一段时间内没有操作则会隐藏起来，点击悬浮图标将会再次出现；也可以点击悬浮图标快速隐藏/显示快捷菜单。");
                            break;
                        case 5:
                            tv_tip_user_guide.setText("5、返回");
                            tv_tip_user_guide_detail.setText("点击这个图标可以返回主界面。");
                            btn_user_guide_next.setText("结束");
                            break;
                        // The game tour shows texts for steps 0 to 5; the sixth click ends it.
                        case 6:
                            //清空绘制步骤
                            gameView.mStep = 0;
                            //取消引导
                            mGlobalVar.setIsEnterGameGuide(false);
                            mGlobalVar.setIsEnterGameNeedGuide(false);
                            //发送刷新界面广播，切换到游戏主页
                            sendContentBroadcast("Game");
                            //关闭服务
                            stopSelf();
                            break;
                    }
                }
                else if (mGlobalVar.getIsFloatMenuGuide()) {
                    //悬浮/按键菜单界面引导帮助
                    switch (gameView.mStep) {
                        case 1:
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_float_step_2));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_float_detail_2));
                            break;
                        case 2:
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_float_step_3));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_float_detail_3));
                            break;
                        case 3:
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_float_step_4));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_float_detail_4));
                            break;
                        case 4:
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_float_step_5));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_float_detail_5));
                            break;
                        case 5:
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_float_step_6));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_float_detail_6));
                            break;
                        case 6:
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_float_step_7));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_float_detail_7));
                            break;
                        case 7:
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_float_step_8));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_float_detail_8));
                            break;
                        case 8:
                            tv_tip_user_guide.setText(getResources().getString(R.string.string_pop_user_guide_float_step_9));
                            tv_tip_user_guide_detail.setText(getResources().getString(R.string.string_pop_user_guide_float_detail_9));
                            break;
                        // The float tour shows texts for steps 0 to 8; the ninth click ends it.
                        case 9:
                            restoreMenuKey();
                            //清空绘制步骤
                            gameView.mStep = 0;
                            //取消引导
                            mGlobalVar.setIsFloatMenuGuide(false);
                            //发送刷新界面广播，切换到悬浮菜单界面
                            sendContentBroadcast("Float");
                            //关闭服务
                            stopSelf();
                            break;
                    }
                }
            }
        });

        //引导圆环点击监听
        iv_user_guide_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                if (gameView.mStep == 5) {
                    Log.d(TAG, "go step6");
                    //隐藏点击说明 图标
                    iv_user_guide_ring.setVisibility(View.GONE);
                    //显示 下一步按键，点击下一步提示
                    btn_user_guide_next.setVisibility(View.VISIBLE);
                    // Makes the next button visible, then presses it, which advances to step 6.
                    btn_user_guide_next.performClick();
                }
            }
        });
        // Lets the user drag the button; prevX and prevY hold the raw touch-down position for this
        // listener.
        iv_user_guide_btn.setOnTouchListener(new View.OnTouchListener() {
            int prevX = 0;
            int prevY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each event goes to the drawing view first, so it sees the same gesture.
                gameView.onTouchEvent(event);
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    Log.i(TAG, "ACTION_DOWN");
                    prevX = (int) event.getRawX();
                    prevY = (int) event.getRawY();
                    // Moves the ring back by the radius difference; for example, with a 100 px
                    // button (radius 50) and a 150 px ring (radius 75), the ring sits 25 px up and
                    // left of the button.
                    if (!bIsBigIcon) {
                        iv_user_guide_ring.setX(v.getX() - (mImgRingSize - mImgBtnSize));
                        iv_user_guide_ring.setY(v.getY() - (mImgRingSize - mImgBtnSize));
                        iv_user_guide_ring.setVisibility(View.VISIBLE);
                        bIsBigIcon = true;
                    }
                }
                else if (action == MotionEvent.ACTION_MOVE) {
                    //判断下移动点的距离，用这个来区分单击还是需要移动
                    if (Math.abs(prevX - (int) event.getRawX()) > 10
                            || Math.abs(prevY - (int) event.getRawY()) > 10) {
                        // Centres the button under the finger; raw screen coordinates can be used
                        // because the guide window starts at the screen's top-left corner.
                        int image_x = (int)event.getRawX() - mImgBtnSize;
                        int image_y = (int)event.getRawY() - mImgBtnSize;
                        v.setX(image_x);
                        v.setY(image_y);
                        iv_user_guide_ring.setX(image_x - (mImgRingSize - mImgBtnSize));
                        iv_user_guide_ring.setY(image_y - (mImgRingSize - mImgBtnSize));
                    }
                }
                else if (action == MotionEvent.ACTION_UP) {
                    Log.i(TAG, "ACTION_UP");
                    //调整点击说明 图标的位置
                    iv_user_guide_ring.setX(v.getX() - (mImgRingSize - mImgBtnSize));
                    iv_user_guide_ring.setY(v.getY() - (mImgRingSize - mImgBtnSize));
                }
                // Returning false lets the ImageView's own handling run, so its click listener can
                // still fire.
                return false;
            }
        });

        //注册广播接收，横竖屏切换或拔出USB设备时关闭引导绘制界面
        myBroadcastReceive = new MyBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_CONFIGURATION_CHANGED reaches only receivers registered in code, which this one
        // is.
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);    //系统改变广播
        // An attach broadcast runs only the orientation check below.
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);  //插入USB设备
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);  //拔出USB设备
        registerReceiver(myBroadcastReceive, intentFilter);
    }

    /**
     * 引导界面广播
     **/
    class MyBroadcastReceive extends BroadcastReceiver {
        /**
         * The orientation is checked on every broadcast, so being in portrait stops the tour
         * whichever action arrived; a detach then also clears the USB state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //横竖屏切换
            int ori = context.getResources().getConfiguration().orientation;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(TAG, "横屏 " + String.valueOf(ori));
            }
            else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                Log.d(TAG, "竖屏 " + String.valueOf(ori));
                //切换到竖屏时，关闭引导
                stopSelf();
            }
            //拔出USB设备
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                // Clears the connection flags and drops the device, interface and endpoint
                // references held in GlobalVar.
                mGlobalVar.setbIsUsbConnect(false);
                mGlobalVar.setbIsTransferMode(false);
                mGlobalVar.myUsbDevice = null;
                mGlobalVar.myInterface = null;
                mGlobalVar.epOut = null;
                mGlobalVar.epIn = null;
                //拔出USB设备时，关闭引导
                stopSelf();
            }
        }
    }

    /**
     * 横竖屏切换或者退出游戏引导功能时，清除指引界面
     **/
    @Override
    public void onDestroy() {
        unregisterReceiver(myBroadcastReceive);
        // In step 6 of the advanced tour the extra layout is still attached, so it is removed here
        // too.
        if(mGlobalVar.getIsEnterAdvGuide() && gameView.mStep == 6) {
            //切换布局界面
            gameView.mStep = 0;
            windowManager.removeView(layout_advance_setting);
        }
        //释放指引界面
        windowManager.removeView(gameView);
        windowManager.removeView(guideLayout);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service runs only when started.
        return null;
    }

    //若是兼容旧版快捷键悬浮菜单，则恢复菜单显示
    void restoreMenuKey() {
        // Moves the menu back to the position saved in menuOnPos_x and menuOnPos_y, using the same
        // packing as onCreate; does nothing if the menu key is not supported.
        if (mGlobalVar.getIsSupportMenuKey()) {
            mGlobalVar.tranSet_Value(0x3E, 0x1, (mGlobalVar.menuOnPos_x << 16) | mGlobalVar.menuOnPos_y);   //更新菜单项坐标 index=0x3E
        }
    }

    //发送刷新内容界面广播
    protected void sendContentBroadcast(String guide) {
        // The Guide extra names the screen to refresh: "Game", "Setting" or "Float", matching the
        // tour that ended.
        Intent intent = new Intent();
        intent.setAction("com.syvitro.soeghtool.content");
        intent.putExtra("Guide", guide);
        sendBroadcast(intent);
    }
}
