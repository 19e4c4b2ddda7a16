/*
 * Edits a per-button function table and a shared 250-byte auto-event table held by the device,
 * both read and written through GlobalVar transfer calls. onCreate reads the event table in chunks
 * with command 108 and the three attribute columns with command 106, works out how many event
 * bytes are in use, and builds three spinners. Choosing a button copies its attribute triple into
 * g_u8TempAttrTable and moves the function spinner, whose listener shows the matching panel and
 * decodes that button's stored bytes. Save encodes the panel into g_u8TempAutoEventTbl, places it
 * in the shared table by appending, overwriting in place or compacting first, then writes the
 * event table (109) and attribute columns (107) and sends command 113.
 */
package com.syvitro.soeghtool;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class BtnFuncSetting extends Activity {
    final String TAG = "SOEFUNC";

    /**
     * Application object that owns the transfer calls and the device's button count, which sizes
     * every per-button loop here.
     */
    GlobalVar mGlobalVar;

    ImageView iv_combin_top_back;
    Spinner spinner_combin_btn_sel;
    ArrayList spinner_lst;
    Spinner spinner_combin_func_sel;
    Spinner spinner_combin_ed_btn;

    TextView tv_func_combin_view;
    Button btn_func_combin_add;
    Button btn_func_combin_save;
    Button btn_func_combin_reset;

    LinearLayout ll_func_combin_btn;
    LinearLayout ll_func_pull_gun;
    LinearLayout ll_func_btn_direct;
    LinearLayout ll_func_gun_user;
    LinearLayout ll_func_gun_quick;

    RadioButton rb_combin_left_rocker;
    RadioButton rb_combin_right_rocker;
    RadioButton rb_fpc_gun_quick;
    RadioButton rb_fpc_gun_user;
    RadioButton rb_func_gun_sub;
    RadioButton rb_func_gun_rifle;
    RadioButton rb_func_gun_machine;


    EditText et_func_btn_dir_time;

    /**
     * Never reassigned, so combination steps are always built from index 0 of
     * g_u8TempAutoEventTbl, the same place save copies from.
     */
    byte g_u8ActionTblStar = 0;
    int g_u8ActionTblLen = 0;
    /**
     * Count of occupied bytes at the front of g_u8tAutoEventTbl; kept in a byte, so it is read
     * with & 0xff to give 0..255 and new data is always appended at this offset.
     */
    byte g_u8AutoEventTblUsed;
    int g_u8ButtonID = 0;
    int g_u8EVKey = 0;
    /**
     * One row per button: column 0 is the function code (0 means unassigned), column 1 the start
     * offset of its data in g_u8tAutoEventTbl and column 2 that data's length in bytes.
     */
    byte[][] g_u8tAttrTable;
    byte[] g_u8TempAttrTable;
    /**
     * Scratch buffer where save and the combination builder encode a button's event bytes before
     * they are copied into the shared table.
     */
    byte[] g_u8TempAutoEventTbl;
    byte[] g_u8tAutoEventTbl;

    /**
     * Transfer buffer: replies are read from offset 16 on, while outgoing payloads are placed from
     * offset 0.
     */
    byte[] g_u8Databuf;

    EditText et_func_pull_gun_thr;
    EditText et_func_pull_gun_inv;
    EditText et_func_pull_gun_del_x;
    EditText et_func_pull_gun_del_y;
    /**
     * Start at 1 and are replaced by the real display size in onCreate; the pull settings convert
     * between pixels and a 0..32767 range with them.
     */
    int mRes_Wid = 1;
    int mRes_Hei = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.combin_setting_layout);

        mGlobalVar = ((GlobalVar) getApplication());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        mRes_Wid = dm.widthPixels;
        mRes_Hei = dm.heightPixels;

        g_u8Databuf = new byte[64];

        // Sized by the device's button count, so every row index below must stay under
        // getDeviceMaxButton().
        g_u8tAttrTable = new byte[mGlobalVar.getDeviceMaxButton()][3];
        g_u8TempAttrTable = new byte[3];
        g_u8tAutoEventTbl = new byte[250];
        g_u8TempAutoEventTbl = new byte[250];
        g_u8AutoEventTblUsed = 0;

        ll_func_combin_btn = (LinearLayout) findViewById(R.id.ll_func_combin_btn);
        ll_func_pull_gun = (LinearLayout) findViewById(R.id.ll_func_pull_gun);
        ll_func_btn_direct = (LinearLayout) findViewById(R.id.ll_func_btn_direct);
        ll_func_gun_user = (LinearLayout) findViewById(R.id.ll_func_gun_user);
        ll_func_gun_quick = (LinearLayout) findViewById(R.id.ll_func_gun_quick);

        rb_combin_left_rocker = (RadioButton) findViewById(R.id.rb_combin_left_rocker);
        rb_combin_right_rocker = (RadioButton) findViewById(R.id.rb_combin_right_rocker);
        rb_fpc_gun_quick = (RadioButton) findViewById(R.id.rb_fpc_gun_quick);
        rb_fpc_gun_user = (RadioButton) findViewById(R.id.rb_fpc_gun_user);

        rb_func_gun_sub = (RadioButton) findViewById(R.id.rb_func_gun_sub);
        rb_func_gun_rifle = (RadioButton) findViewById(R.id.rb_func_gun_rifle);
        rb_func_gun_machine = (RadioButton) findViewById(R.id.rb_func_gun_machine);

        et_func_btn_dir_time = (EditText) findViewById(R.id.et_func_btn_dir_time);

        et_func_pull_gun_thr = (EditText) findViewById(R.id.et_func_pull_gun_thr);
        et_func_pull_gun_inv = (EditText) findViewById(R.id.et_func_pull_gun_inv);
        et_func_pull_gun_del_x = (EditText) findViewById(R.id.et_func_pull_gun_del_x);
        et_func_pull_gun_del_y = (EditText) findViewById(R.id.et_func_pull_gun_del_y);

        // Reads 250 bytes as eight 30-byte chunks and a final one: at i=240, 240+30 >= 250 so len
        // becomes 10 and i reaches 250. A chunk whose read fails stays all zero.
        for(int i=0, len=0; i < 250; i+=len) {
            if(i + 30 >= 250) {
                len = 250-i;
            } else {
                len = 30;
            }

            if(mGlobalVar.tranGet_Value(108, i, len, g_u8Databuf)) {
                System.arraycopy(g_u8Databuf, 16, g_u8tAutoEventTbl, i, len);
            }
        }

        // Each call with command 106 returns one attribute column for all buttons, so column i of
        // every row is filled from reply bytes 16 onward.
        for(int i=0; i < 3; i++) {
            if(mGlobalVar.tranGet_Value(106, i, 0, g_u8Databuf)) {
                for(int j=0; j < mGlobalVar.getDeviceMaxButton(); j++) {
                    g_u8tAttrTable[j][i] = g_u8Databuf[j+16];
                }
            }
        }

        // Advances the used count only for an assigned entry that starts at or after the current
        // end, setting it to that entry's end. Example: entries at start 0 length 6 and start 6
        // length 2 give 6, then 8; met in the other order they give 8, and the start 0 entry is
        // skipped.
        for(int i=0; i < mGlobalVar.getDeviceMaxButton(); i++) {
            if((g_u8tAttrTable[i][0] != 0) && ((g_u8tAttrTable[i][1] & 0xff) >= (g_u8AutoEventTblUsed & 0xff))) {
                g_u8AutoEventTblUsed = (byte) (g_u8tAttrTable[i][1] + g_u8tAttrTable[i][2]);
            }
        }

        tv_func_combin_view = (TextView) findViewById(R.id.tv_func_combin_view);

        spinner_combin_btn_sel = (Spinner) findViewById(R.id.spinner_combin_btn_sel);
        spinner_lst = new ArrayList();
        // The first getDeviceMaxButton() names of Transfer_Con.tButtonName, so a spinner position
        // is also a button index.
        for(int i=0; i< mGlobalVar.getDeviceMaxButton(); i++) {
            spinner_lst.add(Transfer_Con.tButtonName[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, spinner_lst);
        spinner_combin_btn_sel.setAdapter(adapter);
        g_u8ButtonID = 0;
        spinner_combin_btn_sel.setSelection(0);
        spinner_combin_btn_sel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The selected position becomes the row used by the function listener, by
                // parseAutoEvent and by save.
                g_u8ButtonID = pos;
                spinner_combin_func_sel.setSelection(7);

                // Works on a copy so that editing the function does not touch the stored row until
                // save runs.
                g_u8TempAttrTable[0] = g_u8tAttrTable[g_u8ButtonID][0];
                g_u8TempAttrTable[1] = g_u8tAttrTable[g_u8ButtonID][1];
                g_u8TempAttrTable[2] = g_u8tAttrTable[g_u8ButtonID][2];

                Log.d(TAG, "spinner_combin_btn_sel: pos=" + String.valueOf(pos));
                // Only the low 6 bits are compared; codes 1 to 7 map to positions 0 to 6, and 0 or
                // any other code falls to position 7, the same one set just above.
                switch ((g_u8TempAttrTable[0] & 0x3f)) {
                    case 1:
                        spinner_combin_func_sel.setSelection(0);
                        break;
                    case 2:
                        spinner_combin_func_sel.setSelection(1);
                        break;
                    case 3:
                        spinner_combin_func_sel.setSelection(2);
                        break;
                    case 4:
                        spinner_combin_func_sel.setSelection(3);
                        break;
                    case 5:
                        spinner_combin_func_sel.setSelection(4);
                        break;
                    case 6:
                        spinner_combin_func_sel.setSelection(5);
                        break;
                    case 7:
                        spinner_combin_func_sel.setSelection(6);
                        break;
                    default:
                        spinner_combin_func_sel.setSelection(7);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        spinner_combin_func_sel = (Spinner) findViewById(R.id.spinner_combin_func_sel);

        spinner_lst = new ArrayList();
        String[] func_name = getResources().getStringArray(R.array.StringButtonFunction);
        for(int i=0; i< func_name.length; i++) {
            spinner_lst.add(func_name[i]);
        }
        ArrayAdapter<String> funcAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, spinner_lst);
        spinner_combin_func_sel.setAdapter(funcAdapter);
        //为 Spinner 选择监听方法
        spinner_combin_func_sel.setSelection(0, true);
        spinner_combin_func_sel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Turns the position back into a function code: positions 0, 1, 2 and 6 give 1, 2,
                // 3 and 7, while 3, 4, 5 and anything past 6 give 0.
                switch (pos) {
                    case 0:
                        g_u8TempAttrTable[0] = 1;
                        break;
                    case 1:
                        g_u8TempAttrTable[0] = 2;
                        break;
                    case 2:
                        g_u8TempAttrTable[0] = 3;
                        break;
                    case 3:
                        g_u8TempAttrTable[0] = 0;
                        break;
                    case 4:
                        g_u8TempAttrTable[0] = 0;
                        break;
                    case 5:
                        g_u8TempAttrTable[0] = 0;
                        break;
                    case 6:
                        g_u8TempAttrTable[0] = 7;
                        break;
                    default:
                        g_u8TempAttrTable[0] = 0;
                        break;
                }

                Log.d(TAG, "spinner_combin_func_sel: pos=" + String.valueOf(pos));

                // All three panels are hidden first so that at most one panel is visible after
                // this call.
                ll_func_combin_btn.setVisibility(View.GONE);
                ll_func_pull_gun.setVisibility(View.GONE);
                ll_func_btn_direct.setVisibility(View.GONE);

                // Decodes the button's stored bytes from its start offset: byte 0 and byte 1 are
                // times in 100 ms units, shown multiplied by 100.
                if (pos == 1) {
                    ll_func_pull_gun.setVisibility(View.VISIBLE);
                    long temp = ((long)g_u8tAutoEventTbl[g_u8TempAttrTable[1] & 0xff] & 0xff);
                    et_func_pull_gun_thr.setText(String.valueOf(temp * 100));
                    temp = ((long)g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xff) + 1] & 0xff);
                    et_func_pull_gun_inv.setText(String.valueOf(temp * 100));

                    // The first 12-bit value is built from byte 2 as its low 8 bits plus the low
                    // nibble of byte 4 as its high 4 bits.
                    temp = (((long)g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xff) + 4] & 0xf) << 8) + ((long)g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xff) + 2] & 0xff);
                    // Scales 0..32767 to pixels with rounding, using the height for this field.
                    // Example: 3034 with a height of 1080 gives (3034*1080+16383)/32767 = 100.
                    temp = (temp * mRes_Hei + 16383) / 32767;
                    et_func_pull_gun_del_x.setText(String.valueOf(temp));
                    // The second 12-bit value takes byte 3 as its low 8 bits and the high nibble
                    // of byte 4 as its high 4 bits, and is scaled by the width.
                    temp = (((long)g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xff) + 4] & 0xf0) << 4) + ((long)g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xff) + 3] & 0xff);
                    temp = (temp * mRes_Wid + 16383) / 32767;
                    et_func_pull_gun_del_y.setText(String.valueOf(temp));
                } else if (pos == 0) {
                    ll_func_btn_direct.setVisibility(View.VISIBLE);
                    // In this mode bit 7 of the first byte picks the left rocker and the low 7
                    // bits hold the time in 100 ms units.
                    if ((g_u8tAutoEventTbl[g_u8TempAttrTable[1] & 0xff] & 0x80) == 0x80) {
                        rb_combin_left_rocker.setChecked(true);
                    } else {
                        rb_combin_right_rocker.setChecked(true);
                    }

                    int temp = g_u8tAutoEventTbl[g_u8TempAttrTable[1] & 0xff] & 0x7f;
                    et_func_btn_dir_time.setText(String.valueOf(temp * 100));
                } else if (pos == 6) {
                    // This function carries no event data, so the copy's start and length are set
                    // to 0.
                    g_u8TempAttrTable[1] = 0;
                    g_u8TempAttrTable[2] = 0;
                    g_u8ActionTblLen = 0;
                } else if (pos == 2) {
                    // The stored sequence is shown only when the button's saved code is already 3,
                    // because it is read back as a combination.
                    if((g_u8tAttrTable[g_u8ButtonID][0] & 0x7f) == 3) {
                        parseAutoEvent();
                    }

                    // Resets the new sequence, so steps added after this start from an empty
                    // buffer while the stored one stays on screen.
                    g_u8ActionTblLen = 0;
                    ll_func_combin_btn.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        spinner_combin_ed_btn = (Spinner) findViewById(R.id.spinner_combin_ed_btn);
        spinner_lst = new ArrayList<String>();
        for(int i=0; i< mGlobalVar.getDeviceMaxButton(); i++) {
            spinner_lst.add(Transfer_Con.tButtonName[i]);
        }
        ArrayAdapter<String> edBtnAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, spinner_lst);
        spinner_combin_ed_btn.setAdapter(edBtnAdapter);
        spinner_combin_ed_btn.setSelection(0,true);
        spinner_combin_ed_btn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Button index that the add button encodes into press and release events.
                g_u8EVKey = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btn_func_combin_add = (Button) findViewById(R.id.btn_func_combin_add);
        btn_func_combin_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str;

                // Each step is a press event (0x80 | key), a delay of 2, then a release event
                // (key); steps after the first are preceded by a delay of 1. Example: adding key 3
                // twice gives 0x83,2,3,1,0x83,2,3, seven bytes.
                if (g_u8ActionTblLen > 0) {
                    g_u8TempAutoEventTbl[g_u8ActionTblStar + g_u8ActionTblLen] = 1;
                    g_u8ActionTblLen++;
                }
                g_u8TempAutoEventTbl[g_u8ActionTblStar + g_u8ActionTblLen] = (byte)(0x80 | g_u8EVKey);
                g_u8ActionTblLen++;
                g_u8TempAutoEventTbl[g_u8ActionTblStar + g_u8ActionTblLen] = 2;
                g_u8ActionTblLen++;
                g_u8TempAutoEventTbl[g_u8ActionTblStar + g_u8ActionTblLen] = (byte)g_u8EVKey;
                g_u8ActionTblLen++;

                // Rebuilds the preview from the buffer: even indices are events, with bit 7 as
                // press and the low 6 bits as the button index, and odd indices are delays, where
                // 0 means at the same time and anything else is 100 ms units.
                str = "";
                for (int i = 0; i < g_u8ActionTblLen; i++) {
                    if (i % 2 == 0) {
                        if ((g_u8TempAutoEventTbl[g_u8ActionTblStar + i] & 0x80) == 0x80) {
                            str += Transfer_Con.tButtonName[g_u8TempAutoEventTbl[g_u8ActionTblStar + i] & 0x3f] + "按";
                        } else {
                            str += Transfer_Con.tButtonName[g_u8TempAutoEventTbl[g_u8ActionTblStar + i] & 0x3f] + "松";
                        }
                    } else {
                        if (g_u8TempAutoEventTbl[g_u8ActionTblStar + i] == 0) {
                            str += ", " + "同时";
                        } else {
                            str += ", " + "等" + String.valueOf(g_u8TempAutoEventTbl[g_u8ActionTblStar + i] * 100) + "ms, ";
                        }
                    }
                }
                tv_func_combin_view.setText(str);
            }
        });

        rb_fpc_gun_quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rb_fpc_gun_quick.isChecked()){
                    ll_func_gun_user.setVisibility(View.GONE);
                    ll_func_gun_quick.setVisibility(View.VISIBLE);
                }
            }
        });
        rb_fpc_gun_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rb_fpc_gun_user.isChecked()){
                    ll_func_gun_quick.setVisibility(View.GONE);
                    ll_func_gun_user.setVisibility(View.VISIBLE);
                }
            }
        });

        iv_combin_top_back = (ImageView) findViewById(R.id.iv_combin_top_back);
        iv_combin_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_func_combin_save = (Button) findViewById(R.id.btn_func_combin_save);
        btn_func_combin_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long temp = 0;
                String str, inputText;

                // Each supported function first fills g_u8TempAutoEventTbl from index 0 and sets
                // the length; any other selection returns without writing.
                if (spinner_combin_func_sel.getSelectedItemPosition() == 0) {
                    inputText = et_func_btn_dir_time.getText().toString();
                    // An empty field counts as 0.
                    temp = Integer.parseInt("".equals(inputText)? "0": inputText);
                    if (temp > 10000) {
                        temp = 10000;
                    }
                    // The 10000 ms cap gives at most 100, which keeps bit 7 free for the rocker
                    // flag. Example: 1500 ms on the left rocker gives 15 | 0x80.
                    g_u8TempAutoEventTbl[0] = (byte)(temp / 100);
                    if (rb_combin_left_rocker.isChecked()) {
                        g_u8TempAutoEventTbl[0] |= 0x80;
                    }
                    // -1 (0xFF) marks the end of a button's data, and the length counts it.
                    g_u8TempAutoEventTbl[1] = -1;

                    g_u8TempAttrTable[1] = 0;
                    g_u8TempAttrTable[2] = 2;
                    g_u8ActionTblLen = 2;
                } else if (spinner_combin_func_sel.getSelectedItemPosition() == 1) {
                    // The custom branch caps both times at 25000 ms, so each fits an unsigned byte
                    // as at most 250.
                    if (rb_fpc_gun_user.isChecked()) {
                        inputText = et_func_pull_gun_thr.getText().toString();
                        temp = Integer.parseInt("".equals(inputText)? "0": inputText);
                        if (temp > 25000) {
                            temp = 25000;
                        }
                        g_u8TempAutoEventTbl[0] = (byte)(temp / 100);
                        inputText = et_func_pull_gun_inv.getText().toString();
                        temp = Integer.parseInt("".equals(inputText)? "0": inputText);
                        if (temp > 25000) {
                            temp = 25000;
                        }
                        g_u8TempAutoEventTbl[1] = (byte)(temp / 100);

                        inputText = et_func_pull_gun_del_x.getText().toString();
                        temp = Integer.parseInt("".equals(inputText)? "0": inputText);
                        // Converts pixels back to the 0..32767 range with rounding. Example: 100
                        // at a height of 1080 gives (3276700+540)/1080 = 3034, so byte 2 is 218
                        // and byte 4 starts at 11.
                        temp = (temp * 32767 + mRes_Hei/2) /mRes_Hei;
                        g_u8TempAutoEventTbl[2] = (byte)(temp & 0xff);
                        g_u8TempAutoEventTbl[4] = (byte)(temp / 256);
                        inputText = et_func_pull_gun_del_y.getText().toString();
                        temp = Integer.parseInt("".equals(inputText)? "0": inputText);
                        temp = (temp * 32767 + mRes_Wid/2) /mRes_Wid;
                        g_u8TempAutoEventTbl[3] = (byte)(temp & 0xff);
                        // The second value's bits 8 to 11 go into the high nibble of byte 4, next
                        // to the first value's nibble.
                        g_u8TempAutoEventTbl[4] += (byte)(((temp / 256) & 0xf) << 4);

                        g_u8TempAutoEventTbl[5] = -1;
                        g_u8TempAttrTable[1] = 0;
                        g_u8TempAttrTable[2] = 6;
                        g_u8ActionTblLen = 6;
                    } else {
                        // The presets fix byte 2 to 100, 60 or 70 for the rifle, machine and
                        // default choice and write 1 into bytes 0 and 1.
                        if(rb_func_gun_rifle.isChecked()) {
                            g_u8TempAutoEventTbl[2] = 100;
                            g_u8TempAutoEventTbl[3] = 0;
                            g_u8TempAutoEventTbl[4] = 0;
                        } else if(rb_func_gun_machine.isChecked()){
                            g_u8TempAutoEventTbl[2] = 60;
                            g_u8TempAutoEventTbl[3] = 0;
                            g_u8TempAutoEventTbl[4] = 0;
                        } else {
                            g_u8TempAutoEventTbl[2] = 70;
                            g_u8TempAutoEventTbl[3] = 0;
                            g_u8TempAutoEventTbl[4] = 0;
                        }
                        g_u8TempAutoEventTbl[0] = 1;
                        g_u8TempAutoEventTbl[1] = 1;
                        g_u8TempAutoEventTbl[5] = -1;
                        g_u8TempAttrTable[1] = 0;
                        g_u8TempAttrTable[2] = 6;
                        g_u8ActionTblLen = 6;
                    }
                } else if (spinner_combin_func_sel.getSelectedItemPosition() == 2) {
                    // A non-empty sequence gets the terminator added, so its stored length
                    // includes it; an empty one stays at length 0.
                    if(g_u8ActionTblLen != 0) {
                        g_u8TempAutoEventTbl[g_u8ActionTblLen] = -1;
                        g_u8ActionTblLen++;
                    }
                    // For a combination the length goes into the copy only; the placement below
                    // takes the length from g_u8ActionTblLen.
                    g_u8TempAttrTable[2] = (byte)g_u8ActionTblLen;
                } else if (spinner_combin_func_sel.getSelectedItemPosition() == 6) {
                    // nothing to prepare, the current table is written back as is
                } else {
                    return;
                }

                // An unassigned button (code 0) gets its data appended at the end of the used
                // part, provided the total stays within 250 bytes.
                if(g_u8tAttrTable[g_u8ButtonID][0] == 0) {
                    Log.d(TAG, "new");
                    if(g_u8ActionTblLen + (g_u8AutoEventTblUsed & 0xff) > 250) {
                        Toast.makeText(BtnFuncSetting.this, "总共能键长度超出范围，请去除部分无用的功能", Toast.LENGTH_SHORT).show();
                    } else {
                        g_u8tAttrTable[g_u8ButtonID][0] = g_u8TempAttrTable[0];
                        g_u8tAttrTable[g_u8ButtonID][1] = g_u8AutoEventTblUsed;
                        g_u8tAttrTable[g_u8ButtonID][2] = (byte)g_u8ActionTblLen;
                        // Copying before the count is increased keeps the new start equal to the
                        // old end.
                        System.arraycopy(g_u8TempAutoEventTbl, 0, g_u8tAutoEventTbl, g_u8AutoEventTblUsed & 0xff, g_u8ActionTblLen);
                        g_u8AutoEventTblUsed += g_u8ActionTblLen;
                    }
                } else {
                    Log.d(TAG, "cover");
                    // Data strictly shorter than the existing slot is written in place with the
                    // same start. Equal or longer data clears the button, compacts the table and
                    // appends, so the old slot is reclaimed before the space check.
                    if((g_u8tAttrTable[g_u8ButtonID][2] & 0xff) > g_u8ActionTblLen) {
                        g_u8tAttrTable[g_u8ButtonID][0] = g_u8TempAttrTable[0];
                        g_u8tAttrTable[g_u8ButtonID][2] = (byte)g_u8ActionTblLen;
                        System.arraycopy(g_u8TempAutoEventTbl, 0, g_u8tAutoEventTbl, g_u8tAttrTable[g_u8ButtonID][1] & 0xff, g_u8ActionTblLen);
                    }else {
                        // Setting the code to 0 first makes the compaction skip this button's old
                        // bytes.
                        g_u8tAttrTable[g_u8ButtonID][0] = 0;
                        reassignedAEVTbl();
                        if(g_u8ActionTblLen + (g_u8AutoEventTblUsed & 0xff) > 250) {
                            Toast.makeText(BtnFuncSetting.this, "总共能键长度超出范围，请去除部分无用的功能", Toast.LENGTH_SHORT).show();
                        } else {
                            g_u8tAttrTable[g_u8ButtonID][0] = g_u8TempAttrTable[0];
                            g_u8tAttrTable[g_u8ButtonID][1] = g_u8AutoEventTblUsed;
                            g_u8tAttrTable[g_u8ButtonID][2] = (byte)g_u8ActionTblLen;
                            System.arraycopy(g_u8TempAutoEventTbl, 0, g_u8tAutoEventTbl, g_u8AutoEventTblUsed & 0xff, g_u8ActionTblLen);
                            g_u8AutoEventTblUsed += g_u8ActionTblLen;
                        }
                    }
                }

                // Logs the used part of the shared table, then the button's new row and the bytes
                // just encoded.
                str = "";
                for(int i=0; i < g_u8AutoEventTblUsed; i++) {
                    str += String.valueOf(g_u8tAutoEventTbl[i] & 0xff) + ",";
                }
                Log.d(TAG, "Total: " + str);
                Log.d(TAG, "lenth: " + String.valueOf(g_u8AutoEventTblUsed & 0xff));

                str = "";
                for(int i=0; i < g_u8ActionTblLen; i++) {
                    str += String.valueOf(g_u8TempAutoEventTbl[i]) + ", ";
                }
                Log.d(TAG, "Ev: " + String.valueOf(g_u8tAttrTable[g_u8ButtonID][0] & 0xff) + " start: " + String.valueOf(g_u8tAttrTable[g_u8ButtonID][1] & 0xff) + " len: " + String.valueOf(g_u8tAttrTable[g_u8ButtonID][2]) + " tbl: " + str);

                // Writes the whole 250 bytes back in the same 30-byte chunks used for reading,
                // with command 109 and the payload at offset 0.
                for(int i=0, len=0; i < 250; i+=len) {
                    if(i + 30 >= 250) {
                        len = 250-i;
                    } else {
                        len = 30;
                    }

                    System.arraycopy(g_u8tAutoEventTbl, i, g_u8Databuf, 0, len);
                    str = "";
                    for(int j=0; j < len; j++) {
                        str += String.valueOf(g_u8Databuf[j]) + ",";
                    }
                    Log.d(TAG, "Total: " + str);
                    mGlobalVar.tranSet_MultiValue(109, i, len, g_u8Databuf);
                }

                // Sends each attribute column for all buttons with command 107, one column per
                // call.
                for(int i=0; i < 3; i++) {
                    for(int j=0; j < mGlobalVar.getDeviceMaxButton(); j++) {
                        g_u8Databuf[j] = g_u8tAttrTable[j][i];
                    }
                    mGlobalVar.tranSet_MultiValue(107, i, mGlobalVar.getDeviceMaxButton(), g_u8Databuf);
                }

                // Command 113 carries no payload and is sent after both tables; only its success
                // is logged.
                if(mGlobalVar.tranSet_Value(113, 0, 0)) {
                    Log.d(TAG, "Aet write back ok: ");
                }
            }
        });

        btn_func_combin_reset = (Button) findViewById(R.id.btn_func_combin_reset);
        btn_func_combin_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is cleared; old bytes stay in the buffer but the next add
                // overwrites them from index 0.
                g_u8ActionTblLen = 0;
                tv_func_combin_view.setText("无");
            }
        });

    }

    /**
     * Builds the preview text for the selected button's stored sequence, using the start and
     * length copied into g_u8TempAttrTable.
     */
    void parseAutoEvent() {
        int i=0;
        String str;

        // A slot that begins with the terminator has no steps and leaves the preview unchanged.
        if(g_u8tAutoEventTbl[g_u8TempAttrTable[1] & 0xff] == -1) {
            return;
        }

        str="";
        // Walks event and delay pairs and stops at the stored length or at a terminator found
        // where a delay would be.
        while(i < (g_u8TempAttrTable[2] & 0xff)) {
            if ((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xff) + i] & 0x80) == 0x80) {
                str += Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xff) + i] & 0x3f] + "按";
            }else{
                str += Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xff) + i] & 0x3f] + "松";
            }

            // The terminator sits right after the last event, so the preview ends with that event
            // and no trailing delay.
            if(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xff) + i + 1] == -1){
                break;
            }

            if(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xff) + i + 1] == 0) {
                str += ", " + "同时";
            } else {
                str += ", " + "等" + String.valueOf(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xff) +i +  1] * 100) + "ms, ";
            }
            i += 2;
        }
        tv_func_combin_view.setText(str);
    }

    /**
     * Compacts the shared table so the slots of assigned buttons lie back to back from offset 0 in
     * button order.
     */
    void reassignedAEVTbl() {
        int lenth;
        byte[] buf = new byte[250];

        Log.d(TAG, "reassignedAEVTbl");

        lenth = 0;
        // Buttons with code 0 are skipped, which drops their bytes from the table.
        for(int i=0; i < mGlobalVar.getDeviceMaxButton(); i++) {
            if(g_u8tAttrTable[i][0] == 0) {
                continue;
            }

            Log.d(TAG, "move");
            // Each slot is copied into the new buffer at the running offset, and the button's
            // start is moved there. Example: a cleared button at 0 of length 6 and another at 6 of
            // length 7 leave the second at 0 and a used count of 7.
            System.arraycopy(g_u8tAutoEventTbl, g_u8tAttrTable[i][1] & 0xff, buf, lenth, g_u8tAttrTable[i][2] & 0xff);
            g_u8tAttrTable[i][1] = (byte)lenth;
            lenth += g_u8tAttrTable[i][2] & 0xff;
        }
        // Only the packed length is copied back; bytes after it keep their old values but lie
        // beyond the used count.
        System.arraycopy(buf, 0, g_u8tAutoEventTbl, 0, lenth);
        g_u8AutoEventTblUsed = (byte)lenth;
    }
}
