package com.syvitro.soeghtool;

import android.app.Service;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class ButtonSettingService extends Service {
  GlobalVar mGlobalVar;
  int g_u8ButtonID;
  int panelHeight, panelWidth;
  LinearLayout layout_btn_setting_advance, layout_btn_setting_adv_func_btn_action;
  RadioButton rb_btn_advance_setting_macro_down;
  RadioButton rb_btn_advance_setting_macro_up;
  RadioButton rb_btn_advance_setting_macro_loop;
  RadioGroup rg_btn_advance_setting_macro_toggle;    //宏播放方式
  TextView tv_advance_setting_macro_btn_desc;    //对应的宏的描述信息
  RadioGroup rg_advance_setting_macro_virtual;
  RadioButton rb_advance_setting_macro_virtual_down;
  RadioButton rb_advance_setting_macro_virtual_up;
  RadioButton rb_advance_setting_macro_virtual_loop;
  TextView tv_layout_advance_setting_macro_virtual_desc;    //拆分事件线性布局描述信息原文本框
  Button btn_advance_setting_macro_virtual_set;  //拆分事件设置按钮
  RadioButton rb_advance_setting_swipe_up;
  RadioButton rb_advance_setting_swipe_lu;
  RadioButton rb_advance_setting_swipe_left;
  RadioButton rb_advance_setting_swipe_ld;
  RadioButton rb_advance_setting_swipe_down;
  RadioButton rb_advance_setting_swipe_rd;
  RadioButton rb_advance_setting_swipe_right;
  RadioButton rb_advance_setting_swipe_ru;
  SeekBar sb_advance_setting_swipe_sub;
  byte[] g_u8tAutoEventTbl;         /* real auto event 结果表 */
  byte[] g_u8TempAttrTable;      /* 临时button table */
  private int[] pttbl_temp;

  /**
   * Builds the text for type 6 or 22 buttons (low 6 bits of attribute byte 0). Byte 1 is the
   * offset into g_u8tAutoEventTbl and byte 2 is the end offset in bytes. Other types give "".
   */
  String parseVirtualEvent() {
    String retStr = "";

    int macroType = g_u8TempAttrTable[0] & 0x3F;
    if (macroType == 6 || macroType == 22) {
      int i;
      // 出错处理,事件列表头端为0xFF
      if (g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF)] == (byte) 0xFF) {
        return "";
      }


      retStr = getResources().getString(R.string.string_pop_button_setting_advance_macro);

      // type 22 event lists are read from offset 2, type 6 lists from offset 0
      for (i = (macroType == 22) ? 2 : 0; i < (g_u8TempAttrTable[2] & 0xFF); ) {
        // Each event is 5 bytes: 2 bytes Y, 2 bytes X, 1 delay byte. Bit 7 of the Y high byte
        // marks a press. Otherwise, bit 7 of the X high byte marks a swipe. Otherwise the event is
        // a release.
        int curX = 0, curY = 0;
        if ((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i] & 0x80) == 0x80) {
          curY = (((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i] & 0xFF) & 0x7F) * 256) +
              (g_u8tAutoEventTbl[((g_u8TempAttrTable[1] & 0xFF) + i) + 1] & 0xFF);
          curX = (((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 2] & 0xFF) & 0x7F) * 256)
              + (g_u8tAutoEventTbl[((g_u8TempAttrTable[1] & 0xFF) + i + 2) + 1] & 0xFF);
          // Scales the 15-bit raw value (0..32767) to pixels with rounding. For example, raw 16384
          // with panelHeight 1080 gives (16384*1080+16383)/32767 = 540. The int product stays in
          // range for panel sizes up to 65536.
          curY = (curY * panelHeight + 16383) / 32767;
          curX = (curX * panelWidth + 16383) / 32767;
          if (mGlobalVar.getCurLanguageIndex() == 1)
            retStr = retStr + String.format("Coordinate(%d,%d)Press", curX, curY);
          else
            retStr = retStr + String.format("坐标(%d,%d)按下", curX, curY);

        } else if ((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 2] & 0x80) == 0x80) {
          curY = (((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i] & 0xFF) & 0x7F) * 256) +
              (g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 1] & 0xFF);
          curX = (((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 2] & 0xFF) & 0x7F) * 256)
              + (g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 3] & 0xFF);
          curY = (curY * panelHeight + 16383) / 32767;
          curX = (curX * panelWidth + 16383) / 32767;

          if (mGlobalVar.getCurLanguageIndex() == 1)
            retStr = retStr + String.format("swipe to coordinate(%d,%d)", curX, curY);
          else
            retStr = retStr + String.format("滑至坐标(%d,%d)", curX, curY);
        } else {
          curY = (((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i] & 0xFF) & 0x7F) * 256) +
              (g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 1] & 0xFF);
          curX = (((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 2] & 0xFF) & 0x7F) * 256)
              + (g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 3] & 0xFF);
          curY = (curY * panelHeight + 16383) / 32767;
          curX = (curX * panelWidth + 16383) / 32767;
          if (mGlobalVar.getCurLanguageIndex() == 1)
            retStr = retStr + String.format("coordinate(%d,%d)Release", curX, curY);
          else
            retStr = retStr + String.format("坐标(%d,%d)松开", curX, curY);

        }

        // A delay byte of 0xFF ends the list, so the last event has no separator text.
        if (g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 4] == (byte) 0xFF) {
          break;
        }

        if (g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 4] == (byte) 0x00) {
          retStr = retStr + getResources().getString(R.string.string_pop_button_setting_advance_event_same_time);
        } else {
          // The delay byte counts 10 ms steps, so 25 is shown as "250ms, ".
          retStr = retStr + getResources().getString(R.string.string_pop_button_setting_advance_event_wait) +
              String.valueOf((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 4] & 0xFF) * 10) + "ms, ";
        }

        i += 5;
      }

      retStr = retStr + "。";
    }

    return retStr;

  }

  /**
   * Only type 19 reads the play mode from the first event byte: bit 7 means up, then bit 6 means
   * loop. Every other type defaults to down.
   */
  void showAdvSetMacroQuick() {
    if (mGlobalVar.getIsSupportNewMacro_GP()) {
      rg_btn_advance_setting_macro_toggle .setVisibility(View.VISIBLE);
    } else {
      rg_btn_advance_setting_macro_toggle .setVisibility(View.GONE);
    }
    if ((g_u8TempAttrTable[0] & 0x3F) == 19) {
      if ((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF)] & 0x80) == 0x80) {
        rb_btn_advance_setting_macro_up.setChecked(true);
      } else if ((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF)] & 0x40) == 0x40) {
        rb_btn_advance_setting_macro_loop.setChecked(true);
      } else {
        rb_btn_advance_setting_macro_down.setChecked(true);
      }
    } else {
      rb_btn_advance_setting_macro_down.setChecked(true);
    }
    tv_advance_setting_macro_btn_desc.setText(parseAutoEvent());
  }

  void showAdvSetVirtual(){
    if (mGlobalVar.getIsSupportNewMacro_GP()){
      rg_advance_setting_macro_virtual.setVisibility(View.VISIBLE);
    } else {
      rg_advance_setting_macro_virtual.setVisibility(View.GONE);
    }
    // Same play-mode bits as showAdvSetMacroQuick, but applied to type 22.
    if ((g_u8TempAttrTable[0] & 0x3F) == 22) {
      if ((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF)] & 0x80) == 0x80) {
        rb_advance_setting_macro_virtual_up.setChecked(true);
      } else if ((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF)] & 0x40) == 0x40) {
        rb_advance_setting_macro_virtual_loop.setChecked(true);
      } else {
        rb_advance_setting_macro_virtual_down.setChecked(true);
      }
    } else {
      rb_advance_setting_macro_virtual_down.setChecked(true);
    }
    tv_layout_advance_setting_macro_virtual_desc.setText(parseVirtualEvent());
    btn_advance_setting_macro_virtual_set.setVisibility(View.VISIBLE);
  }

  /**
   * distance stays 100 unless the button is type 5 and a movement of at least 5 pixels is found. k
   * scales the seek bar value.
   */
  void showAdvSetSwipe() {
    int distance = 100;
    float k = 1.0f;
    if ((g_u8TempAttrTable[0] & 0x3F) == 5) {

      // pttbl_temp holds two raw values per button. The X-named values are scaled by panelHeight
      // and the Y-named values by panelWidth, so y_distance compares the panelHeight-scaled pair.
      long orgX = (pttbl_temp[g_u8ButtonID*2]*panelHeight + 0x3FFF) / 0x7FFF;
      long orgY = (pttbl_temp[g_u8ButtonID*2+1]*panelWidth  + 0x3FFF) / 0x7FFF;

      // The swipe end point is read from bytes 1-4 of the event list, high byte first.
      long dstX = ((((long)(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + 1]&0xFF)<<8)
          + (int)(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + 2]&0xFF))*panelHeight + 0x3FFF) / 0x7FFF;
      long dstY = ((((long)(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + 3]&0xFF)<<8)
          + (int)(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + 4]&0xFF))*panelWidth  + 0x3FFF) / 0x7FFF;

      Log.d("SOEBSS", String.format("sta x=%d,y=%d, end x=%d,y=%d", orgY, orgX, dstY, dstX));
      long y_distance = dstX - orgX;
      // A gap of under 5 pixels on either axis counts as no movement on that axis.
      if (Math.abs(y_distance) >= 5)//滑动总体垂直
      {
        // Diagonal swipes keep k = 1.414, so a vertical gap of 100 gives progress 141.
        k = 1.414f;
        if (dstX > orgX)//向下滑动
        {
          if (Math.abs(dstY - orgY) < 5)//向下单方向滑
          {
            rb_advance_setting_swipe_down.setChecked(true);
            k = 1;
          }
          else if (dstY > orgY) {
            rb_advance_setting_swipe_rd.setChecked(true);//向右下滑动
          }
          else if (dstY < orgY) {
            rb_advance_setting_swipe_ld.setChecked(true);//向左下滑动
          }
          else{
            k = 1;
          }

          distance = (int)y_distance;
        }
        else//向上滑动
        {
          if (Math.abs(dstY - orgY) < 5)//向上单方向滑
          {
            rb_advance_setting_swipe_up.setChecked(true);
            k = 1;
          }
          else if (dstY > orgY) {
            rb_advance_setting_swipe_ru.setChecked(true);//向右上滑动
          }
          else if (dstY < orgY) {
            rb_advance_setting_swipe_lu.setChecked(true);//向左上滑动
          }
          else{
            k = 1;
          }
          distance = (int)(orgX - dstX);
        }
      } else {
        if (dstY > orgY) {
          rb_advance_setting_swipe_right.setChecked(true);//向右滑动
          distance = (int)(dstY - orgY);
        } else if (dstY < orgY) {
          rb_advance_setting_swipe_left.setChecked(true);//向左滑动
          distance = (int)(orgY - dstY);
        }
      }
    }
     Log.d("SOEBSS", String.format("distance=%d", (int)(distance * k)));
    sb_advance_setting_swipe_sub.setProgress((int)(distance * k));
  }

  void btnSelectShow() {
    layout_btn_setting_advance.setVisibility(View.VISIBLE);
    layout_btn_setting_adv_func_btn_action.setVisibility(View.GONE);
  }
}
