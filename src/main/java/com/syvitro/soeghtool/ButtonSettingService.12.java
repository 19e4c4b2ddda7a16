package com.syvitro.soeghtool;

import android.app.Service;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

/**
 * Builds per-button action settings in temporary attribute and auto-event tables. Each attribute
 * row is {action byte, offset into auto-event table, length}; the low 6 bits of byte 0 are the
 * action code.
 */
public class ButtonSettingService extends Service {
	GlobalVar mGlobalVar;

	int panelWidth;
	int panelHeight;
	
	private int pttbl_temp[] ;
	
	byte[] g_u8TempAutoEventTbl;
	byte[] g_u8TempAttrTable;
	
	byte g_u8ActionTblLen;		//一個按鈕的 action table 長度大小
	
	int g_u8ButtonID;

	byte[][] g_u8tAttrTable;
	byte[] g_u8tAutoEventTbl;
	byte g_u8AutoEventTblUsed;		//所有的 macro 加起來的長度
	
	boolean bIsSaveAutoEventTbl;
	boolean bIsSaveAttrTable;	
	
	//advance selection
	RadioButton rb_advance_setting_normal;
	RadioButton rb_advance_setting_macro_virtual;
	RadioButton rb_advance_setting_moba_cancel;
	RadioButton rb_advance_setting_moba_link;
	RadioButton rb_advance_setting_moba_range;
	RadioButton rb_advance_setting_fps_pull;
	RadioButton rb_advance_setting_swipe_up;
	RadioButton rb_advance_setting_swipe_down;
	RadioButton rb_advance_setting_swipe_left;
	RadioButton rb_advance_setting_swipe_right;
	RadioButton rb_advance_setting_swipe_lu;
	RadioButton rb_advance_setting_swipe_ld;
	RadioButton rb_advance_setting_swipe_ru;
	RadioButton rb_advance_setting_swipe_rd;
	
	CheckBox ckb_adv_set_moba_dir_left;
	CheckBox ckb_adv_set_moba_dir_right;
	CheckBox ckb_adv_set_moba_dir_flip;
	
	//advance nor 
	RadioButton rb_advance_setting_nor_single;
	RadioButton rb_advance_setting_nor_combo;
	RadioButton   rb_adv_set_nor_combo_off;
	RadioButton   rb_advance_setting_nor_continue;
	SeekBar   sb_advance_setting_continue_inv;
	
	//advance moba
	SeekBar  sb_advance_setting_moba_range;
	SeekBar  sb_advance_setting_moba_range_delta;
		
	//advance fps
	SeekBar sb_advance_setting_fps_start;
	SeekBar sb_advance_setting_fps_inv;
	SeekBar sb_advance_setting_fps_delta;	
	
	//advance swipe
	SeekBar sb_advance_setting_swipe_sub;
	
	//macro options for a virtual key
	RadioButton rb_advance_setting_macro_virtual_up;
	RadioButton rb_advance_setting_macro_virtual_loop;

	//macro options for a button
	RadioButton rb_btn_advance_setting_macro_up;
	RadioButton rb_btn_advance_setting_macro_loop;


	
	/**
	 * Packs every button's auto-event entry to the front of the table in button order and rewrites
	 * each row's offset. A separate 250-byte buffer is used because a later button's data may sit
	 * at a lower offset and would be overwritten in place. The packed total must fit 250 bytes,
	 * and offsets are stored in one byte.
	 */
	void reassignedAEVTbl()
	{	
		int i;
		int sum = 0;
		byte[] newTmpTable = new byte[250];
		Log.d("SOEBSS", "reassignedAEVTbl" );
		for( i=0; i< mGlobalVar.getDeviceMaxButton(); i++ ){
			if( (g_u8tAttrTable[i][0] & 0x3f) != 0 ){				//第0個 byte 有 action 就 copy
				Log.d("SOEBSS", "move" );
				// Offset and length are read as unsigned bytes.
				System.arraycopy(g_u8tAutoEventTbl, (int)(g_u8tAttrTable[i][1] & 0xff), newTmpTable, (int)(sum & 0xff), (int)(g_u8tAttrTable[i][2] & 0xff));
				g_u8tAttrTable[i][1]= (byte)sum;
				sum += g_u8tAttrTable[i][2];
			}
		}
		
		System.arraycopy(newTmpTable, 0, g_u8tAutoEventTbl, 0, (int)(sum & 0xff));
		g_u8AutoEventTblUsed = (byte)sum;
	}

	void advanceSettingNormalApply()
	{
		if( rb_advance_setting_normal.isChecked() ){
			if( rb_advance_setting_nor_single.isChecked() ){
				g_u8TempAttrTable[0] = 0x00;
				g_u8TempAttrTable[1] = 0x00;
				g_u8TempAttrTable[2] = 0x00;
				bIsSaveAttrTable = true;
			}
			else if( rb_advance_setting_nor_combo.isChecked() ){
				if( rb_adv_set_nor_combo_off.isChecked() ){
					// Turning combo off keeps the action code and clears only the two high flag
					// bits.
					g_u8TempAttrTable[0] &= 0x3f;
				}else{
					g_u8TempAttrTable[0] = (byte)0xc0;
				}

				g_u8TempAttrTable[1] = 0x00;
				g_u8TempAttrTable[2] = 0x00;
				bIsSaveAttrTable = true;
			}
			else if( rb_advance_setting_nor_continue.isChecked() ){
				int inv =  sb_advance_setting_continue_inv.getProgress();
				if( inv > 2000 ) inv =2000;
				
				g_u8TempAttrTable[0] = (byte)0x88;
				g_u8TempAttrTable[1] = 0x00;
				g_u8TempAttrTable[2] = 0x02;
				
				// Clamped to 2000 so that /10 fits one unsigned byte: for example, 1500 gives 150.
				// The entry ends with a 0xff terminator, counted in the length of 2.
				g_u8TempAutoEventTbl[0] = (byte)(inv/10);
				g_u8TempAutoEventTbl[1] = (byte)0xff;
				g_u8ActionTblLen = 2;
				
				bIsSaveAttrTable = true;
				bIsSaveAutoEventTbl = true;

			}
		}

				
	}
	
	
	void advanceSettingFpsApply()
	{		
		if( rb_advance_setting_fps_pull.isChecked() ){
			int startT = sb_advance_setting_fps_start.getProgress();		//0 - 120		
			if( startT > 120 ) startT = 120;
			g_u8TempAutoEventTbl[0] = (byte)startT;
			
			int recoverT = sb_advance_setting_fps_inv.getProgress();    	//0 - 120
			if( recoverT > 120 ) recoverT = 120;
			g_u8TempAutoEventTbl[1] = (byte)recoverT;

			
			int delta = sb_advance_setting_fps_delta.getProgress();
			if( delta > 100 ) delta = 100;

			//scale to 0x7fff
			delta = ((delta *0x7fff) + panelHeight/2)/ panelHeight;
			
			
			g_u8TempAutoEventTbl[2] = (byte)(delta & 0xff);
			g_u8TempAutoEventTbl[3] = 0x00;
			g_u8TempAutoEventTbl[4] += (byte)(delta/256);
			g_u8TempAutoEventTbl[5] = (byte)0xff;
						
			//update attr table
			g_u8TempAttrTable[0] = (byte)0x82;
			g_u8TempAttrTable[1] = 0x00;
			g_u8TempAttrTable[2] = 0x06;

			
			g_u8ActionTblLen = 0x06;
			
						
			bIsSaveAutoEventTbl = true;
			bIsSaveAttrTable = true;

		}
	}
	
	void advanceSettingMobaApply()
	{
		if( rb_advance_setting_moba_link.isChecked() ){

			if( ckb_adv_set_moba_dir_left.isChecked() ) g_u8TempAutoEventTbl[0] = (byte)0x80;
			// Left sets 0x80 and right ORs in 0x40, so both checked gives 0xC0.
			if( ckb_adv_set_moba_dir_right.isChecked() ) g_u8TempAutoEventTbl[0] |= (byte)0x40;
			
			if( mGlobalVar.getIsSupportMenuKey() == true ){
				// The flip bit 0x08 is touched only when the menu key is supported.
				if( ckb_adv_set_moba_dir_flip.isChecked() ) g_u8TempAutoEventTbl[0] |= 0x08;
				else g_u8TempAutoEventTbl[0] &= 0xf7;
			}
			g_u8TempAutoEventTbl[1] = (byte)0xff;
			
			g_u8TempAttrTable[0] = (byte)0x81;
			g_u8TempAttrTable[1] = 0x00;
			g_u8TempAttrTable[2] = 0x02;
			
			g_u8ActionTblLen = 2;
			
			bIsSaveAutoEventTbl = true;
			bIsSaveAttrTable = true;
		}
		else if( rb_advance_setting_moba_cancel.isChecked() ){
			
			g_u8TempAttrTable[0] = (byte)0x84;
			bIsSaveAttrTable = true;
		}
		else if( rb_advance_setting_moba_range.isChecked() ){
			int range = sb_advance_setting_moba_range.getProgress();
			int delta = sb_advance_setting_moba_range_delta.getProgress();

			
			// Range and delta are stored low byte first; swipe coordinates below are stored high
			// byte first.
			g_u8TempAutoEventTbl[0] = (byte)(range&0x00ff);
			g_u8TempAutoEventTbl[1] = (byte)((range&0xff00)>>8);
			
			g_u8TempAutoEventTbl[2] = (byte)( delta & 0x00ff);
			g_u8TempAutoEventTbl[3] = (byte)((delta & 0xff00)>>8);

			g_u8TempAutoEventTbl[4] = (byte)0xff;
			
			g_u8ActionTblLen = 5;
			
			g_u8TempAttrTable[0] = (byte)0x89;
			g_u8TempAttrTable[1] = 0x00;
			g_u8TempAttrTable[2] = 0x05;
			
			bIsSaveAutoEventTbl = true;
			bIsSaveAttrTable = true;
		}
	}
	
	void advanceSettingSwipeApply()
	{
		long x,y;

		//抓 point 並轉換到 panel 的大小
		y = (pttbl_temp[g_u8ButtonID * 2] * panelHeight)/0x7fff;    
		x = (pttbl_temp[g_u8ButtonID * 2 + 1] * panelWidth)/0x7fff;
		
		long subx = sb_advance_setting_swipe_sub.getProgress();
		// The swipe distance is at least 100 pixels.
		if( subx < 100 ) subx =100;
		
		if( rb_advance_setting_swipe_up.isChecked() ){
			y -= subx;
			if( y < 0 ) y = 0;
		}else if( rb_advance_setting_swipe_down.isChecked() ){
			y += subx;
			if( y > panelHeight) y = panelHeight;
		}
		else if( rb_advance_setting_swipe_left.isChecked() ){
			if( x>=subx ) x-= subx;
			else x = 0;
		}
		else if( rb_advance_setting_swipe_right.isChecked() ){
			x += subx;
			if( x > panelWidth) x = panelWidth;
		}
		else if( rb_advance_setting_swipe_lu.isChecked() ){
			//diagonal step per axis
			float diag = (float) subx/1.414f;
			x = (long) (x - diag);
			if( x < 0 )x = 0;
			y = (long) (y - diag);
			if( y < 0 )y = 0;
		}
		else if( rb_advance_setting_swipe_ld.isChecked() ){
			float diag = (float) subx/1.414f;
			x = (long) (x - diag);
			if( x < 0 )x = 0;
			y = (long) (y + diag);
			if( y > panelHeight )y = panelHeight;
		}
		else if( rb_advance_setting_swipe_ru.isChecked() ){
			float diag = (float) subx/1.414f;
			x = (long) (x + diag);
			if( x > panelWidth )x = panelWidth;
			y = (long) (y - diag);
			if( y < 0 )y = 0;
		}
		else if( rb_advance_setting_swipe_rd.isChecked() ){
			float diag = (float) subx/1.414f;
			x = (long) (x + diag);
			if( x > panelWidth )x = panelWidth;
			y = (long) (y + diag);
			if( y > panelHeight )y = panelHeight;
		}
		
		if( subx <= 100 ){
			g_u8TempAutoEventTbl[0] = (byte)5;
		}else{
			// Example: 300 gives 15; the 100 minimum gives 5.
			g_u8TempAutoEventTbl[0] = (byte)(subx/20);
		}
		
    	// Back to 0..0x7fff with rounding: y=540 on 1080 gives 16384, stored as 0x40, 0x00.
    	y = (long) (y * 0x7fff + panelHeight/2) / panelHeight;
		x = (long) (x * 0x7fff + panelWidth/2) / panelWidth;

		g_u8TempAutoEventTbl[1] = (byte)((y&0xff00)>>8);
		g_u8TempAutoEventTbl[2] = (byte)(y&0xff);
		g_u8TempAutoEventTbl[3] = (byte)((x&0xff00)>>8);
		g_u8TempAutoEventTbl[4] = (byte)(x&0xff);
		g_u8TempAutoEventTbl[5] = (byte)0xff;						
				
		g_u8TempAttrTable[0] = (byte)0x85;
		g_u8TempAttrTable[1] = 0x00;
		g_u8TempAttrTable[2] = 0x06;
		g_u8ActionTblLen = 6;
		
		bIsSaveAutoEventTbl = true;
		bIsSaveAttrTable = true;
	}
		
	void advanceSettingMacroApply()
	{
		// Stays 0 unless new-macro firmware is present: 0x80 is up, 0x40 is loop.
		int temp_macro_setting = 0;
		
		//virtual , up , loop
		if( mGlobalVar.getIsSupportNewMacro_GP() == true ){
			if( rb_advance_setting_macro_virtual.isChecked() ){
				if( rb_advance_setting_macro_virtual_up.isChecked() ){
					temp_macro_setting = 0x80;
				}
				else if( rb_advance_setting_macro_virtual_loop.isChecked() ){
					temp_macro_setting = 0x40;
				}
			}
			else{
				if( rb_btn_advance_setting_macro_up.isChecked() ){
					temp_macro_setting = 0x80;
				}
				else if( rb_btn_advance_setting_macro_loop.isChecked() ){
					temp_macro_setting = 0x40;
				}
			}
		}
		
		
		Log.d("SOEBSS", String.format("--------------1----=%x",temp_macro_setting) );
	
		//代表 是舊的 MCU
		if( mGlobalVar.getIsSupportNewMacro_GP() == false ){
			
			if( g_u8ActionTblLen == 0x00 )
				return;
		}else{
			if( g_u8ActionTblLen == 0x00 ){
				// No table was built this time, so the stored entry is reused. Codes 0x03 and 0x06
				// are the layout written by the old-MCU branch below, so the data is shifted by
				// two bytes to make room for the header and the length grows by 2.
				if( ( (g_u8tAttrTable[g_u8ButtonID][0] & 0x3f) == 0x03) || ((g_u8tAttrTable[g_u8ButtonID][0] & 0x3f) == 0x06)  ){
					System.arraycopy(g_u8tAutoEventTbl, (int)(g_u8tAttrTable[g_u8ButtonID][1] & 0xff), g_u8TempAutoEventTbl, 2, (int)(g_u8tAttrTable[g_u8ButtonID][2] & 0xff));
	
					g_u8TempAutoEventTbl[0] = (byte)temp_macro_setting;					
					g_u8ActionTblLen = (byte)((g_u8tAttrTable[g_u8ButtonID][2]& 0xff) + 2);
					
				}else{
					// The stored entry already has the header, so it is copied only when the flag
					// byte changes. Otherwise the length stays 0.
					if( temp_macro_setting != (g_u8tAutoEventTbl[(int)(g_u8tAttrTable[g_u8ButtonID][1] & 0xff)] & 0xff)){
						System.arraycopy(g_u8tAutoEventTbl, (int)(g_u8tAttrTable[g_u8ButtonID][1] & 0xff), g_u8TempAutoEventTbl, 0, (int)(g_u8tAttrTable[g_u8ButtonID][2] & 0xff));
	
						g_u8TempAutoEventTbl[0] = (byte)temp_macro_setting;					
						g_u8ActionTblLen = (byte)(g_u8tAttrTable[g_u8ButtonID][2]& 0xff);
					}
				}
			}
			else{
				g_u8TempAutoEventTbl[0] = (byte) temp_macro_setting;
			}
		}

		// Bit 0x80 is set on every macro action code: new firmware uses 0x16 for virtual and 0x13
		// for button, old firmware uses 0x06 and 0x03.
		if( mGlobalVar.getIsSupportNewMacro_GP() == true ){
			if( rb_advance_setting_macro_virtual.isChecked() ){
				g_u8TempAttrTable[2] = g_u8ActionTblLen; 
				g_u8TempAttrTable[0] = (byte)(0x80 + 0x16);
			}
			else{
				g_u8TempAttrTable[2] = g_u8ActionTblLen; 
				g_u8TempAttrTable[0] = (byte)(0x80 + 0x13);
			}
		}
		else{			
			if( rb_advance_setting_macro_virtual.isChecked() ){
				g_u8TempAttrTable[2] = g_u8ActionTblLen; 
				g_u8TempAttrTable[0] = (byte)(0x80 + 0x06);
			}
			else{
				g_u8TempAttrTable[2] = g_u8ActionTblLen; 
				g_u8TempAttrTable[0] = (byte)(0x80 + 0x3);
			}
		}
		
		bIsSaveAutoEventTbl = true;
		bIsSaveAttrTable = true;
	}
	
}
