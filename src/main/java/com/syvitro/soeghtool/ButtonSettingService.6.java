package com.syvitro.soeghtool;

import android.app.Service;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Service that drives the button-setting overlay. The position tables hold x,y pairs per button,
 * and the attribute bytes select each button's mode and index into g_u8tAutoEventTbl.
 */
public class ButtonSettingService extends Service {
    AbsoluteLayout button_setting_layout;

    /**
     * x,y pairs by button index, so button i sits at [i*2] and [i*2+1]. Combo row r uses
     * combo_pttbl_temp[r] the same way.
     */
    private int[] pttbl_temp;
    private int[][] combo_pttbl_temp;
    private int mImageHalfSize;

    LinearLayout layout_btn_set_add_rmv_combo;
    LinearLayout layout_button_setting_add_remove;

    TextView tv_btn_set_add_rmv_nor, tv_btn_set_add_rmv_combo;
    TextView tv_advance_setting_continue_inv;
    MyGridView gv_btn_set_add_rmv_nor, gv_btn_set_add_rmv_combo;
    ScrollView sv_btn_set_add_rmv_nor, sv_btn_set_add_rmv_combo;
    RadioButton rb_adv_set_nor_combo_on, rb_adv_set_nor_combo_off;
    CheckBox ckb_adv_set_moba_dir_left, ckb_adv_set_moba_dir_right, ckb_adv_set_moba_dir_flip;
    SeekBar sb_advance_setting_continue_inv, sb_advance_setting_fps_start, sb_advance_setting_fps_inv, sb_advance_setting_fps_delta;
    SeekBar sb_advance_setting_moba_range, sb_advance_setting_moba_range_delta;
    ImageView iv_btn_adv_range_bg;
    GlobalVar mGlobalVar;
    int panelWidth, panelHeight;

    byte[] g_u8tAutoEventTbl, g_u8TempAttrTable;
    byte[][] g_u8tAttrTable;
    int start_x, start_y;
    ImageView [] iv_normal_btn;
    ImageView [][] iv_combo_btn;

    void showNormalEmptyBtn(boolean show)
    {
        int i;
        byte total=0;
        TypedArray iv_button_icon;

        // Device index 17 uses the gm1 icon arrays and every other index uses hn1. The array
        // length sets how many buttons are scanned, so pttbl_temp and iv_normal_btn must cover
        // that many.
        if(mGlobalVar.getDeviceIndex() == 17)
            iv_button_icon= getResources().obtainTypedArray(R.array.gm1_button_images);
        else
            iv_button_icon= getResources().obtainTypedArray(R.array.hn1_button_images);

        for(i=0;i<iv_button_icon.length();i++)
        {
            // 32767 in both coordinates marks a button that has not been placed
            if(pttbl_temp[i*2] == 32767 && pttbl_temp[i*2+1] == 32767)
            {
                if(show)
                {
                    // Unplaced icons fill a grid seven wide with cells 2*mImageHalfSize square.
                    // With total=9 and a half size of 30, the icon goes to column 2, row 1, at
                    // start_x+120 and start_y+60.
                    iv_normal_btn[i].setX(start_x+total%7*mImageHalfSize*2);
                    iv_normal_btn[i].setY(start_y+total/7*mImageHalfSize*2);
                    iv_normal_btn[i].setVisibility(View.VISIBLE);

                    total++;
                }
                else
                    iv_normal_btn[i].setVisibility(View.GONE);
            }
        }
        // The TypedArray is only used for its length and must not be touched after recycle.
        iv_button_icon.recycle();
    }

    void hideAllComboBtn(boolean show)
    {
        int i,j;
        TypedArray iv_button_icon;

        if(show)
        {
            // Combo rows 0..3 belong to attribute entries 8..11. A row is only touched when both
            // top bits of its first byte are set, the same test that checks the combo-on radio.
            for(i=0;i<4;i++)
            {
                if(mGlobalVar.getDeviceIndex() == 17)
                    iv_button_icon= getResources().obtainTypedArray(R.array.gm1_button_combo_l1_images);
                else
                    iv_button_icon= getResources().obtainTypedArray(R.array.hn1_button_combo_l1_images);

                if((g_u8tAttrTable[i+8][0]&0xc0) == 192)
                {
                    for (j = 0; j < iv_button_icon.length(); j++)
                    {
                        // Index 8+i is the row's own button, so it is never listed inside its own
                        // combo.
                        if(j == (8+i)) continue;
                        // With show true, every icon in an active combo row except its own slot is
                        // hidden. With false, only icons that have been placed are made visible
                        // again.
                        iv_combo_btn[i][j].setVisibility(View.GONE);
                    }
                }
                iv_button_icon.recycle();
            }
        }
        else
        {
            for(i=0;i<4;i++)
            {
                if(mGlobalVar.getDeviceIndex() == 17)
                    iv_button_icon= getResources().obtainTypedArray(R.array.gm1_button_combo_l1_images);
                else
                    iv_button_icon= getResources().obtainTypedArray(R.array.hn1_button_combo_l1_images);

                if((g_u8tAttrTable[i+8][0]&0xc0) == 192)
                {
                    for (j = 0; j < iv_button_icon.length(); j++)
                    {
                        if(j == (8+i)) continue;
                        if(combo_pttbl_temp[i][j*2] == 32767 && combo_pttbl_temp[i][j*2+1] == 32767)
                            continue;
                        iv_combo_btn[i][j].setVisibility(View.VISIBLE);
                    }
                }
                iv_button_icon.recycle();
            }
        }


    }

    void showComboEmptyBtn(boolean show)
    {
        int i,j;
        // total is not reset per row, so unplaced icons from all four rows share one grid.
        byte total=0;
        TypedArray iv_button_icon;

        for(i=0;i<4;i++)
        {
            if(mGlobalVar.getDeviceIndex() == 17)
                iv_button_icon= getResources().obtainTypedArray(R.array.gm1_button_combo_l1_images);
            else
                iv_button_icon= getResources().obtainTypedArray(R.array.hn1_button_combo_l1_images);

            if((g_u8tAttrTable[i+8][0]&0xc0) == 192)
            {
                for (j = 0; j < iv_button_icon.length(); j++)
                {
                    if(j == (8+i)) continue;

                    if(combo_pttbl_temp[i][j*2] == 32767 && combo_pttbl_temp[i][j*2+1] == 32767)
                    {
                        if(show)
                        {
                            iv_combo_btn[i][j].setX(start_x+total%7*mImageHalfSize*2);
                            iv_combo_btn[i][j].setY(start_y+total/7*mImageHalfSize*2);
                            iv_combo_btn[i][j].setVisibility(View.VISIBLE);

                            total++;
                        }
                        else
                            iv_combo_btn[i][j].setVisibility(View.GONE);
                    }
                }
            }
            iv_button_icon.recycle();
        }

        ViewGroup.LayoutParams lp = layout_button_setting_add_remove.getLayoutParams();
        // The panel only ever grows: a 40dp header plus one icon row per seven icons. With total=8
        // and a half size of 30, that is 40dp plus 120px.
        if(lp.height < (dip2px(this,40)+(mImageHalfSize*2*(1+(total/7)))))
        {
            lp.height = dip2px(this,40)+(mImageHalfSize*2*(1+(total/7)));
        }
    }

    void showAddandRemove()
    {
        layout_button_setting_add_remove.setX((float) ((panelWidth/2)-dip2px(this,100)));
        layout_button_setting_add_remove.setY((float)( dip2px(this,60)));

        // The start point is read after the panel has moved, 40dp below its top to clear the tab
        // header. It must be set before the first showNormalEmptyBtn call.
        start_x = (int)layout_button_setting_add_remove.getX();
        start_y = (int)layout_button_setting_add_remove.getY()+dip2px(this,40);

        Log.d("SOEBSS", String.format("x=%d,y=%d",start_x,start_y));

        layout_btn_set_add_rmv_combo = (LinearLayout) button_setting_layout.findViewById(R.id.layout_btn_set_add_rmv_combo);


        tv_btn_set_add_rmv_nor = (TextView)button_setting_layout.findViewById(R.id.tv_btn_set_add_rmv_nor);
        tv_btn_set_add_rmv_combo = (TextView)button_setting_layout.findViewById(R.id.tv_btn_set_add_rmv_combo);

        gv_btn_set_add_rmv_nor = (MyGridView)button_setting_layout.findViewById(R.id.gv_btn_set_add_rmv_nor);
        gv_btn_set_add_rmv_combo = (MyGridView)button_setting_layout.findViewById(R.id.gv_btn_set_add_rmv_combo);

        sv_btn_set_add_rmv_nor = (ScrollView) button_setting_layout.findViewById(R.id.sv_btn_set_add_rmv_nor);
        sv_btn_set_add_rmv_combo = (ScrollView) button_setting_layout.findViewById(R.id.sv_btn_set_add_rmv_combo);

        tv_btn_set_add_rmv_nor.setOnClickListener(new TextView.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                sv_btn_set_add_rmv_nor.setVisibility(View.VISIBLE);
                sv_btn_set_add_rmv_combo.setVisibility(View.GONE);

                tv_btn_set_add_rmv_nor.setBackgroundColor(getResources().getColor(R.color.colorTextOrange));
                tv_btn_set_add_rmv_combo.setBackgroundColor(Color.rgb(192,192,192));

                showNormalEmptyBtn(true);
                // Both tabs draw from the same start point, so the other tab's icons are hidden to
                // stop them overlapping.
                showComboEmptyBtn(false);

            }
        });

        tv_btn_set_add_rmv_combo.setOnClickListener(new TextView.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                sv_btn_set_add_rmv_nor.setVisibility(View.GONE);
                sv_btn_set_add_rmv_combo.setVisibility(View.VISIBLE);

                tv_btn_set_add_rmv_combo.setBackgroundColor(getResources().getColor(R.color.colorTextOrange));
                tv_btn_set_add_rmv_nor.setBackgroundColor(Color.rgb(192,192,192));

                showNormalEmptyBtn(false);
                showComboEmptyBtn(true);
            }
        });

        showNormalEmptyBtn(true);
    }

    void showAdvSetNorContinue()
    {
        int continue_inv;
        // The low six bits of the first attribute byte are the mode. The second byte, masked to
        // 0..255, is the offset into g_u8tAutoEventTbl.
        if((g_u8TempAttrTable[0]&0x3f) == 8)
        {
            // Stored in units of 10, so a byte of 25 shows as 250 with the ms label.
            continue_inv = (((int)g_u8tAutoEventTbl[g_u8TempAttrTable[1]&255])&255)*10;
            sb_advance_setting_continue_inv.setProgress(continue_inv);
            String temp = String.valueOf(continue_inv)+" "+getResources().getString(R.string.string_input_pop_delay_ms);
            tv_advance_setting_continue_inv.setText(temp);
            // Continuous mode always shows the combo-off radio.
            rb_adv_set_nor_combo_off.setChecked(true);
        }
    }

    void showAdvSetNorCombo()
    {
        if((g_u8TempAttrTable[0]&0xc0) == 192)
            rb_adv_set_nor_combo_on.setChecked(true);
        else
            rb_adv_set_nor_combo_off.setChecked(true);
    }

    void showAdvSetMOBALink()
    {
        if(mGlobalVar.getIsSupportMenuKey()) ckb_adv_set_moba_dir_flip.setVisibility(View.VISIBLE);

        if((g_u8TempAttrTable[0]&0x3f) == 1)
        {
            // Bit 0x80 means left and bit 0x40 means right. If both are set, right wins because it
            // is applied last.
            if((g_u8tAutoEventTbl[g_u8TempAttrTable[1]&255]&0x80) == 0x80)
            {
                ckb_adv_set_moba_dir_left.setChecked(true);
                ckb_adv_set_moba_dir_right.setChecked(false);
            }
            if((g_u8tAutoEventTbl[g_u8TempAttrTable[1]&255]&0x40) == 0x40)
            {
                ckb_adv_set_moba_dir_right.setChecked(true);
                ckb_adv_set_moba_dir_left.setChecked(false);
            }

            if((g_u8tAutoEventTbl[g_u8TempAttrTable[1]&255]&0x08) == 0x08)
            {
                ckb_adv_set_moba_dir_flip.setChecked(true);
            }
            else
                ckb_adv_set_moba_dir_flip.setChecked(false);
        }
        else
        {
            // Modes other than 1 fall back to left.
            ckb_adv_set_moba_dir_right.setChecked(false);
            ckb_adv_set_moba_dir_left.setChecked(true);
        }
    }

    void showAdvSetMOBARange()
    {
        if((g_u8TempAttrTable[0]&0x3f) == 9)
        {
            int r=0, r_delta=0;
            // Range and delta are each two bytes, low byte first.
            r = g_u8tAutoEventTbl[g_u8TempAttrTable[1]&255];
            r += (g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)+1] << 8);
            r_delta = g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)+2];
            r_delta += (g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)+3] << 8);
            sb_advance_setting_moba_range.setProgress(r);
            sb_advance_setting_moba_range_delta.setProgress(r_delta);
        }
        else
        {
            // With no stored range, the bars start at a quarter and a half of their maxima.
            sb_advance_setting_moba_range.setProgress(sb_advance_setting_moba_range.getMax()/4);
            sb_advance_setting_moba_range_delta.setProgress(sb_advance_setting_moba_range_delta.getMax()/2);
        }

        iv_btn_adv_range_bg.setVisibility(View.VISIBLE);
    }

    void showAdvSetFPSPull()
    {
        if ((g_u8TempAttrTable[0]&0x3f)==2)
        {
            // 12-bit value built from the low nibble of byte +4 (high part) and byte +2 (low
            // part). For example, 0x03 and 0x20 give 800.
            int def_attr_ext_data = (int)(g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)+4]&15)*256+((int)g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)+2]&255);

            sb_advance_setting_fps_start.setProgress((int)g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)]&255);

            sb_advance_setting_fps_inv.setProgress((int)g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)+1]&255);

            // Scales from 0..32767 to 0..panelHeight, rounding to nearest. With 800 and a height
            // of 1080, the result is 26.
            sb_advance_setting_fps_delta.setProgress((def_attr_ext_data*panelHeight+16383)/32767);
        }
        else
        {//20 10 2
            sb_advance_setting_fps_start.setProgress(20);

            sb_advance_setting_fps_inv.setProgress(10);

            sb_advance_setting_fps_delta.setProgress(2);
        }
    }
}
