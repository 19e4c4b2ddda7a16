package com.syvitro.soeghtool;
import android.app.Service;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

// Advanced-setting display logic, the event wiring for the advanced-setting and
// user-combination controls, and the seek bar and touch handlers that edit virtual macro data.
public class ButtonSettingService extends Service {

    TextView tv_advance_setting_fps_inv, tv_advance_setting_fps_delta;
    SeekBar sb_advance_setting_fps_inv, sb_advance_setting_fps_delta;

    TextView tv_advance_setting_moba_range, tv_advance_setting_moba_range_delta;
    SeekBar sb_advance_setting_moba_range, sb_advance_setting_moba_range_delta;

    RadioButton rb_advance_setting_moba_range, rb_advance_setting_moba_cancel;
    RadioButton rb_advance_setting_moba_link;

    Button btn_advance_setting_confirm;
    Button btn_advance_setting_cancel;
    Button btn_advance_setting_macro_btn_set, btn_advance_setting_macro_btn_edit;
    Button btn_advance_setting_macro_btn_save, btn_advance_setting_macro_btn_import;
    Button btn_advance_setting_macro_virtual_edit;
    Button btn_advance_setting_macro_virtual_set;
    Button btn_advance_setting_quick_import_save, btn_advance_setting_quick_import_load;
    Button btn_advance_setting_quick_import_recommend;
    Button btn_button_setting_macro_edit_cancel, btn_button_setting_macro_edit_confirm;

    RadioButton rb_advance_setting_normal, rb_advance_setting_fps;
    RadioButton rb_advance_setting_moba, rb_advance_setting_swipe;
    RadioButton rb_advance_setting_macro, rb_advance_setting_quick_import;

    RadioButton rb_advance_setting_nor_single, rb_advance_setting_nor_combo;
    RadioButton rb_advance_setting_nor_continue;

    RadioButton rb_advance_setting_fps_pull;

    RadioButton rb_advance_setting_macro_btn_quick, rb_advance_setting_macro_btn_adv;
    RadioButton rb_advance_setting_macro_virtual;

    ImageView iv_btn_adv_range_bg;

    RadioButton rb_btn_setting_combine_press, rb_btn_setting_combine_release, rb_btn_setting_combine_swipe, rb_btn_setting_combine_same;

    byte[][] g_u8tAttrTable;
    byte[] g_u8TempAttrTable;
    private int[] pttbl_temp;
    int g_u8ButtonID;

    int panelWidth, panelHeight;


    RadioButton rb_advance_setting_swipe_up, rb_advance_setting_swipe_down, rb_advance_setting_swipe_left, rb_advance_setting_swipe_right;
    RadioButton rb_advance_setting_swipe_lu, rb_advance_setting_swipe_ld, rb_advance_setting_swipe_ru, rb_advance_setting_swipe_rd;


    Button btn_usercombin_bg_alpha, btn_usercombin_bg_back, btn_usercombin_change_bg, btn_usercombin_change_reset, btn_usercombin_change_finish;


    MyDrawView myDrawView;


    ImageView iv_usercombin_bg;


    ImageView iv_usercombin_toolbar_pos;

    public View.OnClickListener advanceOnClickListener;


    /**
     * Loads the three attribute bytes of key KeyID into the temp table and re-creates the matching
     * mode selection, so the panel opens showing that key's current mode. The moba range handler
     * later reads the key index kept in g_u8ButtonID.
     */
    void advanceSettingShow(int KeyID) {
        g_u8ButtonID = KeyID;
        g_u8TempAttrTable[0] = g_u8tAttrTable[KeyID][0];
        g_u8TempAttrTable[1] = g_u8tAttrTable[KeyID][1];
        g_u8TempAttrTable[2] = g_u8tAttrTable[KeyID][2];
        // Bit 7 of the first attribute byte is masked off, so a key differs in the selected mode
        // only by its lower seven bits.
        switch (g_u8TempAttrTable[0] & 0x7f) {
            //normal
            case 0x00:
            // Any code not listed, such as an unknown value, opens as normal single press.
            default:
                rb_advance_setting_normal.setChecked(true);
                // setChecked alone does not call an OnClickListener, so performClick is needed to
                // run advanceOnClickListener for this radio. The mode radio is clicked before its
                // sub-option, in the same order a user would tap them.
                rb_advance_setting_normal.performClick();
                rb_advance_setting_nor_single.setChecked(true);
                rb_advance_setting_nor_single.performClick();
                break;
            //normal 组合
            case 0x40:
                rb_advance_setting_normal.setChecked(true);
                rb_advance_setting_normal.performClick();
                rb_advance_setting_nor_combo.setChecked(true);
                rb_advance_setting_nor_combo.performClick();
                break;
            //normal 连点
            case 0x08:
                rb_advance_setting_normal.setChecked(true);
                rb_advance_setting_normal.performClick();
                rb_advance_setting_nor_continue.setChecked(true);
                rb_advance_setting_nor_continue.performClick();
                break;
            //fps 模式
            case 0x02:
                rb_advance_setting_fps.setChecked(true);
                rb_advance_setting_fps.performClick();
                rb_advance_setting_fps_pull.setChecked(true);
                rb_advance_setting_fps_pull.performClick();
                break;
            //moba 模式 普通
            case 0x01:
                rb_advance_setting_moba.setChecked(true);
                rb_advance_setting_moba.performClick();
                rb_advance_setting_moba_link.setChecked(true);
                rb_advance_setting_moba_link.performClick();
                break;
            //moba 模式，cancel
            case 0x04:
                rb_advance_setting_moba.setChecked(true);
                rb_advance_setting_moba.performClick();
                rb_advance_setting_moba_cancel.setChecked(true);
                rb_advance_setting_moba_cancel.performClick();
                break;
            //moba 模式，cancel
            case 0x07:
                // 0x07 opens the same moba cancel selection as 0x04.
                rb_advance_setting_moba.setChecked(true);
                rb_advance_setting_moba.performClick();
                rb_advance_setting_moba_cancel.setChecked(true);
                rb_advance_setting_moba_cancel.performClick();
                break;
            //moba range
            case 0x09:
                rb_advance_setting_moba.setChecked(true);
                rb_advance_setting_moba.performClick();
                rb_advance_setting_moba_range.setChecked(true);
                rb_advance_setting_moba_range.performClick();
                break;
            //swipe模式
            case 0x05:
                rb_advance_setting_swipe.setChecked(true);
                rb_advance_setting_swipe.performClick();
                break;
            //宏按键
            case 0x13:
            case 0x03:
                // Both 0x13 and 0x03 open as a quick macro button.
                rb_advance_setting_macro.setChecked(true);
                rb_advance_setting_macro.performClick();
                rb_advance_setting_macro_btn_quick.setChecked(true);
                rb_advance_setting_macro_btn_quick.performClick();
                break;
            //虚拟宏
            case 0x16:
            case 0x06:
                // Both 0x16 and 0x06 open as a virtual macro.
                rb_advance_setting_macro.setChecked(true);
                rb_advance_setting_macro.performClick();
                rb_advance_setting_macro_virtual.setChecked(true);
                rb_advance_setting_macro_virtual.performClick();
                break;
        }

    }

    /**
     * Routes every advanced-setting, combine, quick-import and user-combination control to the one
     * shared advanceOnClickListener, which has to tell them apart by the clicked view. The field's
     * value is passed at the time of this call, so it must be assigned before this method runs.
     */
    void advanceSettingEvent() {

        //关闭高级设置
        btn_advance_setting_cancel.setOnClickListener(advanceOnClickListener);
        btn_advance_setting_confirm.setOnClickListener(advanceOnClickListener);

        //setting base
        rb_advance_setting_normal.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_fps.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_moba.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_swipe.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_macro.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_quick_import.setOnClickListener(advanceOnClickListener);

        //normal
        rb_advance_setting_nor_single.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_nor_combo.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_nor_continue.setOnClickListener(advanceOnClickListener);

        //fps
        rb_advance_setting_fps_pull.setOnClickListener(advanceOnClickListener);

        //moba
        rb_advance_setting_moba_link.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_moba_range.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_moba_cancel.setOnClickListener(advanceOnClickListener);

        //swipe
        rb_advance_setting_swipe_up.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_swipe_down.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_swipe_left.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_swipe_right.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_swipe_lu.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_swipe_ld.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_swipe_ru.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_swipe_rd.setOnClickListener(advanceOnClickListener);

        //macro
        rb_advance_setting_macro_btn_quick.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_macro_btn_adv.setOnClickListener(advanceOnClickListener);
        rb_advance_setting_macro_virtual.setOnClickListener(advanceOnClickListener);
        btn_advance_setting_macro_btn_set.setOnClickListener(advanceOnClickListener);
        btn_advance_setting_macro_btn_import.setOnClickListener(advanceOnClickListener);
        btn_advance_setting_macro_btn_save.setOnClickListener(advanceOnClickListener);
        btn_advance_setting_macro_virtual_set.setOnClickListener(advanceOnClickListener);
        btn_advance_setting_macro_virtual_edit.setOnClickListener(advanceOnClickListener);
        btn_advance_setting_macro_btn_edit.setOnClickListener(advanceOnClickListener);


        //组合按键编辑
        rb_btn_setting_combine_press.setOnClickListener(advanceOnClickListener);
        rb_btn_setting_combine_release.setOnClickListener(advanceOnClickListener);
        rb_btn_setting_combine_swipe.setOnClickListener(advanceOnClickListener);
        rb_btn_setting_combine_same.setOnClickListener(advanceOnClickListener);

        //quick_import
        btn_advance_setting_quick_import_save.setOnClickListener(advanceOnClickListener);
        btn_advance_setting_quick_import_load.setOnClickListener(advanceOnClickListener);
        btn_advance_setting_quick_import_recommend.setOnClickListener(advanceOnClickListener);


        //user combine
        iv_usercombin_toolbar_pos.setOnClickListener(advanceOnClickListener);
        btn_usercombin_change_bg.setOnClickListener(advanceOnClickListener);
        btn_usercombin_change_reset.setOnClickListener(advanceOnClickListener);
        btn_usercombin_change_finish.setOnClickListener(advanceOnClickListener);
        btn_usercombin_bg_back.setOnClickListener(advanceOnClickListener);
        btn_usercombin_bg_alpha.setOnClickListener(advanceOnClickListener);

        //macro cfg edit
        btn_button_setting_macro_edit_cancel.setOnClickListener(advanceOnClickListener);
        btn_button_setting_macro_edit_confirm.setOnClickListener(advanceOnClickListener);


        //高级设置事件 seekbar
        sb_advance_setting_fps_inv.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This bar's progress is shown as a percentage as it stands, without scaling to
                // its max.
                tv_advance_setting_fps_inv.setText(String.valueOf(progress) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sb_advance_setting_fps_delta.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is scaled to the bar's max with integer division. For example, max 200
                // and progress 50 give "25%", and 199 of 200 gives "99%".
                tv_advance_setting_fps_delta.setText(String.valueOf(progress * 100 / sb_advance_setting_fps_delta.getMax()) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sb_advance_setting_moba_range.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_advance_setting_moba_range.setText(String.valueOf(progress * 100 / sb_advance_setting_moba_range.getMax()) + "%");

                // Resizes and recentres the range circle around the key being edited. It uses
                // g_u8ButtonID, so it depends on advanceSettingShow having run for that key.
                ViewGroup.LayoutParams lp = iv_btn_adv_range_bg.getLayoutParams();
                // The diameter scales with panel height, so progress 16384 equals the full height.
                // Progress 8192 on a 1080 px panel gives 540 px, and the width is set equal to
                // keep it square.
                lp.height = progress * panelHeight / 16384;
                lp.width = lp.height;
                // pttbl_temp holds two values per key in a 0..32767 scale, and the even slot is
                // scaled by height. Adding 16383 before dividing rounds to the nearest pixel. Slot
                // value 16384 on a 1080 px panel gives 540, and subtracting half the diameter puts
                // the circle's centre there.
                iv_btn_adv_range_bg.setY(((pttbl_temp[g_u8ButtonID * 2] * panelHeight) + 16383) / 32767 - lp.height / 2);
                // The odd slot is scaled by width. On a notch screen the circle is also moved 100
                // px left.
                if (myDrawView.bHasNotchScreen)
                    //挖孔屏偏移量
                    iv_btn_adv_range_bg.setX(((pttbl_temp[g_u8ButtonID * 2 + 1] * panelWidth) + 16383) / 32767 - lp.height / 2 - 100);
                else
                    iv_btn_adv_range_bg.setX(((pttbl_temp[g_u8ButtonID * 2 + 1] * panelWidth) + 16383) / 32767 - lp.height / 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sb_advance_setting_moba_range_delta.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_advance_setting_moba_range_delta.setText(String.valueOf(progress * 100 / sb_advance_setting_moba_range_delta.getMax()) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        //自定义组合键事件
        iv_usercombin_bg.setOnTouchListener(new View.OnTouchListener() {
            /*
            上一次按下的XY坐标，按手指索引存放
             */
            int[] prevX = new int[5], prevY = new int[5];
            // There are five slots per pointer index, so a sixth simultaneous finger would index
            // out of bounds. action keeps the full getAction() value, pointer index bits included.
            int[] action = new int[5];

            // Set when a second finger goes down, and cleared after the next recorded lift.
            boolean bMultiFlag = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MOVE is ignored, so only the start and end point of each finger are
                // recorded, not its path.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // ACTION_DOWN carries no index bits, so the first finger always goes into
                        // slot 0.
                        int idx1 = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8;
                        prevX[idx1] = (int) event.getX(idx1);
                        prevY[idx1] = (int) event.getY(idx1);

                        action[idx1] = event.getAction();

                        // Bit 0x10000 sits above the action and pointer-index bits. It marks both
                        // the first finger and the new finger as part of a multi-finger press.
                        if (idx1 > 0) {
                            bMultiFlag = true;
                            action[0] |= 0x10000;
                            action[idx1] |= 0x10000;
                        }

                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        // A lift within 20 px of the down point on both axes counts as a tap, and
                        // one further away counts as a swipe.
                        if (Math.abs(prevX[(event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8] - (int) event.getX((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8)) < 20 && Math.abs(prevY[(event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8] - (int) event.getY((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8)) < 20) {
                            int idx = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8;
                            // Each step adds six ints. If the length starts at zero and only grows
                            // in sixes, this allows 20 steps. Beyond that the step is dropped with
                            // a toast.
                            if (myDrawView.g_u8VirtualMacroLen < 120) {
                                // Step layout: down action, down x, down y, up action, end x, end
                                // y.
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen] = action[idx];

                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 1] = prevX[idx];
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 2] = prevY[idx];

                                //多指按键的第一指点获取到多指信息，加入数据。
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 3] = event.getAction();
                                if (bMultiFlag) {
                                    // The finger count goes into bits 16 and up of the first up
                                    // action recorded after a multi-finger press.
                                    myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 3] |= (event.getPointerCount()) << 16;
                                    bMultiFlag = false;
                                }

                                // For a tap, the end point is written as the down point, so small
                                // finger drift is not replayed.
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 4] = prevX[idx];
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 5] = prevY[idx];

                                myDrawView.g_u8VirtualMacroLen += 6;


                                // After a pointer lifts, Android renumbers the pointers above it
                                // down by one. These slots are shifted to stay aligned with the
                                // new indices. getPointerCount() still includes the lifting finger
                                // here, so the loop stops one short of it.
                                for (int j = idx; j < event.getPointerCount() - 1; j++) {
                                    action[j] = action[j + 1];
                                    prevX[j] = prevX[j + 1];
                                    prevY[j] = prevY[j + 1];
                                }
                            } else {
                                Toast.makeText(ButtonSettingService.this, getResources().getString(R.string.string_pop_button_setting_advance_event_max_step), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Swipe: the same layout as a tap, but the end point is the actual
                            // lift position.
                            if (myDrawView.g_u8VirtualMacroLen < 120) {
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen] = action[(event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8];
                                int idx2 = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8;

                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 1] = prevX[idx2];
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 2] = prevY[idx2];

                                //多指按键的第一指点获取到多指信息，加入数据。
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 3] = event.getAction();
                                if (bMultiFlag) {
                                    myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 3] |= event.getPointerCount() << 16;
                                    bMultiFlag = false;
                                }

                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 4] = (int) event.getX(idx2);
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 5] = (int) event.getY(idx2);

                                myDrawView.g_u8VirtualMacroLen += 6;


                                for (int j = idx2; j < event.getPointerCount() - 1; j++) {
                                    action[j] = action[j + 1];
                                    prevX[j] = prevX[j + 1];
                                    prevY[j] = prevY[j + 1];
                                }
                            } else {
                                Toast.makeText(ButtonSettingService.this, getResources().getString(R.string.string_pop_button_setting_advance_event_max_step), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Macro mode is switched on and the view redrawn even when the step was
                        // dropped for being over the limit.
                        if (!myDrawView.g_bIsVirtualMacroMode)
                            myDrawView.g_bIsVirtualMacroMode = true;
                        myDrawView.externOnDraw();

                    // The up case falls through to here, which only breaks.
                    default:
                        break;
                }


                // Consuming every event, ACTION_DOWN included, keeps later pointer and up events
                // coming to this listener.
                return true;
            }
        });



    }
}
