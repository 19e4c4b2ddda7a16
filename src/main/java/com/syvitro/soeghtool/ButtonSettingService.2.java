package com.syvitro.soeghtool;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Overlay service for editing button positions, advanced button modes and macros. Edits go into
 * working copies (pttbl_temp, combo_pttbl_temp and the g_u8t tables) and reach mGlobalVar and the
 * device only on save.
 */
public class ButtonSettingService extends Service {
    private final String TAG = "SOEBSS";

    WindowManager.LayoutParams paramsDraw, paramsButtonSetting, paramsFloat, paramsAdvance, paramsMacroEdit, paramsVirtualMacro, paramsVirtualMacroBG;
    AbsoluteLayout button_setting_layout, layout_advance_setting, btnFloatLayout;
    ImageView iv_btn_setting_float_visible, iv_btn_setting_advance_zoom, iv_btn_setting_ring;
    ImageView[] iv_normal_btn;
    ListView lv_button_setting_macro_edit;

    ImageView iv_button_setting_macro_virtual_bg;
    ImageView[][] iv_combo_btn;

    LinearLayout layout_button_setting_save, layout_button_setting_reset, layout_button_setting_back, layout_button_setting_visible, layout_btn_setting_advance, layout_button_setting_macro_edit;
    LinearLayout layout_advance_setting_moba, layout_advance_setting_fps, layout_advance_setting_normal, layout_advance_setting_nor_combo, ll_layout_btn_setting_advance_sub,
            layout_advance_setting_macro, layout_advance_setting_macro_btn, layout_button_setting_add_remove, layout_advance_setting_normal_single, layout_advance_setting_normal_continue,
            layout_advance_setting_macro_virtual, layout_advance_setting_moba_range, layout_advance_setting_swipe, layout_advance_setting_swipe_sub, layout_advance_setting_quick_import;
    LinearLayout layout_advance_setting_fps_pull;
    LinearLayout ll_usercombin_toolbar;
    LinearLayout button_setting_macro_virtual_bg_layout;
    LinearLayout layout_advance_setting_moba_cancel, layout_advance_setting_moba_dir;

    Button btn_button_setting_macro_edit_confirm, btn_button_setting_macro_edit_cancel;
    Button btn_usercombin_change_bg, btn_usercombin_change_finish, btn_usercombin_change_reset, btn_usercombin_bg_alpha, btn_usercombin_bg_back;
    Button btn_btn_setting_test, btn_btn_setting_guide;
    ImageView iv_advance_setting_fps_start_add, iv_advance_setting_fps_delta_add, iv_advance_setting_fps_inv_add;
    ImageView iv_advance_setting_fps_start_del, iv_advance_setting_fps_delta_del, iv_advance_setting_fps_inv_del;
    ImageView iv_usercombin_toolbar_pos;
    Button btn_advance_setting_confirm, btn_advance_setting_cancel, btn_advance_setting_macro_btn_set, btn_advance_setting_macro_btn_edit;
    Button btn_advance_setting_macro_btn_save, btn_advance_setting_macro_btn_import, btn_advance_setting_macro_virtual_set, btn_advance_setting_macro_virtual_edit;
    Button btn_advance_setting_quick_import_load, btn_advance_setting_quick_import_save, btn_advance_setting_quick_import_recommend;
    Button btn_btn_setting_advance_confirm, btn_btn_setting_advance_next;
    RadioButton rb_advance_setting_nor_combo, rb_advance_setting_nor_continue;
    RadioButton rb_advance_setting_macro, rb_advance_setting_macro_virtual, rb_advance_setting_macro_btn_quick, rb_advance_setting_macro_btn_adv;
    RadioButton rb_advance_setting_fps, rb_advance_setting_fps_pull;
    RadioButton rb_advance_setting_moba, rb_advance_setting_moba_link, rb_advance_setting_moba_cancel, rb_advance_setting_moba_range;

    int panelWidth, panelHeight;

    MyEditAdapter myEditAdapter;

    private int[] pttbl_temp;
    private int[][] combo_pttbl_temp;

    MyDrawView myDrawView;
    MyGridView gv_bg_iv_list;

    GlobalVar mGlobalVar;
    byte[] g_u8TempAutoEventTbl;

    byte[][] g_u8tAttrTable;
    byte[] g_u8tAutoEventTbl;
    byte[] g_u8TempAttrTable;
    byte g_u8AutoEventTblUsed;

    public ButtonSettingService() {
        // The icon half size is 20 px, the enlarged half size 40 px and the selection ring half
        // size 30 px. These values drive the ring offset used when a button is selected.
        mImageHalfSize = 20;
        mImageHalfZoomUpSize = 40;
        mImgRingSize = 30;
        g_u8ActionTblStar = 0;
        g_u8ActionTblLen = 0;
        g_u8ButtonID = 0;
        g_u8EVKey = 0;
        bIsChanged = false;
        bIsShow = true;
        bIsRecordMacro = false;
        bIsEditBtn = false;
        bIsNeedCloseMenu = true;
        bIsDrawViewOn = false;
        bIsAdvanceSettingOn = false;
        bIsBroadcastOn = false;
        bIsImageAlreadyCreate = false;
        bIsSaveAutoEventTbl = false;
        bIsSaveAttrTable = false;
        bIsSubViewOn = true;
        bIsTestOn = false;
        bIsORIENTATION_PORTRAIT_mode = false;
        mMacroBtnStep = 0;
        g_prvOrientation = Configuration.ORIENTATION_UNDEFINED;
        mIconSizeBig = 0;
        mBtnEditFlag = 0;
        mBtnEditRecordingFlag = 0;
        mBtnActionFlag = 0;
        mu8BtnAction = 0;
        mAdvSettingStep1Index = 0;
        mAdvSettingStep2Index = 0;
        S2_X = 0;
        S2_Y = 0;

        // Listeners are created here but refer to views that must be bound before any click
        // arrives.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    /* advance setting mode */
                    case R.id.btn_btn_setting_advance_confirm:
                        // In the advanced macro mode, confirming is refused while any pressed key
                        // has not been released. mBtnActionFlag keeps one bit per held key.
                        if (mAdvSettingStep2Index == 1) {
                            if (mBtnActionFlag != 0) {
                                Toast.makeText(ButtonSettingService.this, ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_advance_release), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // Removes the last byte written to the action table before leaving the
                            // recorder.
                            g_u8ActionTblLen--;
                        }
                        layout_btn_setting_advance.setVisibility(View.GONE);
                        windowManager.addView(layout_advance_setting, paramsAdvance);
                        bIsAdvanceSettingOn = true;
                        if (mAdvSettingStep2Index == 0) {
                            if (mBtnEditRecordingFlag != 0) {
                                iv_btn_setting_ring.setVisibility(View.GONE);
                                mBtnEditRecordingFlag = 0;
                            }
                        } else if (mAdvSettingStep2Index == 1) {
                            if (mBtnEditRecordingFlag != 0) {
                                iv_btn_setting_ring.setVisibility(View.GONE);
                                mBtnEditRecordingFlag = 0;
                            }
                        }
                        tv_advance_setting_macro_btn_desc.setText(parseTempAutoEvent());
                        break;
                    case R.id.btn_btn_setting_advance_next:
                        if (mAdvSettingStep2Index == 0) {
                            if (mGlobalVar.getIsSupportNewMacro_GP()) {
                                // The length is masked with 0xff so it reads as 0..255 even when
                                // the stored byte is negative.
                                if ((g_u8ActionTblLen & 0xff) > 2) {
                                    // Each recorded step takes four bytes: a separator 10 before
                                    // every step except the first, then 0x80|key, 20, key. With
                                    // the new macro format the table starts at offset 2, so
                                    // separators begin only once the length is past 2. For
                                    // example, two steps give bytes at offsets 2..8 and a length
                                    // of 9.
                                    g_u8TempAutoEventTbl[g_u8ActionTblStar + g_u8ActionTblLen] = 10;
                                    g_u8ActionTblLen++;
                                }
                            } else {
                                if ((g_u8ActionTblLen & 0xff) > 0) {
                                    g_u8TempAutoEventTbl[g_u8ActionTblStar + g_u8ActionTblLen] = 10;
                                    g_u8ActionTblLen++;
                                }
                            }
                            g_u8TempAutoEventTbl[g_u8ActionTblStar + g_u8ActionTblLen] = (byte) (0x80 | g_u8EVKey);
                            g_u8ActionTblLen++;
                            g_u8TempAutoEventTbl[g_u8ActionTblStar + g_u8ActionTblLen] = 20;
                            g_u8ActionTblLen++;
                            g_u8TempAutoEventTbl[g_u8ActionTblStar + g_u8ActionTblLen] = (byte) g_u8EVKey;
                            g_u8ActionTblLen++;
                            String strMacroDesc = "";
                            int i = 0;
                            if (mGlobalVar.getIsSupportNewMacro_GP() == true) {
                                i = 2;
                            }
                            // Reads the first byte of each four-byte step, starting at offset 2
                            // for the new format and 0 for the old one. That byte is 0x80|key, so
                            // its low bits carry the key.
                            for (; i < (g_u8ActionTblLen & 0xff); i += 4) {
                                // If bit 0x20 is set, bit 0x10 picks the R1 or L1 prefix and the
                                // low 4 bits index tButtonName. Otherwise the low 6 bits are the
                                // index.
                                if ((g_u8TempAutoEventTbl[g_u8ActionTblStar + i] & 0x20) == 0x20) {
                                    if ((g_u8TempAutoEventTbl[g_u8ActionTblStar + i] & 0x10) == 0x10)
                                        strMacroDesc += "(R1+" + Transfer_Con.tButtonName[g_u8TempAutoEventTbl[g_u8ActionTblStar + i] & 0xF] + ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_advance_event_click);
                                    else
                                        strMacroDesc += "(L1+" + Transfer_Con.tButtonName[g_u8TempAutoEventTbl[g_u8ActionTblStar + i] & 0xF] + ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_advance_event_click);
                                } else
                                    strMacroDesc += (Transfer_Con.tButtonName[g_u8TempAutoEventTbl[g_u8ActionTblStar + i] & 0x3F] + ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_advance_event_click_1));
                            }
                            tv_btn_setting_advance_msg.setText(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_advance_macro) + strMacroDesc);

                            /* Update macro pop message */
                            mMacroBtnStep++;
                            // Language index 2 selects the Chinese tip; all others get English.
                            if (mGlobalVar.getCurLanguageIndex() == 2)
                                tv_btn_setting_advance_tip.setText(String.format("请选择第%d步按键", mMacroBtnStep));
                            else
                                tv_btn_setting_advance_tip.setText(String.format("Please select step %d button", mMacroBtnStep));
                        } else if (mAdvSettingStep2Index == 1) {
                            // The event choice is shown before the tip names the selected key.
                            if (mGlobalVar.getCurLanguageIndex() == 2) {
                                btnAdvEventShow();
                                tv_btn_setting_advance_tip.setText(String.format("请选择%s按键事件", Transfer_Con.tButtonName[g_u8EVKey]));
                            } else {
                                btnAdvEventShow();
                                tv_btn_setting_advance_tip.setText(String.format("Please select %s button event", Transfer_Con.tButtonName[g_u8EVKey]));
                            }
                        }
                        break;
                    case R.id.iv_btn_setting_advance_zoom:
                        if (bIsSubViewOn) {
                            // Collapsed, the panel is 30 dp tall; expanded, it takes half the
                            // panel height.
                            layout_btn_setting_advance.getLayoutParams().height = (int) (ButtonSettingService.dip2px(ButtonSettingService.this, 30));
                            ll_layout_btn_setting_advance_sub.setVisibility(View.GONE);
                            iv_btn_setting_advance_zoom.setImageResource(R.drawable.zoom_up);
                            bIsSubViewOn = false;
                        } else {
                            layout_btn_setting_advance.getLayoutParams().height = (int) (panelHeight / 2);
                            ll_layout_btn_setting_advance_sub.setVisibility(View.VISIBLE);
                            iv_btn_setting_advance_zoom.setImageResource(R.drawable.zoom_down);
                            bIsSubViewOn = true;
                        }
                        break;
                    case R.id.btn_btn_setting_guide:
                        mGlobalVar.setIsEnterAdvGuide(true);
                        btn_btn_setting_guide.setVisibility(View.GONE);

                        // The draw view is removed before the guide service starts so it does not
                        // cover the guide.
                        if (bIsDrawViewOn) {
                            windowManager.removeView(myDrawView);
                            bIsDrawViewOn = false;
                        }

                        Intent guide_service = new Intent(ButtonSettingService.this, UserGuideService.class);
                        startService(guide_service);
                        break;
                    case R.id.btn_btn_setting_test:
                        if (bIsTestOn) {
                            bIsTestOn = false;
                            btn_btn_setting_test.setText(ButtonSettingService.this.getResources().getString(R.string.string_btn_btn_setting_test));
                            btn_btn_setting_test.setBackgroundColor(ButtonSettingService.this.getResources().getColor(R.color.colorBottomBlue));
                        } else {
                            // With unsaved changes, the user picks between saving first, testing
                            // without saving, and cancelling. Both first two choices enter test
                            // mode.
                            if (bIsChanged) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(ButtonSettingService.this);
                                AlertDialog alertDialog = dialog.setTitle(ButtonSettingService.this.getResources().getString(R.string.string_pop_reminder))
                                        .setMessage(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_exit_save))
                                        .setPositiveButton(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_exit_save), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                layout_button_setting_save.performClick();
                                                iv_btn_setting_ring.setVisibility(View.GONE);
                                                bIsTestOn = true;
                                                btn_btn_setting_test.setText(getResources().getString(R.string.string_btn_btn_setting_exit_test));
                                                btn_btn_setting_test.setBackgroundColor(getResources().getColor(R.color.colorButtonOrange));
                                            }
                                        }).setNegativeButton(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_exit_not_save), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                iv_btn_setting_ring.setVisibility(View.GONE);
                                                bIsTestOn = true;
                                                btn_btn_setting_test.setText(getResources().getString(R.string.string_btn_btn_setting_exit_test));
                                                btn_btn_setting_test.setBackgroundColor(getResources().getColor(R.color.colorButtonOrange));
                                            }
                                        }).setNeutralButton(ButtonSettingService.this.getResources().getString(R.string.string_pop_cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).create();
                                // A service has no activity window, so the dialog is given an
                                // overlay window type. On API 23 and above this happens only when
                                // overlay permission is granted.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (Settings.canDrawOverlays(ButtonSettingService.this))
                                        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                } else
                                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                alertDialog.show();
                            } else {
                                iv_btn_setting_ring.setVisibility(View.GONE);
                                bIsTestOn = true;
                                btn_btn_setting_test.setText(ButtonSettingService.this.getResources().getString(R.string.string_btn_btn_setting_exit_test));
                                btn_btn_setting_test.setBackgroundColor(ButtonSettingService.this.getResources().getColor(R.color.colorButtonOrange));
                            }
                        }
                        break;
                    case R.id.layout_button_setting_back:
                        if (bIsChanged) {
                            Context context = getBaseContext();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            AlertDialog alertDialog = dialog.setTitle(ButtonSettingService.this.getResources().getString(R.string.string_pop_reminder))
                                    .setMessage(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_exit_reminder))
                                    .setPositiveButton(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_exit_save), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            layout_button_setting_save.performClick();
                                            stopAndGoBack();
                                        }
                                    }).setNegativeButton(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_exit_not_save), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Reloads the stored game data into the global tables
                                            // so unsaved edits are dropped before leaving.
                                            mGlobalVar.loadGameData_GP(mGlobalVar.curPkgName, mGlobalVar.curLabelName, mGlobalVar.coorTbl, mGlobalVar.attrTbl, mGlobalVar.attrEvTbl);
                                            stopAndGoBack();
                                        }
                                    }).setNeutralButton(ButtonSettingService.this.getResources().getString(R.string.string_pop_cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create();
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (Settings.canDrawOverlays(ButtonSettingService.this))
                                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                            } else
                                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            alertDialog.show();
                        } else
                            stopAndGoBack();
                        break;
                    case R.id.layout_button_setting_reset:
                        Context context = getBaseContext();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        AlertDialog alertDialog = dialog.setTitle(ButtonSettingService.this.getResources().getString(R.string.string_pop_reminder))
                                .setMessage(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_reset_confirm))
                                .setPositiveButton(ButtonSettingService.this.getResources().getString(R.string.string_pop_confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        TypedArray typedArray;
                                        if (mIconSizeBig != 0) {
                                            iv_btn_setting_ring.setVisibility(View.GONE);
                                            mBtnEditFlag = 0;
                                            mIconSizeBig = 0;
                                        }

                                        iv_btn_setting_ring.setVisibility(View.GONE);
                                        mBtnEditFlag = 0;
                                        // Normal positions are restored from mGlobalVar.coorTbl,
                                        // discarding unsaved drags.
                                        for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                                            pttbl_temp[i * 2] = (mGlobalVar.coorTbl[i * 2]);
                                            pttbl_temp[i * 2 + 1] = (mGlobalVar.coorTbl[i * 2 + 1]);
                                        }

                                        for (int i = 0; i < 4; i++) {
                                            for (int j = 0; j < mGlobalVar.getDeviceMaxButton(); j++) {
                                                // coorTbl holds getDeviceMaxButton() (y, x) pairs
                                                // for the normal buttons, followed by four combo
                                                // layers of the same size. Layer i, button j sits at
                                                // (max*(i+1)+j)*2. For example, with max 16, layer
                                                // 0, button 3 is at index 38.
                                                combo_pttbl_temp[i][j * 2] = mGlobalVar.coorTbl[(mGlobalVar.getDeviceMaxButton() * (i + 1) + j) * 2];
                                                combo_pttbl_temp[i][j * 2 + 1] = mGlobalVar.coorTbl[(mGlobalVar.getDeviceMaxButton() * (i + 1) + j) * 2 + 1];
                                            }
                                        }

                                        mGlobalVar.sendCoordinateToDevice_GP(true);

                                        if (mGlobalVar.getDeviceIndex() == 17)
                                            typedArray = getResources().obtainTypedArray(R.array.gm1_button_images);
                                        else
                                            typedArray = getResources().obtainTypedArray(R.array.hn1_button_images);
                                        // The loop length comes from the image array, so it must
                                        // not exceed iv_normal_btn or the device's button count.
                                        for (int i = 0; i < typedArray.length(); i++) {
                                            iv_normal_btn[i].setVisibility(View.GONE);
                                            // Stored coordinates run 0..32767 and are scaled to
                                            // the panel; even entries are y and odd entries are x.
                                            // For example, y 16383 on a 1080 px panel gives
                                            // 16383*1080/32767 = 539.
                                            int temp_y = pttbl_temp[i * 2] * panelHeight / 32767;
                                            int temp_x = pttbl_temp[i * 2 + 1] * panelWidth / 32767;
                                            iv_normal_btn[i].setX(temp_x - mImageHalfSize);
                                            iv_normal_btn[i].setY(temp_y - mImageHalfSize);

                                            // A button whose y and x are both 32767 counts as
                                            // unplaced and stays hidden.
                                            if ((pttbl_temp[i * 2] != 32767) || (pttbl_temp[i * 2 + 1] != 32767))
                                                iv_normal_btn[i].setVisibility(View.VISIBLE);
                                        }
                                        typedArray.recycle();

                                        // Only the working copy combo_pttbl_temp is cleared here.
                                        // coorTbl is not touched.
                                        for (int j = 0; j < 4; j++) {
                                            if (mGlobalVar.getDeviceIndex() == 17)
                                                typedArray = getResources().obtainTypedArray(R.array.gm1_button_combo_l1_images);
                                            else
                                                typedArray = getResources().obtainTypedArray(R.array.hn1_button_combo_l1_images);
                                            for (int i = 0; i < typedArray.length(); i++) {
                                                // Layer j keeps only entry j+8, the combo button
                                                // that owns it. Every other entry in the layer goes
                                                // back to unplaced.
                                                if (i == j + 8)
                                                    continue;
                                                combo_pttbl_temp[j][i * 2 + 1] = 32767;
                                                combo_pttbl_temp[j][i * 2] = 32767;
                                                iv_combo_btn[j][i].setVisibility(View.GONE);
                                            }
                                            typedArray.recycle();
                                        }

                                        // Switches back to the normal button set after the reset.
                                        tv_btn_set_add_rmv_nor.performClick();
                                        bIsChanged = false;
                                    }
                                }).setNegativeButton(ButtonSettingService.this.getResources().getString(R.string.string_pop_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (Settings.canDrawOverlays(ButtonSettingService.this))
                                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else
                            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        alertDialog.show();
                        break;
                    case R.id.layout_button_setting_save:
                        // Each of the three tables is copied back and sent only if it changed. The
                        // game data is persisted to storage every time.
                        if (bIsChanged) {
                            for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                                mGlobalVar.coorTbl[2 * i] = pttbl_temp[2 * i];
                                mGlobalVar.coorTbl[2 * i + 1] = pttbl_temp[2 * i + 1];
                            }
                            for (int i = 0; i < 4; i++)
                                for (int j = 0; j < mGlobalVar.getDeviceMaxButton(); j++) {
                                    mGlobalVar.coorTbl[(mGlobalVar.getDeviceMaxButton() * (i + 1) + j) * 2] = combo_pttbl_temp[i][j * 2];
                                    mGlobalVar.coorTbl[(mGlobalVar.getDeviceMaxButton() * (i + 1) + j) * 2 + 1] = combo_pttbl_temp[i][j * 2 + 1];
                                }

                            mGlobalVar.sendCoordinateToDevice_GP(true);
                            bIsChanged = false;
                        }

                        if (bIsSaveAttrTable) {
                            for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                                for (int j = 0; j < 3; j++) {
                                    // Each button has three attribute bytes.
                                    mGlobalVar.attrTbl[i][j] = g_u8tAttrTable[i][j];
                                }
                            }
                            mGlobalVar.sendAttributeToDevice_GP(true);
                            bIsSaveAttrTable = false;
                        }
                        if (bIsSaveAutoEventTbl) {
                            // Only the used part of the auto-event table is copied,
                            // g_u8AutoEventTblUsed bytes read as 0..255.
                            for (int i = 0; i < (g_u8AutoEventTblUsed & 0xff); i++) {
                                mGlobalVar.attrEvTbl[i] = g_u8tAutoEventTbl[i];
                            }
                            mGlobalVar.sendAttributeEventTableToDevice_GP(true);
                            bIsSaveAutoEventTbl = false;
                        }

                        mGlobalVar.saveGameData_GP(mGlobalVar.curPkgName, mGlobalVar.curLabelName, mGlobalVar.coorTbl, mGlobalVar.attrTbl, mGlobalVar.attrEvTbl);
                        bIsChanged = false;
                        break;
                    case R.id.layout_button_setting_visible:
                        if (bIsShow) {
                            bIsShow = false;
                            iv_btn_setting_float_visible.setImageResource(R.drawable.visible);
                            tv_btn_setting_float_visible.setText(ButtonSettingService.this.getResources().getString(R.string.string_float_menu_visible));
                            // Hiding removes the settings layout and the draw view, leaving only
                            // the float menu.
                            windowManager.removeView(button_setting_layout);
                            if (bIsDrawViewOn) {
                                windowManager.removeView(myDrawView);
                                bIsDrawViewOn = false;
                            }
                            // The hidden state shrinks the float menu to 75 dp; the shown state
                            // widens it to 155 dp.
                            paramsFloat.width = dip2px(ButtonSettingService.this, 75);

                            windowManager.updateViewLayout(btnFloatLayout, paramsFloat);
                        } else {
                            bIsShow = true;
                            iv_btn_setting_float_visible.setImageResource(R.drawable.invisible);

                            tv_btn_setting_float_visible.setText(ButtonSettingService.this.getResources().getString(R.string.string_float_menu_hide));
                            // The float menu is removed and added again after the settings layout
                            // so it is stacked above it.
                            windowManager.removeView(btnFloatLayout);
                            // The draw view is not shown while the advanced-setting guide is still
                            // pending.
                            if (!mGlobalVar.getIsAdvSetNeedGuide() && !bIsDrawViewOn) {
                                windowManager.addView(myDrawView, paramsDraw);
                                bIsDrawViewOn = true;
                            }
                            windowManager.addView(button_setting_layout, paramsButtonSetting);
                            paramsFloat.width = dip2px(ButtonSettingService.this, 155);
                            windowManager.updateViewLayout(btnFloatLayout, paramsFloat);
                            windowManager.addView(btnFloatLayout, paramsFloat);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        start_x = 0;
        start_y = 0;

        addAndDelOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_advance_setting_fps_delta_add:
                        int progress = sb_advance_setting_fps_delta.getProgress();
                        // Steps are clamped to 0..getMax() of the seek bar.
                        if (progress < sb_advance_setting_fps_delta.getMax())
                            progress++;
                        sb_advance_setting_fps_delta.setProgress(progress);
                        // The label shows progress as a share of 40, using integer division. For
                        // example, 20 gives 50% and 1 gives 2%.
                        tv_advance_setting_fps_delta.setText(String.valueOf(progress * 100 / 40) + "%");
                        break;
                    case R.id.iv_advance_setting_fps_delta_del:
                        progress = sb_advance_setting_fps_delta.getProgress();
                        if (progress > 0)
                            progress--;
                        sb_advance_setting_fps_delta.setProgress(progress);
                        tv_advance_setting_fps_delta.setText(String.valueOf(progress * 100 / 40) + "%");
                        break;
                    case R.id.iv_advance_setting_fps_inv_add:
                        progress = sb_advance_setting_fps_inv.getProgress();
                        if (progress < sb_advance_setting_fps_inv.getMax())
                            progress++;
                        sb_advance_setting_fps_inv.setProgress(progress);
                        break;
                    case R.id.iv_advance_setting_fps_inv_del:
                        progress = sb_advance_setting_fps_inv.getProgress();
                        if (progress > 0)
                            progress--;
                        sb_advance_setting_fps_inv.setProgress(progress);
                        break;
                    case R.id.iv_advance_setting_fps_start_add:
                        progress = sb_advance_setting_fps_start.getProgress();
                        if (progress < sb_advance_setting_fps_start.getMax())
                            progress++;
                        sb_advance_setting_fps_start.setProgress(progress);
                        break;
                    case R.id.iv_advance_setting_fps_start_del:
                        progress = sb_advance_setting_fps_start.getProgress();
                        if (progress > 0)
                            progress--;
                        sb_advance_setting_fps_start.setProgress(progress);
                        break;
                    default:
                        break;
                }
            }
        };

        g_u8ToolBarPos = 0;
        imageLoader = ImageLoader.getInstance();
        g_bIsVirtualEdit = false;
        g_bIsNewMacroEdit = false;

        advanceOnClickListener = new View.OnClickListener() {
            // Scratch size of the toolbar, reused by the positioning cases.
            int height, width;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_usercombin_change_bg:
                        initImageLoader(ButtonSettingService.this);
                        getImageUriList();
                        sv_usercombin_bg_list.setVisibility(View.VISIBLE);
                        gv_bg_iv_list.setAdapter(new MyAdapter(ButtonSettingService.this));
                        break;
                    case R.id.btn_usercombin_change_reset:
                        myDrawView.g_u8VirtualMacroLen = 0;
                        break;
                    case R.id.btn_usercombin_change_finish:
                        // Recorded touches are converted into the event table before the draw view
                        // is torn down.
                        touch2AEVTbl();

                        if (bIsDrawViewOn) {
                            myDrawView.g_bIsVirtualMacroMode = false;
                            windowManager.removeView(myDrawView);
                            bIsDrawViewOn = false;
                        }

                        windowManager.removeView(usercombin_layout);
                        windowManager.removeView(button_setting_macro_virtual_bg_layout);
                        // The settings, float and advanced panels are re-added in this order, so
                        // the float stays above the settings layout and the advanced panel above
                        // both.
                        windowManager.addView(button_setting_layout, paramsButtonSetting);
                        windowManager.addView(btnFloatLayout, paramsFloat);
                        windowManager.addView(layout_advance_setting, paramsAdvance);
                        tv_layout_advance_setting_macro_virtual_desc.setText(parseTempVirtualEvent());
                        break;
                    case R.id.btn_advance_setting_macro_virtual_set:
                        if (bIsDrawViewOn) {
                            windowManager.removeView(myDrawView);
                            bIsDrawViewOn = false;
                        }
                        // The draw view is removed and added again after the background layer so
                        // it stacks above it and receives the touches.
                        windowManager.addView(button_setting_macro_virtual_bg_layout, paramsVirtualMacroBG);
                        if (!bIsDrawViewOn) {
                            windowManager.addView(myDrawView, paramsDraw);
                            // Starts the virtual macro recording from an empty buffer.
                            myDrawView.g_u8VirtualMacroLen = 0;
                            bIsDrawViewOn = true;
                            myDrawView.g_bIsVirtualMacroMode = true;
                        }
                        if (mGlobalVar.getIsSupportNewMacro_GP() == true) {
                            // New-format macros keep the first two bytes of the table, so
                            // recording starts at offset 2.
                            g_u8ActionTblLen = 2;
                        } else {
                            g_u8ActionTblLen = 0;
                        }
                        windowManager.removeView(layout_advance_setting);
                        windowManager.removeView(btnFloatLayout);
                        windowManager.removeView(button_setting_layout);
                        windowManager.addView(usercombin_layout, paramsVirtualMacro);
                        ll_usercombin_toolbar.measure(0, 0);
                        height = ll_usercombin_toolbar.getMeasuredHeight();
                        ll_usercombin_toolbar.setX(0);
                        ll_usercombin_toolbar.setY((panelHeight - height) / 2);
                        // Decrementing here and letting the click below increment again re-applies
                        // the current toolbar position. Position 0 becomes 5, the click makes it
                        // 6, and the wrap returns it to 0. Position 2 becomes 1, then 2 again.
                        if (g_u8ToolBarPos > 0)
                            g_u8ToolBarPos--;
                        else
                            g_u8ToolBarPos = 5;
                        iv_usercombin_toolbar_pos.performClick();

                        break;

                    case R.id.btn_advance_setting_macro_btn_set:
                        windowManager.removeView(layout_advance_setting);
                        bIsAdvanceSettingOn = false;
                        // Recording mode: the advanced panel closes and button taps feed the
                        // macro.
                        bIsRecordMacro = true;
                        iv_btn_setting_ring.setVisibility(View.VISIBLE);
                        mMacroBtnStep = 0;
                        if (mGlobalVar.getIsSupportNewMacro_GP() == true)
                            g_u8ActionTblLen = 2;
                        else
                            g_u8ActionTblLen = 0;

                        btnSelectShow();
                        showNormalEmptyBtn(false);
                        hideAllComboBtn(true);
                        break;
                    case R.id.btn_advance_setting_cancel:
                        windowManager.removeView(layout_advance_setting);
                        bIsAdvanceSettingOn = false;
                        // mBtnEditFlag holds the selected button's index plus one, with 0 meaning
                        // no selection. This case expects a selection.
                        iv_btn_setting_ring.setX(iv_normal_btn[mBtnEditFlag - 1].getX() - (mImgRingSize - mImageHalfSize));
                        // Offsets the ring by mImgRingSize - mImageHalfSize so it is centred on
                        // the icon. With the defaults this is 30 - 20 = 10 px up and left.
                        iv_btn_setting_ring.setY(iv_normal_btn[mBtnEditFlag - 1].getY() - (mImgRingSize - mImageHalfSize));
                        iv_btn_setting_ring.setVisibility(View.VISIBLE);
                        layout_button_setting_add_remove.setVisibility(View.VISIBLE);
                        bIsRecordMacro = false;
                        hideAllComboBtn(false);
                        showNormalEmptyBtn(true);
                        break;
                    case R.id.btn_advance_setting_confirm:
                        advanceSettingConfirm();
                        // Reuses the cancel path to close the panel and restore the ring and
                        // buttons after the settings are applied.
                        btn_advance_setting_cancel.performClick();
                        break;
                    case R.id.btn_advance_setting_macro_virtual_edit:
                        // Marks that the shared editor was opened for the virtual macro, so the
                        // matching description is refreshed on exit.
                        g_bIsVirtualEdit = true;
                        // falls through: the virtual macro is edited in the same editor
                    case R.id.btn_advance_setting_macro_btn_edit:
                        windowManager.removeView(layout_advance_setting);
                        windowManager.removeView(btnFloatLayout);
                        windowManager.removeView(button_setting_layout);
                        windowManager.addView(layout_button_setting_macro_edit, paramsMacroEdit);

                        // g_u8TempAttrTable[1] is the start offset in g_u8tAutoEventTbl and [2] is
                        // the byte count. That slice is copied to offset 0 of the temporary table
                        // for editing.
                        g_u8ActionTblLen = g_u8TempAttrTable[2];
                        System.arraycopy(g_u8tAutoEventTbl, g_u8TempAttrTable[1] & 0xff, g_u8TempAutoEventTbl, 0, (int) (g_u8ActionTblLen & 0xff));
                        parseEvToList();

                        myEditAdapter = new MyEditAdapter();
                        lv_button_setting_macro_edit.setAdapter(myEditAdapter);

                        break;
                    case R.id.btn_advance_setting_macro_btn_save:
                    case R.id.btn_advance_setting_quick_import_save:
                        saveAVEData();
                        break;
                    case R.id.btn_advance_setting_macro_btn_import:
                    case R.id.btn_advance_setting_quick_import_load:
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ButtonSettingService.this);
                        AlertDialog alertDialog = dialog.setTitle(ButtonSettingService.this.getResources().getString(R.string.string_pop_reminder))
                                .setMessage(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_advance_import_reminder))
                                .setPositiveButton(ButtonSettingService.this.getResources().getString(R.string.string_pop_continue), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadAEVData();
                                    }
                                }).setNegativeButton(ButtonSettingService.this.getResources().getString(R.string.string_pop_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (Settings.canDrawOverlays(ButtonSettingService.this))
                                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else
                            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        alertDialog.show();
                        break;
                    case R.id.btn_advance_setting_quick_import_recommend:
                        loadAEVFixData();
                        break;
                    case R.id.btn_button_setting_macro_edit_cancel:
                        // Writes g_u8TempAutoEventTbl back into the button's slot in
                        // g_u8tAutoEventTbl, at the offset in its attribute entry, before the
                        // shared exit path.
                        System.arraycopy(g_u8TempAutoEventTbl, 0, g_u8tAutoEventTbl, (g_u8tAttrTable[g_u8ButtonID][1] & 0xff), (g_u8ActionTblLen & 0xff));
                        // falls through: leaving the editor is the same as on confirm
                    case R.id.btn_button_setting_macro_edit_confirm:
                        windowManager.removeView(layout_button_setting_macro_edit);
                        windowManager.addView(button_setting_layout, paramsButtonSetting);
                        windowManager.addView(btnFloatLayout, paramsFloat);
                        windowManager.addView(layout_advance_setting, paramsAdvance);
                        if (g_bIsVirtualEdit)
                            tv_layout_advance_setting_macro_virtual_desc.setText(parseTempVirtualEvent());
                        else
                            tv_advance_setting_macro_btn_desc.setText(parseTempAutoEvent());
                        // Cleared on every exit so the next edit defaults to the button macro.
                        g_bIsVirtualEdit = false;
                        break;
                    case R.id.rb_advance_setting_normal:
                        advanceSettingHideStep2();
                        // The combo option is offered only for zero-based buttons 8..11, the four
                        // buttons that own a combo layer.
                        if (((mBtnEditFlag - 1) >= 8) && ((mBtnEditFlag - 1) <= 11))
                            rb_advance_setting_nor_combo.setVisibility(View.VISIBLE);
                        else
                            rb_advance_setting_nor_combo.setVisibility(View.GONE);
                        // Step-1 indices: 0 normal, 2 fps, 3 moba, 4 swipe, 5 macro, 6 quick
                        // import.
                        mAdvSettingStep1Index = 0;
                        layout_advance_setting_normal.setVisibility(View.VISIBLE);
                        rb_advance_setting_nor_single.setChecked(true);
                        rb_advance_setting_nor_single.performClick();
                        break;
                    case R.id.rb_advance_setting_nor_single:
                        advanceSettingHideStep3();
                        mAdvSettingStep2Index = 0;
                        layout_advance_setting_normal_single.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_single));
                        break;
                    case R.id.rb_advance_setting_nor_combo:
                        advanceSettingHideStep3();
                        showAdvSetNorCombo();
                        mAdvSettingStep2Index = 1;
                        layout_advance_setting_nor_combo.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_combo));
                        break;
                    case R.id.rb_advance_setting_nor_continue:
                        advanceSettingHideStep3();
                        showAdvSetNorContinue();
                        mAdvSettingStep2Index = 2;
                        layout_advance_setting_normal_continue.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_continue));
                        break;
                    case R.id.rb_advance_setting_macro:
                        advanceSettingHideStep2();
                        mAdvSettingStep1Index = 5;
                        layout_advance_setting_macro.setVisibility(View.VISIBLE);
                        rb_advance_setting_macro_btn_quick.setChecked(true);
                        rb_advance_setting_macro_btn_quick.performClick();
                        break;
                    case R.id.rb_advance_setting_macro_btn_quick:
                        advanceSettingHideStep3();
                        mAdvSettingStep2Index = 0;
                        showAdvSetMacroQuick();
                        layout_advance_setting_macro_btn.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_tip.setText(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_advance_macro_quick_tip));
                        tv_btn_setting_advance_msg.setText(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_advance_macro));
                        btn_btn_setting_advance_next.setVisibility(View.INVISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_macro_quick));
                        break;
                    case R.id.rb_advance_setting_macro_btn_adv:
                        advanceSettingHideStep3();
                        mAdvSettingStep2Index = 1;
                        showAdvSetMacroQuick();
                        mBtnActionFlag = 0;
                        layout_advance_setting_macro_btn.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_tip.setText(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_advance_macro_quick_tip));
                        tv_btn_setting_advance_msg.setText(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_advance_macro));
                        btn_btn_setting_advance_next.setVisibility(View.INVISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_macro_adv));
                        break;
                    case R.id.rb_advance_setting_macro_virtual:
                        advanceSettingHideStep3();
                        mAdvSettingStep2Index = 2;
                        showAdvSetVirtual();
                        layout_advance_setting_macro_virtual.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_macro_virtual));
                        break;
                    case R.id.rb_advance_setting_fps:
                        advanceSettingHideStep2();
                        mAdvSettingStep1Index = 2;
                        layout_advance_setting_fps.setVisibility(View.VISIBLE);

                        rb_advance_setting_fps_pull.setChecked(true);
                        rb_advance_setting_fps_pull.performClick();
                        break;
                    case R.id.rb_advance_setting_fps_pull:
                        advanceSettingHideStep3();
                        showAdvSetFPSPull();
                        mAdvSettingStep2Index = 0;
                        layout_advance_setting_fps_pull.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_fps_pull));
                        break;
                    case R.id.rb_advance_setting_swipe:
                        advanceSettingHideStep2();
                        mAdvSettingStep1Index = 4;
                        layout_advance_setting_swipe.setVisibility(View.VISIBLE);
                        rb_advance_setting_swipe_up.setChecked(true);
                        rb_advance_setting_swipe_up.performClick();
                        showAdvSetSwipe();
                        break;
                    case R.id.rb_advance_setting_swipe_up:
                        advanceSettingHideStep3();
                        mAdvSettingStep2Index = 0;
                        layout_advance_setting_swipe_sub.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_swipe_up));
                        break;
                    case R.id.rb_advance_setting_swipe_down:
                        advanceSettingHideStep3();
                        mAdvSettingStep2Index = 1;
                        layout_advance_setting_swipe_sub.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_swipe_down));
                        break;
                    case R.id.rb_advance_setting_swipe_left:
                        advanceSettingHideStep3();
                        mAdvSettingStep2Index = 2;
                        layout_advance_setting_swipe_sub.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_swipe_left));
                        break;
                    case R.id.rb_advance_setting_swipe_right:
                        advanceSettingHideStep3();
                        // Swipe step-2 indices: up 0, down 1, left 2, right 3, left-up 4,
                        // left-down 5, right-up 6, right-down 7. They are not in the order the
                        // cases appear.
                        mAdvSettingStep2Index = 3;
                        layout_advance_setting_swipe_sub.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_swipe_right));
                        break;
                    case R.id.rb_advance_setting_swipe_lu:
                        advanceSettingHideStep3();
                        mAdvSettingStep2Index = 4;
                        layout_advance_setting_swipe_sub.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_swipe_lu));
                        break;
                    case R.id.rb_advance_setting_swipe_ru:
                        advanceSettingHideStep3();
                        mAdvSettingStep2Index = 6;
                        layout_advance_setting_swipe_sub.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_swipe_ru));
                        break;
                    case R.id.rb_advance_setting_swipe_rd:
                        advanceSettingHideStep3();
                        mAdvSettingStep2Index = 7;
                        layout_advance_setting_swipe_sub.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_swipe_rd));
                        break;
                    case R.id.rb_advance_setting_swipe_ld:
                        advanceSettingHideStep3();
                        mAdvSettingStep2Index = 5;
                        layout_advance_setting_swipe_sub.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_swipe_ld));
                        break;
                    case R.id.rb_advance_setting_moba:
                        advanceSettingHideStep2();
                        mAdvSettingStep1Index = 3;
                        layout_advance_setting_moba.setVisibility(View.VISIBLE);
                        rb_advance_setting_moba_link.setChecked(true);
                        rb_advance_setting_moba_link.performClick();
                        break;
                    case R.id.rb_advance_setting_moba_link:
                        advanceSettingHideStep3();
                        showAdvSetMOBALink();
                        mAdvSettingStep2Index = 0;
                        layout_advance_setting_moba_dir.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_moba_link));
                        break;
                    case R.id.rb_advance_setting_moba_cancel:
                        advanceSettingHideStep3();
                        mAdvSettingStep2Index = 1;
                        layout_advance_setting_moba_cancel.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_moba_cancel));
                        break;
                    case R.id.rb_advance_setting_moba_range:
                        advanceSettingHideStep3();
                        showAdvSetMOBARange();
                        // Range uses step-2 index 0, the same as link.
                        mAdvSettingStep2Index = 0;
                        layout_advance_setting_moba_range.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_moba_range));
                        break;
                    case R.id.rb_advance_setting_quick_import:
                        advanceSettingHideStep2();
                        advanceSettingHideStep3();
                        mAdvSettingStep1Index = 6;
                        layout_advance_setting_quick_import.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_quick_import));
                        break;
                    case R.id.rb_btn_setting_combine_press:
                        // mu8BtnAction codes: 1 is press, 2 release, 3 swipe, 4 same.
                        mu8BtnAction = 1;
                        btnDelayShow();
                        // Press sets this key's bit and release clears it. The long shift allows
                        // key numbers up to 63.
                        mBtnActionFlag |= (1L << g_u8EVKey);
                        break;
                    case R.id.rb_btn_setting_combine_release:
                        mu8BtnAction = 2;
                        btnDelayShow();
                        mBtnActionFlag &= (~(1L << g_u8EVKey));
                        break;
                    case R.id.rb_btn_setting_combine_swipe:
                        mu8BtnAction = 3;
                        btnDelayShow();
                        break;
                    case R.id.rb_btn_setting_combine_same:
                        mu8BtnAction = 4;
                        btnDelayShow();
                        break;
                    // default sits before the last cases. Case order does not matter in a Java
                    // switch, so the cases below it still match.
                    default:
                        break;
                    case R.id.iv_usercombin_toolbar_pos:
                        // Positions cycle 0..3: 0 is vertical on the left edge, 1 horizontal at
                        // the top, 2 vertical on the right, 3 horizontal at the bottom. Each
                        // position is centred along its edge.
                        g_u8ToolBarPos++;
                        if (g_u8ToolBarPos >= 4)
                            g_u8ToolBarPos = 0;
                        if (g_u8ToolBarPos == 1) {
                            ll_usercombin_toolbar.setOrientation(LinearLayout.HORIZONTAL);
                            // measure(0, 0) passes UNSPECIFIED specs, so the toolbar reports its
                            // natural size before it is positioned.
                            ll_usercombin_toolbar.measure(0, 0);
                            width = ll_usercombin_toolbar.getMeasuredWidth();
                            height = ll_usercombin_toolbar.getMeasuredHeight();
                            ll_usercombin_toolbar.setX((panelWidth - width) / 2);
                            ll_usercombin_toolbar.setY(0);
                            ll_usercombin_toolbar.setGravity(Gravity.CENTER_VERTICAL);
                            iv_usercombin_toolbar_pos.setImageDrawable(getResources().getDrawable(R.drawable.close_right));
                        } else if (g_u8ToolBarPos == 2) {
                            ll_usercombin_toolbar.setOrientation(LinearLayout.VERTICAL);
                            ll_usercombin_toolbar.measure(0, 0);
                            width = ll_usercombin_toolbar.getMeasuredWidth();
                            height = ll_usercombin_toolbar.getMeasuredHeight();
                            ll_usercombin_toolbar.setX(panelWidth - width);
                            ll_usercombin_toolbar.setY((panelHeight - height) / 2);
                            ll_usercombin_toolbar.setGravity(Gravity.CENTER_HORIZONTAL);
                            iv_usercombin_toolbar_pos.setImageDrawable(getResources().getDrawable(R.drawable.close_bottom));
                        } else if (g_u8ToolBarPos == 3) {
                            ll_usercombin_toolbar.setOrientation(LinearLayout.HORIZONTAL);
                            ll_usercombin_toolbar.measure(0, 0);
                            width = ll_usercombin_toolbar.getMeasuredWidth();
                            height = ll_usercombin_toolbar.getMeasuredHeight();
                            ll_usercombin_toolbar.setX((panelWidth - width) / 2);
                            ll_usercombin_toolbar.setY(panelHeight - height);
                            ll_usercombin_toolbar.setGravity(Gravity.CENTER_VERTICAL);
                            iv_usercombin_toolbar_pos.setImageDrawable(getResources().getDrawable(R.drawable.close_left));
                        } else {
                            ll_usercombin_toolbar.setOrientation(LinearLayout.VERTICAL);
                            ll_usercombin_toolbar.measure(0, 0);
                            width = ll_usercombin_toolbar.getMeasuredWidth();
                            height = ll_usercombin_toolbar.getMeasuredHeight();
                            ll_usercombin_toolbar.setX(0);
                            ll_usercombin_toolbar.setY((panelHeight - height) / 2);
                            ll_usercombin_toolbar.setGravity(Gravity.CENTER_HORIZONTAL);
                            iv_usercombin_toolbar_pos.setImageDrawable(getResources().getDrawable(R.drawable.close_top));
                        }
                        break;
                    case R.id.btn_usercombin_bg_back:
                        sv_usercombin_bg_list.setVisibility(View.GONE);
                        break;
                    case R.id.btn_usercombin_bg_alpha:
                        // Alpha 0 makes the virtual macro background fully transparent.
                        iv_button_setting_macro_virtual_bg.setAlpha(0);
                        sv_usercombin_bg_list.setVisibility(View.GONE);
                        break;
                }
            }
        };

        button_sub = 255;
    }

}
