package com.syvitro.soeghtool;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class ButtonSettingService extends Service {
    LinearLayout layout_btn_setting_adv_func_btn_action; //action

    RadioButton rb_btn_setting_combine_press; //press
    RadioButton rb_btn_setting_combine_release; //release
    RadioButton rb_btn_setting_combine_swipe; //swipe
    RadioButton rb_btn_setting_combine_same; //the same is short or long
    TextView tv_btn_setting_advance_msg;
    TextView tv_btn_setting_advance_tip;
    GlobalVar mGlobalVar;
    byte g_u8ActionTblLen; //macro length, count lowerl byte
    byte g_u8TempAutoEventTbl[];
    byte mu8BtnAction; //button action: press, release, swipe or same
    int g_u8EVKey; //ev_key
    int mMacroBtnStep; //macro button step
    int mBtnActionFlag; //macro button action flag

    void btnAdvEventShow() {
        if (mGlobalVar.getIsSupportNewMacro_GP()) {//if support new macro, refresh the macro key value
            // In the new macro format, a table length of 2 gets the same press-only choice that
            // length 0 gets in the old format.
            if (g_u8ActionTblLen == 2) {
                rb_btn_setting_combine_press.setVisibility(View.VISIBLE);
                rb_btn_setting_combine_release.setVisibility(View.GONE);
                rb_btn_setting_combine_swipe.setVisibility(View.GONE);
                rb_btn_setting_combine_same.setVisibility(View.GONE);
            } else if ((g_u8ActionTblLen & 0xff) < 6) {
                rb_btn_setting_combine_swipe.setVisibility(View.VISIBLE);
                rb_btn_setting_combine_same.setVisibility(View.VISIBLE);
            }
            // The key's bit in mBtnActionFlag is set while it is held after a press, so only
            // release is offered next. Otherwise only press is offered.
            if ((mBtnActionFlag & (1L << g_u8EVKey)) == 0) {
                rb_btn_setting_combine_press.setVisibility(View.VISIBLE);
                rb_btn_setting_combine_release.setVisibility(View.GONE);
            } else {
                rb_btn_setting_combine_press.setVisibility(View.GONE);
                rb_btn_setting_combine_release.setVisibility(View.VISIBLE);
            }
            layout_btn_setting_adv_func_btn_action.setVisibility(View.VISIBLE);
        } else {
            if (g_u8ActionTblLen == 0) {
                rb_btn_setting_combine_press.setVisibility(View.VISIBLE);
                rb_btn_setting_combine_release.setVisibility(View.GONE);
                rb_btn_setting_combine_swipe.setVisibility(View.GONE);
                rb_btn_setting_combine_same.setVisibility(View.GONE);
            } else if (g_u8ActionTblLen < 4) {
                rb_btn_setting_combine_swipe.setVisibility(View.VISIBLE);
                rb_btn_setting_combine_same.setVisibility(View.VISIBLE);
            }
            if ((mBtnActionFlag & (1L << g_u8EVKey)) == 0) {
                rb_btn_setting_combine_press.setVisibility(View.VISIBLE);
                rb_btn_setting_combine_release.setVisibility(View.GONE);
            } else {
                rb_btn_setting_combine_press.setVisibility(View.GONE);
                rb_btn_setting_combine_release.setVisibility(View.VISIBLE);
            }
            layout_btn_setting_adv_func_btn_action.setVisibility(View.VISIBLE);
        }
    }

    void btnDelayShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_delay_input_layout, null, false);
        final EditText input = (EditText) view.findViewById(R.id.input_pop_delay_layout);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.string_pop_button_setting_advance_event_inv_time));
        builder.setMessage(getResources().getString(R.string.string_pop_button_setting_advance_event_inv_time_keyin));


        builder.setPositiveButton(getResources().getString(R.string.string_pop_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Empty input falls back to 200 ms.
                int min = !TextUtils.isEmpty(input.getText()) ? Integer.parseInt(input.getText().toString()) : 200;
                ++mMacroBtnStep;
                layout_btn_setting_adv_func_btn_action.setVisibility(View.GONE);
                if (mu8BtnAction == 1) {//button down
                    // Event byte is the key code plus a kind flag: 0x80 press, 0x40 swipe, no flag
                    // for release. Each confirm appends one event byte and one delay byte.
                    g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = (byte) (g_u8EVKey | 0x80);
                    g_u8ActionTblLen++;
                    rb_btn_setting_combine_press.setChecked(false);
                } else if (mu8BtnAction == 2) {//button_up
                    g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = (byte) g_u8EVKey;
                    g_u8ActionTblLen++;
                    rb_btn_setting_combine_release.setChecked(false);
                } else if (mu8BtnAction == 3) {//button drag
                    g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = (byte) (g_u8EVKey | 0x40);
                    g_u8ActionTblLen++;
                    rb_btn_setting_combine_swipe.setChecked(false);
                } else if (mu8BtnAction == 4) {//key short or key long
                    // Overwrites the previous step's delay byte with 0, so "same" joins this key
                    // to the step before with no gap.
                    g_u8ActionTblLen--;
                    g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = 0;
                    g_u8ActionTblLen++;
                    // Reads the previous event byte, which needs at least one earlier event/delay
                    // pair. The new entry copies its press (0x80) or release kind and keeps the
                    // key's held bit in line.
                    if ((g_u8TempAutoEventTbl[(g_u8ActionTblLen & 0xff) - 2] & 0x80) == 0) {
                        g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = (byte) g_u8EVKey;
                        mBtnActionFlag = (int) (mBtnActionFlag & ~(1L << g_u8EVKey));//按键拆分
                    } else {
                        g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = (byte) (g_u8EVKey | 0x80);
                        mBtnActionFlag = (int) (mBtnActionFlag | (1L << g_u8EVKey));//按键组合
                    }
                    g_u8ActionTblLen++;
                    rb_btn_setting_combine_same.setChecked(false);
                }
                // Delay is stored in 10 ms units, rounded to nearest: 200 ms gives 20, 204 gives
                // 20, 205 gives 21. An unsigned byte holds up to 255, which is 2554 ms.
                g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = (byte) ((min + 5) / 10);
                g_u8ActionTblLen++;
                tv_btn_setting_advance_msg.setText(parseTempAutoEvent());
                if (mGlobalVar.getCurLanguageIndex() == 1) {
                    // mMacroBtnStep counts confirms, and each shown step is two confirms.
                    tv_btn_setting_advance_tip.setText(String.format("Please select the button at step %d", mMacroBtnStep / 2 + 1));
                } else {
                    tv_btn_setting_advance_tip.setText(String.format("请选择第%d步按键", mMacroBtnStep / 2 + 1));
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        // A Service has no activity window, so the dialog needs an overlay or system-alert window
        // type to appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(ButtonSettingService.this)) {
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        } else {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Stops a stray outside tap from dropping the delay entry.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


}
