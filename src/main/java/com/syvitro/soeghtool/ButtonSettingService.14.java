package com.syvitro.soeghtool;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Floating service that lists macro entries, edits one entry at a time in an overlay dialog, and
 * writes the edits back into g_u8TempAutoEventTbl.
 */
public class ButtonSettingService extends Service {

    WindowManager windowManager;
    AbsoluteLayout btnFloatLayout;
    AbsoluteLayout button_setting_layout;
    AbsoluteLayout layout_advance_setting;
    MyDrawView myDrawView;
    MyEditAdapter myEditAdapter;
    ArrayList<Map<String, Object>> listData;
    MyBroadcastReceive myBroadcastReceive;
    GlobalVar mGlobalVar;
    ImageView iv_macro_edit_button_1;
    byte[] g_u8TempAutoEventTbl;
    int panelWidth;
    int panelHeight;
    boolean bIsNeedCloseMenu;
    boolean bIsShow;
    boolean bIsDrawViewOn;
    boolean bIsAdvanceSettingOn;
    boolean bIsBroadcastOn;
    boolean g_bIsVirtualEdit;
    boolean g_bIsNewMacroEdit;
    byte g_u8ActionTblLen;
    int button_sub;

    /**
     * Rebuilds g_u8TempAutoEventTbl from the recorded touches, starting at offset 2 after a 2-byte
     * header. Each record in g_u32VirtualMacroData is 6 ints: the tag (type in bits 16-23), start
     * X and Y, a count in bits 16-23, then end X and Y. Each output entry is 5 bytes: Y high, Y
     * low, X high, X low, then time in 10 ms units.
     */
    public void touch2AEVTbl() {
        int x_virtual, y_virtual;
        int g_u16TempX;
        int g_u8VirtualRecord;
        // The running length is a signed byte, so the table built here must stay below 128 bytes,
        // which is 25 five-byte entries after the header.
        g_u8ActionTblLen = 2;

        for (g_u8VirtualRecord = 0; g_u8VirtualRecord < myDrawView.g_u8VirtualMacroLen; ) {//循环录制时间给他转化指令
            // Only records of type 0x10000 use this count.
            int g_u8RecordXYNum = (myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 3] & 0xff0000) >> 16;
            if ((0xff0000 & myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord]) == 0x10000) {
                for (x_virtual = 0; x_virtual < g_u8RecordXYNum; x_virtual += 6) //填入老大时间
                {
                    // Coordinates are scaled to 0..32767 of the panel, truncating. For example,
                    // x=540 on a 1080 px panel gives 540*32767/1080 = 16383 (0x3FFF). The high
                    // byte stays at or below 0x7F, which leaves bit 7 free for the press flag.
                    // This only holds while the point is inside the panel.
                    y_virtual = (myDrawView.g_u32VirtualMacroData[x_virtual + g_u8VirtualRecord + 2] * 32767) / panelHeight;
                    g_u16TempX = (myDrawView.g_u32VirtualMacroData[x_virtual + g_u8VirtualRecord + 1] * 32767) / panelWidth;
                    // Bit 7 of the first byte marks the entry that starts a touch.
                    g_u8TempAutoEventTbl[g_u8ActionTblLen] = (byte) (0x80 | ((y_virtual & 0xff00) >> 8));
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 1] = (byte) ((y_virtual & 0xff));
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 2] = (byte) ((g_u16TempX & 0xff00) >> 8);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 3] = (byte) ((g_u16TempX & 0xff));
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 4] = 0x0;
                    g_u8ActionTblLen += 5;
                }
                // Only the last entry of the group gets a time of 0x0a, which is 100 ms. The
                // entries before it keep 0.
                g_u8TempAutoEventTbl[g_u8ActionTblLen - 1] = 0x0a;
                // Each pass of this loop consumes a whole 6-int record, because g_u8VirtualRecord
                // advances here and not in the outer loop.
                for (x_virtual = 0; x_virtual < g_u8RecordXYNum; x_virtual++)
                {
                    y_virtual = (myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 5] * 32767) / panelHeight;
                    g_u16TempX = (myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 4] * 32767) / panelWidth;
                    g_u8TempAutoEventTbl[g_u8ActionTblLen] = (byte) ((y_virtual & 0xff00) >> 8);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 1] = (byte) ((y_virtual & 0xff));
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 2] = (byte) ((g_u16TempX & 0xff00) >> 8);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 3] = (byte) ((g_u16TempX & 0xff));
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 4] = 0;
                    g_u8ActionTblLen += 5;
                    g_u8VirtualRecord += 6;
                }
                g_u8TempAutoEventTbl[g_u8ActionTblLen - 1] = 0x0a;
            } else {
                // A record whose start equals its end is a tap. It becomes a press entry and a
                // release entry, each held for 100 ms.
                if (myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 1] == myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 4] &&
                        myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 2] == myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 5]) {
                    x_virtual = (myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 2] * 32767) / panelHeight;
                    g_u16TempX = (myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 1] * 32767) / panelWidth;
                    g_u8TempAutoEventTbl[g_u8ActionTblLen] = (byte) (0x80 | ((x_virtual & 0xff00) >> 8));
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 1] = (byte) (x_virtual & 0xff);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 2] = (byte) ((g_u16TempX & 0xff00) >> 8);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 3] = (byte) (g_u16TempX & 0xff);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 4] = (byte) 0x0a;
                    g_u8ActionTblLen += 5;

                    x_virtual = (myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 5] * 32767) / panelHeight;
                    g_u16TempX = (myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 4] * 32767) / panelWidth;
                    g_u8TempAutoEventTbl[g_u8ActionTblLen] = (byte) ((x_virtual & 0xff00) >> 8);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 1] = (byte) (x_virtual & 0xff);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 2] = (byte) ((g_u16TempX & 0xff00) >> 8);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 3] = (byte) (g_u16TempX & 0xff);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 4] = (byte) 0x0a;
                    g_u8ActionTblLen += 5;
                } else {
                    // Otherwise it is a swipe: a press at the start point, followed by the
                    // end-point entries below.
                    x_virtual = (myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 2] * 32767) / panelHeight;
                    g_u16TempX = (myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 1] * 32767) / panelWidth;
                    g_u8TempAutoEventTbl[g_u8ActionTblLen] = (byte) (0x80 | ((x_virtual & 0xff00) >> 8));
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 1] = (byte) (x_virtual & 0xff);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 2] = (byte) ((g_u16TempX & 0xff00) >> 8);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 3] = (byte) (g_u16TempX & 0xff);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 4] = (byte) 0x0a;
                    g_u8ActionTblLen += 5;

                    // end point: once with bit 7 of the X high byte set, then again without it
                    x_virtual = (myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 5] * 32767) / panelHeight;
                    g_u16TempX = (myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 4] * 32767) / panelWidth;
                    g_u8TempAutoEventTbl[g_u8ActionTblLen] = (byte) ((x_virtual & 0xff00) >> 8);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 1] = (byte) (x_virtual & 0xff);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 2] = (byte) (0x80 | ((g_u16TempX & 0xff00) >> 8));
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 3] = (byte) (g_u16TempX & 0xff);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 4] = (byte) 0x0a;
                    g_u8ActionTblLen += 5;

                    g_u8TempAutoEventTbl[g_u8ActionTblLen] = (byte) ((x_virtual & 0xff00) >> 8);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 1] = (byte) (x_virtual & 0xff);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 2] = (byte) ((g_u16TempX & 0xff00) >> 8);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 3] = (byte) (g_u16TempX & 0xff);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 4] = (byte) 0x0a;
                    g_u8ActionTblLen += 5;
                }
                g_u8VirtualRecord += 6;
                continue;
            }
        }
    }

    /**
     * Opens an overlay dialog to edit entry sub_pos. Virtual entries edit X, Y and time. Button
     * entries edit the button image and time.
     */
    public void showMacroEditSetting(final int sub_pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater macro_edit_inflater = LayoutInflater.from(this);
        View macro_edit_view = macro_edit_inflater.inflate(R.layout.button_setting_macro_edit_pop_layout, null, false);
        GridView gv_button_setting_macro_edit_pop = macro_edit_view.findViewById(R.id.gv_button_setting_macro_edit_pop);
        ImageView iv_macro_edit_button = macro_edit_view.findViewById(R.id.iv_macro_edit_button);
        iv_macro_edit_button_1 = macro_edit_view.findViewById(R.id.iv_macro_edit_button_1);
        TextView tv_macro_edit_pop_coordinate_x = macro_edit_view.findViewById(R.id.tv_macro_edit_pop_coordinate_x);
        final EditText input_macro_edit_pop_coordinate_x = macro_edit_view.findViewById(R.id.input_macro_edit_pop_coordinate_x);
        TextView tv_macro_edit_pop_coordinate_y = macro_edit_view.findViewById(R.id.tv_macro_edit_pop_coordinate_y);
        final EditText input_macro_edit_pop_coordinate_y = macro_edit_view.findViewById(R.id.input_macro_edit_pop_coordinate_y);
        TextView tv_macro_edit_pop_time = macro_edit_view.findViewById(R.id.tv_macro_edit_pop_time);
        final EditText input_macro_edit_pop_time = macro_edit_view.findViewById(R.id.input_macro_edit_pop_time);
        final int sub_x, sub_y;
        LinearLayout ll_pop_macro_edit_virtual_x = macro_edit_view.findViewById(R.id.ll_pop_macro_edit_virtual_x);
        LinearLayout ll_pop_macro_edit_virtual_y = macro_edit_view.findViewById(R.id.ll_pop_macro_edit_virtual_y);
        LinearLayout ll_macro_edit_button = macro_edit_view.findViewById(R.id.ll_macro_edit_button);
        final LinearLayout gv_button_setting_macro_edit_pop_layout = macro_edit_view.findViewById(R.id.gv_button_setting_macro_edit_pop_layout);
        // 图标数
        Map<String, Object> map;
        final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        TypedArray ta;
        int imgNum;
        // Device index 17 uses the gm1 image set and every other device uses hn1. The grid
        // listener below repeats the same choice so that grid positions map to the same images.
        if (mGlobalVar.getDeviceIndex() == 17) {
            ta = getResources().obtainTypedArray(R.array.gm1_button_images);
        } else {
            ta = getResources().obtainTypedArray(R.array.hn1_button_images);
        }
        imgNum = ta.length();
        int drawableId[] = new int[imgNum];

        for (int i = 0; i < imgNum; i++) {
            map = new HashMap<String, Object>();
            drawableId[i] = ta.getResourceId(i, 0);
            map.put("image", drawableId[i]);
            map.put("id", i);
            items.add(map);
        }

        // "cr" packs Y in the high 16 bits and X in the low 16. For example, 0x01F40258 gives
        // y=500 and x=600.
        if (g_bIsVirtualEdit) {
            int event_buf = (int) listData.get(sub_pos).get("cr");
            sub_y = event_buf >> 16;
            sub_x = event_buf & 0xffff;
            ll_macro_edit_button.setVisibility(View.GONE);
            tv_macro_edit_pop_coordinate_x.setText("X位置从" + String.valueOf(sub_x));
            tv_macro_edit_pop_coordinate_y.setText("Y位置从" + String.valueOf(sub_y));
            input_macro_edit_pop_coordinate_x.setText(String.valueOf(sub_x));
            input_macro_edit_pop_coordinate_y.setText(String.valueOf(sub_y));
        } else {
            // "btn" must be a valid index into the chosen image set.
            iv_macro_edit_button.setImageResource(drawableId[(int) listData.get(sub_pos).get("btn")]);
            iv_macro_edit_button_1.setImageResource(drawableId[(int) listData.get(sub_pos).get("btn")]);
            ll_pop_macro_edit_virtual_x.setVisibility(View.GONE);
            ll_pop_macro_edit_virtual_y.setVisibility(View.GONE);
            sub_y = 0;
            sub_x = 0;
        }

        tv_macro_edit_pop_time.setText("时间从" + String.valueOf((int) listData.get(sub_pos).get("time")) + "毫秒");
        input_macro_edit_pop_time.setText(String.valueOf((int) listData.get(sub_pos).get("time")));

        String[] from = {"image"};
        int[] to = {R.id.iv_kb_gv};
        // button_sub starts at sub_pos. Picking a grid image replaces it with that grid position.
        button_sub = sub_pos;
        SimpleAdapter gv_adapter = new SimpleAdapter(this, items, R.layout.kb_function_select_gv_content, from, to);
        gv_button_setting_macro_edit_pop.setAdapter(gv_adapter);
        gv_button_setting_macro_edit_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gv_button_setting_macro_edit_pop_layout.setVisibility(View.GONE);
                // The listener obtains its own TypedArray because the outer one is recycled before
                // any click can arrive.
                TypedArray ta;
                if (mGlobalVar.getDeviceIndex() == 17) {
                    ta = getResources().obtainTypedArray(R.array.gm1_button_images);
                } else {
                    ta = getResources().obtainTypedArray(R.array.hn1_button_images);
                }
                int drawableId = ta.getResourceId(position, 0);
                iv_macro_edit_button_1.setImageResource(drawableId);
                button_sub = position;
                ta.recycle();
            }
        });
        ta.recycle();

        builder.setView(macro_edit_view);
        builder.setTitle(getResources().getString(R.string.str_global_more_function_setting)).setPositiveButton(getResources().getString(R.string.string_pop_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int xBuf, yBuf, tBuf;
                        int xR, yR;
                        int xPos, btnPos, tPos;
                        // virtual entries take 5 bytes each, button entries 2
                        if (g_bIsNewMacroEdit) {
                            // The new-macro layout has the same 2-byte header that touch2AEVTbl
                            // writes, so every offset shifts by 2.
                            xPos = sub_pos * 5 + 2;
                            btnPos = sub_pos * 2 + 2;
                            tPos = sub_pos * 5 + 4 + 2;
                        } else {
                            xPos = sub_pos * 5;
                            btnPos = sub_pos * 2;
                            tPos = sub_pos * 5 + 4;
                        }

                        // An empty time field falls back to 200 ms, which is stored as 20. The
                        // time is stored in one byte of 10 ms units, and values are cut to whole
                        // 10 ms steps (e.g. 205 becomes 20).
                        if (!TextUtils.isEmpty(input_macro_edit_pop_time.getText()))
                            tBuf = Integer.parseInt(input_macro_edit_pop_time.getText().toString());
                        else
                            tBuf = 200;

                        if (g_bIsVirtualEdit) {
                            if (!TextUtils.isEmpty(input_macro_edit_pop_coordinate_x.getText()))
                                xBuf = Integer.parseInt(input_macro_edit_pop_coordinate_x.getText().toString());
                            else
                                xBuf = sub_x;
                            if (!TextUtils.isEmpty(input_macro_edit_pop_coordinate_y.getText()))
                                yBuf = Integer.parseInt(input_macro_edit_pop_coordinate_y.getText().toString());
                            else
                                yBuf = sub_y;
                            // Unlike touch2AEVTbl, this rounds to nearest rather than truncating.
                            // For example, 540 on 1080 gives (17694180 + 540) / 1080 = 16384, not
                            // 16383.
                            xR = (xBuf * 32767 + panelWidth / 2) / panelWidth;
                            yR = (yBuf * 32767 + panelHeight / 2) / panelHeight;
                            // The existing bit 7 is kept, so editing a point never changes whether
                            // it starts a touch.
                            g_u8TempAutoEventTbl[xPos] = (byte) ((g_u8TempAutoEventTbl[xPos] & 0x80) | ((yR & 0xff00) >> 8));
                            g_u8TempAutoEventTbl[xPos + 1] = (byte) (yR & 0xff);
                            g_u8TempAutoEventTbl[xPos + 2] = (byte) ((xR & 0xff00) >> 8);
                            g_u8TempAutoEventTbl[xPos + 3] = (byte) (xR & 0xff);
                            g_u8TempAutoEventTbl[tPos] = (byte) (tBuf / 10);
                        } else {
                            // The button byte is rewritten only when button_sub differs from
                            // sub_pos. Its top two bits are kept, and the button index goes in the
                            // low 6 bits.
                            if (button_sub != sub_pos) {
                                g_u8TempAutoEventTbl[btnPos] = (byte) ((g_u8TempAutoEventTbl[btnPos] & 0xc0) | button_sub);
                                g_u8TempAutoEventTbl[btnPos + 1] = (byte) (tBuf / 10);
                            } else {
                                g_u8TempAutoEventTbl[btnPos + 1] = (byte) (tBuf / 10);
                            }
                        }
                        // The list is rebuilt from the table so that the list and the table stay
                        // in step.
                        parseEvToList();
                        myEditAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.string_pop_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog ad = builder.create();
        // A Service has no activity window, so the dialog needs a system overlay window type. On
        // API 23 and later, that type is set only if overlay permission is granted.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(this)) {
                ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        } else {
            ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // A stray tap outside the dialog must not discard the edit in progress.
        ad.setCanceledOnTouchOutside(false);
        ad.show();

        iv_macro_edit_button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv_button_setting_macro_edit_pop_layout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {

        // The menu value is sent only when the device supports the menu key and bIsNeedCloseMenu
        // is set.
        if (mGlobalVar.getIsSupportMenuKey() && bIsNeedCloseMenu) {
            mGlobalVar.tranSet_Value(62, 0, 0);
        }

        // Each flag records whether its receiver or view was actually registered or added.
        // WindowManager.removeView throws for a view that is not attached.
        if (bIsBroadcastOn)
            unregisterReceiver(myBroadcastReceive);
        if (bIsShow)
            windowManager.removeView(button_setting_layout);
        // btnFloatLayout is removed unconditionally, so it must always have been added while this
        // service was running.
        windowManager.removeView(btnFloatLayout);
        if (bIsDrawViewOn) {
            windowManager.removeView(myDrawView);
        }
        if (bIsAdvanceSettingOn) {
            windowManager.removeView(layout_advance_setting);
        }
        mGlobalVar.setIsSettingServiceRunning(false);
        super.onDestroy();
    }

}
