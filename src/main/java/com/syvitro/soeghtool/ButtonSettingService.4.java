package com.syvitro.soeghtool;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ButtonSettingService extends Service{
	
    WindowManager.LayoutParams paramsFloat;
    GlobalVar mGlobalVar;
    AbsoluteLayout button_setting_layout, btnFloatLayout, layout_btn_view;
    LinearLayout layout_button_setting_visible, layout_button_setting_back,
                 layout_button_setting_reset, layout_button_setting_save,
                 layout_btn_setting_advance,
                 layout_btn_setting_adv_func_btn_action,
                 layout_button_setting_add_remove,
                 ll_layout_btn_setting_advance_sub;
    ImageView iv_button_setting_remove, iv_btn_setting_ring,
              iv_btn_setting_advance_zoom, iv_btn_setting_float_visible;
    Button btn_btn_setting_guide, btn_btn_setting_advance_confirm, btn_btn_setting_advance_next,
		    btn_btn_setting_test;
    TextView tv_btn_setting_advance_msg, tv_btn_setting_advance_tip, tv_btn_setting_float_visible;
    int panelWidth, panelHeight;
    private int mImgRingSize, mImageHalfSize, mImageHalfZoomUpSize;
    boolean bIsNeedCloseMenu;
    public View.OnClickListener onClickListener;

    
    //Layout Obtainment and Position Assignments
    void subLayout() {
        iv_btn_setting_float_visible = (ImageView) btnFloatLayout.findViewById(R.id.iv_btn_setting_float_visible);
        tv_btn_setting_float_visible = (TextView) btnFloatLayout.findViewById(R.id.tv_btn_setting_float_visible);
        layout_button_setting_visible = (LinearLayout) btnFloatLayout.findViewById(R.id.layout_button_setting_visible);
        layout_button_setting_back = (LinearLayout) btnFloatLayout.findViewById(R.id.layout_button_setting_back);
        layout_button_setting_reset = (LinearLayout) btnFloatLayout.findViewById(R.id.layout_button_setting_reset);
        layout_button_setting_save = (LinearLayout) btnFloatLayout.findViewById(R.id.layout_button_setting_save);
        btn_btn_setting_guide = (Button) button_setting_layout.findViewById(R.id.btn_btn_setting_guide);
        btn_btn_setting_test = (Button) button_setting_layout.findViewById(R.id.btn_btn_setting_test);
        iv_button_setting_remove = (ImageView) button_setting_layout.findViewById(R.id.iv_button_setting_remove);
        btn_btn_setting_advance_next = (Button) button_setting_layout.findViewById(R.id.btn_btn_setting_advance_next);
        btn_btn_setting_advance_confirm = (Button) button_setting_layout.findViewById(R.id.btn_btn_setting_advance_confirm);
        iv_btn_setting_advance_zoom = (ImageView) button_setting_layout.findViewById(R.id.iv_btn_setting_advance_zoom);
        iv_btn_setting_ring = (ImageView) button_setting_layout.findViewById(R.id.iv_btn_setting_ring);
        tv_btn_setting_advance_tip = (TextView) button_setting_layout.findViewById(R.id.tv_btn_setting_advance_tip);
        tv_btn_setting_advance_msg = (TextView) button_setting_layout.findViewById(R.id.tv_btn_setting_advance_msg);

        

        // Toolbar items sit 40 dp apart from the left edge: visible at 0, back at 40, reset at 80
        // and save at 120. The remove icon sits 50 dp below reset.
        layout_button_setting_visible.setX(0);
        layout_button_setting_visible.setY(0);
        layout_button_setting_back.setX(layout_button_setting_visible.getX() + dip2px(this, 40));
        layout_button_setting_back.setY(0);
		if(mGlobalVar.getIsSupportMenuKey() == true)
		{
	        // Menu key position, scaled to the 0..32767 touch range
	        int mX = ((paramsFloat.x + ((int)layout_button_setting_back.getX()) + 1 )* 32767) / panelWidth;
	        // This is a y of one pixel in the same scale. For panelHeight 1080 it gives 32767/1080
	        // = 30.
	        int mY = (32767) /panelHeight;
	        mGlobalVar.menuOnPos_x = mX;
	        mGlobalVar.menuOnPos_y = mY;
	        // Packs X into the upper 16 bits and Y into the lower 16. For the example above this
	        // is (1382 << 16) | 30.
	        mGlobalVar.tranSet_Value(62, 1, (mX << 16) | mY);
		}

        layout_button_setting_reset.setX(layout_button_setting_back.getX() + dip2px(this, 40));
        layout_button_setting_reset.setY(0);
        iv_button_setting_remove.setX(layout_button_setting_reset.getX());
        iv_button_setting_remove.setY(dip2px(this, 50));

        layout_button_setting_save.setX(layout_button_setting_reset.getX() + dip2px(this, 40));
        layout_button_setting_save.setY(0);

        // Test starts at the panel's horizontal middle, and guide sits 65 dp to its right.
        btn_btn_setting_test.setX(panelWidth / 2);
        btn_btn_setting_test.setY(0);

        btn_btn_setting_guide.setX(btn_btn_setting_test.getX() + dip2px(this, 65));
        btn_btn_setting_guide.setY(0);
        
        layout_button_setting_back.setOnClickListener(onClickListener);
        layout_button_setting_visible.setOnClickListener(onClickListener);
        layout_button_setting_reset.setOnClickListener(onClickListener);
        layout_button_setting_save.setOnClickListener(onClickListener);
        btn_btn_setting_guide.setOnClickListener(onClickListener);
        btn_btn_setting_test.setOnClickListener(onClickListener);

        btn_btn_setting_advance_next.setOnClickListener(onClickListener);
        btn_btn_setting_advance_confirm.setOnClickListener(onClickListener);
        iv_btn_setting_advance_zoom.setOnClickListener(onClickListener);
        layout_btn_setting_adv_func_btn_action = (LinearLayout) 
            button_setting_layout.findViewById(R.id.layout_btn_setting_adv_func_btn_action);

        // A view size setting of s scales by (s+5)/10, so s = 5 gives 1.0. At density 2.0 that is
        // 20 dp = 40 px half size and 80 px zoomed.
        mImageHalfSize = (int)((float)dip2px(this, 20) * (mGlobalVar.getPt_Tbl_View_Size() + 5) /10);
        mImageHalfZoomUpSize = mImageHalfSize * 2;

        ViewGroup.LayoutParams layoutParams = iv_btn_setting_ring.getLayoutParams();
        // An alpha setting of 10 gives full opacity, and each step down removes a tenth.
        iv_btn_setting_ring.setAlpha(mGlobalVar.getPt_Tbl_View_Alpha() / 10.0f);
        // Scales the ring's layout size by the same (s+5)/10 factor as the image half size.
        layoutParams.width = (int) (layoutParams.width * ((float)(mGlobalVar.getPt_Tbl_View_Size() + 5) / 10));
        layoutParams.height = (int) (layoutParams.height * ((float)(mGlobalVar.getPt_Tbl_View_Size() + 5) / 10));

        // Read after the scaling above, so the ring radius follows the size setting.
        mImgRingSize =  layoutParams.height/2;
	        
        layout_btn_view = (AbsoluteLayout) button_setting_layout.findViewById(R.id.layout_btn_view);
        layout_btn_setting_advance = (LinearLayout) button_setting_layout.findViewById(R.id.layout_btn_setting_advance);
        ll_layout_btn_setting_advance_sub = (LinearLayout) button_setting_layout.findViewById(R.id.ll_layout_btn_setting_advance_sub);
        layout_button_setting_add_remove = (LinearLayout) button_setting_layout.findViewById(R.id.layout_button_setting_add_remove);

        ViewGroup.LayoutParams layoutParamsAdvance = layout_btn_setting_advance.getLayoutParams();
        // An x of a quarter width plus a width of half the panel centres the advanced panel
        // horizontally.
        layout_btn_setting_advance.setX(panelWidth / 4);
        layout_btn_setting_advance.setY(dip2px(this, 40));
        layoutParamsAdvance.width = panelWidth / 2;
        layoutParamsAdvance.height = panelHeight / 2;

        showFloatImage();

        button_setting_layout.setOnTouchListener(new View.OnTouchListener() {
            int prevX, prevY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int event_x0 = (int)event.getRawX();
                int event_y0 = (int)event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        prevX = event_x0;
                        prevY = event_y0;
                        break;
                    case MotionEvent.ACTION_UP:
                        int BOUNCE_RANGE = 10;
                        // A click is handled only when bIsNeedClick is false, meaning the finger
                        // moved at most 10 px on both axes between down and up.
                        boolean bIsNeedClick = (Math.abs(prevX - event_x0) > BOUNCE_RANGE) || (Math.abs(prevY - event_y0) > BOUNCE_RANGE);
                        if(bIsNeedClick == false)
                        {
                            // The hit test uses the down position in screen coordinates. Adding
                            // the window offset paramsFloat to each child's position converts it
                            // to the same space.
                            if((prevX >= paramsFloat.x + layout_button_setting_visible.getX())
                                && (prevX <= (paramsFloat.x + layout_button_setting_visible.getX() + layout_button_setting_visible.getWidth()))    
                                && (prevY >= paramsFloat.y + layout_button_setting_visible.getY())
                                && (prevY <= (paramsFloat.y + layout_button_setting_visible.getY() + layout_button_setting_visible.getHeight())))
                            {
                                layout_button_setting_visible.performClick();
                            }
                            else if((prevX >= paramsFloat.x + layout_button_setting_back.getX())
                                && (prevX <= (paramsFloat.x + layout_button_setting_back.getX() + layout_button_setting_back.getWidth()))    
                                && (prevY >= paramsFloat.y + layout_button_setting_back.getY())
                                && (prevY <= (paramsFloat.y + layout_button_setting_back.getY() + layout_button_setting_back.getHeight())))
                            {
                                layout_button_setting_back.performClick();
                            }
                            
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }

                // Returns false on every action, so touches are never consumed here.
                return false;
            }
        });

        btnFloatLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_MENU)
                {
                   // The user guide service is stopped before going back whenever the
                   // advanced-setting guide is flagged.
                   if(mGlobalVar.getIsAdvSetNeedGuide() == true)
						{
						Intent mIntent = new Intent(ButtonSettingService.this, UserGuideService.class);
						stopService(mIntent);
						}
                    layout_button_setting_back.performClick();
                }
                return false;
            }
        });
        
        

    }


    /**
     * Converts dp to whole pixels, rounding half up for positive values. Example: 25 dp at density
     * 1.5 is 37.5 + 0.5, which gives 38.
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }

	/**
	 * Brings the float menu back before stopping this service. If the float service is already
	 * running it is told by broadcast to show itself; otherwise it is started.
	 */
	public void stopAndGoBack() {
		if (mGlobalVar.getIsFloatServiceRunning())
		{
			Intent mIntent = new Intent();
			mIntent.setAction("com.syvitro.soeghtool.floatview");
			mIntent.putExtra("Visibility", "Show");
			sendBroadcast(mIntent);
		}
		else
		{
			Intent mIntent = new Intent(ButtonSettingService.this, FloatMenuService.class);
			startService(mIntent);
		}
		// Cleared before stopSelf, so the flag is already false when the service is torn down.
		bIsNeedCloseMenu = false;
		stopSelf();
	}

}
