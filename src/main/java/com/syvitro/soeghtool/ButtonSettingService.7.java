package com.syvitro.soeghtool;
import android.app.Service;

public class ButtonSettingService extends Service {
	
	GlobalVar         mGlobalVar;
	byte []g_u8TempAutoEventTbl;
	byte   g_u8ActionTblLen;
	byte []g_u8tAutoEventTbl;
	/**
	 * Byte 0's low six bits pick the table layout (3 or 19), byte 1 is the start offset into
	 * g_u8tAutoEventTbl, and byte 2 is the upper bound for count.
	 */
	byte []g_u8TempAttrTable;
	
	// Event byte: bit7 = press, bit6 = swipe, otherwise release;
	// bit5 = combined with a shoulder button, bit4 selects R1 over L1.
    String parseAutoEvent(){
    	// Returns "" when the layout is neither 3 nor 19, or when the byte at the start offset is
    	// 0xFF.
    	String item = "";
    	
		// Offsets are masked with 0xFF so a stored byte of 200 indexes 200 rather than -56.
		if((g_u8TempAttrTable[0] & 0x3F) == 3){
			// Check if no event setting, return ""
			if(g_u8tAutoEventTbl[g_u8TempAttrTable[1] & 0xFF] == -1)
				return "";
			// Start to parse events
			item = getResources().getString(R.string.string_pop_button_setting_advance_macro);
			int count = 0;
			// Entries are pairs of event byte then delay byte, so each pass also reads count + 1.
			// That index must exist in the table even on the last pass the bound allows.
			while(count < (g_u8TempAttrTable[2] & 0xFF)){
				if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<7)) == 0x80){
					if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<5)) == (1<<5)){									
						if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<4)) == (1<<4))
							item += "(R1" + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x0F] + getResources().getString(R.string.string_pop_button_setting_advance_event_down);
						else
							item += "(L1" + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x0F] + getResources().getString(R.string.string_pop_button_setting_advance_event_down);
					}else
						item += Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x3F] + getResources().getString(R.string.string_pop_button_setting_advance_event_down_1);
				}else
				if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<6)) == 0x40){
					if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<5)) == (1<<5)){									
						if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<4)) == (1<<4))
							item += getResources().getString(R.string.string_pop_button_setting_advance_event_swipe) + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x0F] + ")";
						else
							item += getResources().getString(R.string.string_pop_button_setting_advance_event_swipe) + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x0F] + ")";									
					}else
						item += getResources().getString(R.string.string_pop_button_setting_advance_event_swipe) + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x3F];
				}else{
					if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<5)) == (1<<5)){
						if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<4)) == (1<<4))
							item += "(R1" + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x0F] + getResources().getString(R.string.string_pop_button_setting_advance_event_up);
						else
							item += "(L1" + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x0F] + getResources().getString(R.string.string_pop_button_setting_advance_event_up);
					}else
						item += Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x3F] + getResources().getString(R.string.string_pop_button_setting_advance_event_up_1);									
				}

				// Java bytes are signed, so the markers are compared as (byte)0xFF and (byte)0x00.
				// 0xFF ends the list, 0x00 means the next event fires at the same time, and any
				// other value is a wait in 10 ms steps: 25 gives "250ms, ".
				if(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count + 1] == (byte)0xFF)
					break;
				else
				if(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count + 1] == (byte)0x00)
					item += getResources().getString(R.string.string_pop_button_setting_advance_event_same_time);
				else
					item += getResources().getString(R.string.string_pop_button_setting_advance_event_wait) + String.valueOf((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count + 1] & 0xFF) * 10) + "ms, ";
				// Moves to the next event/delay pair. With an even bound, the last pair starts at
				// bound - 2.
				count += 2;
			}
			// Appended only after at least one event has been parsed. The empty case has already
			// returned "".
			item += "。";
		}else
		if((g_u8TempAttrTable[0] & 0x3F) == 19){
			// Check if no event setting, return ""
			if(g_u8tAutoEventTbl[g_u8TempAttrTable[1] & 0xFF] == (byte)0xFF)
				return "";
			// Start to parse events
			item = getResources().getString(R.string.string_pop_button_setting_advance_macro);
			// Layout 19 starts two bytes past the offset, skipping a header pair. The empty check
			// above still looks at the first header byte, not the first event.
			int count = 2;
			
			while(count < (g_u8TempAttrTable[2] & 0xFF)){
				if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<7)) == 0x80){
					if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<5)) == (1<<5)){									
						if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<4)) == (1<<4))
							item += "(R1" + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x0F] + getResources().getString(R.string.string_pop_button_setting_advance_event_down);
						else
							item += "(L1" + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x0F] + getResources().getString(R.string.string_pop_button_setting_advance_event_down);
					}else
						item += Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x3F] + getResources().getString(R.string.string_pop_button_setting_advance_event_down_1);
				}else
				if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<6)) == 0x40){
					if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<5)) == (1<<5)){									
						if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<4)) == (1<<4))
							item += getResources().getString(R.string.string_pop_button_setting_advance_event_swipe) + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x0F] + ")";
						else
							item += getResources().getString(R.string.string_pop_button_setting_advance_event_swipe) + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x0F] + ")";									
					}else
						item += getResources().getString(R.string.string_pop_button_setting_advance_event_swipe) + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x3F];
				}else{
					if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<5)) == (1<<5)){
						if((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & (1<<4)) == (1<<4))
							item += "(R1" + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x0F] + getResources().getString(R.string.string_pop_button_setting_advance_event_up);
						else
							item += "(L1" + Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x0F] + getResources().getString(R.string.string_pop_button_setting_advance_event_up);
					}else
						item += Transfer_Con.tButtonName[g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count] & 0x3F] + getResources().getString(R.string.string_pop_button_setting_advance_event_up_1);									
				}
				
				if(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count + 1] == (byte)0xFF)
					break;
				else
				if(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count + 1] == (byte)0x00)
					item += getResources().getString(R.string.string_pop_button_setting_advance_event_same_time);
				else
					item += getResources().getString(R.string.string_pop_button_setting_advance_event_wait) + String.valueOf((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + count + 1] & 0xFF) * 10) + "ms, ";
				count += 2;
			}
			item += "。";
		}
		return item;
    }
    
	/**
	 * Builds the same description from the unsaved table g_u8TempAutoEventTbl, bounded by
	 * g_u8ActionTblLen. Unlike parseAutoEvent, it always starts with the macro prefix, even with
	 * no events. It does not append "。".
	 */
	String parseTempAutoEvent(){
    	String item = "";
		item = getResources().getString(R.string.string_pop_button_setting_advance_macro);
		int count = 0;
		// The new macro format begins with a two-byte header, as in layout 19, so parsing starts
		// at index 2.
		if(mGlobalVar.getIsSupportNewMacro_GP() == true)
			count = 2;
		else
			count = 0;
		// The length is read unsigned, so values of 128 to 255 still bound the loop. Each pass
		// also reads count + 1, which must be inside g_u8TempAutoEventTbl.
		while(count < (g_u8ActionTblLen & 0xFF)){
			if((g_u8TempAutoEventTbl[count] & (1<<7)) == 0x80){
				if((g_u8TempAutoEventTbl[count] & (1<<5)) == (1<<5)){									
					if((g_u8TempAutoEventTbl[count] & (1<<4)) == (1<<4))
						item += "(R1+" + Transfer_Con.tButtonName[g_u8TempAutoEventTbl[count] & 0x0F] + getResources().getString(R.string.string_pop_button_setting_advance_event_down);
					else
						item += "(L1+" + Transfer_Con.tButtonName[g_u8TempAutoEventTbl[count] & 0x0F] + getResources().getString(R.string.string_pop_button_setting_advance_event_down);
				}else
					item += Transfer_Con.tButtonName[g_u8TempAutoEventTbl[count] & 0x3F] + getResources().getString(R.string.string_pop_button_setting_advance_event_down_1);
			}else
			if((g_u8TempAutoEventTbl[count] & (1<<6)) == 0x40){
				if((g_u8TempAutoEventTbl[count] & (1<<5)) == (1<<5)){									
					if((g_u8TempAutoEventTbl[count] & (1<<4)) == (1<<4))
						item += getResources().getString(R.string.string_pop_button_setting_advance_event_swipe) + "(R1+" + Transfer_Con.tButtonName[g_u8TempAutoEventTbl[count] & 0x0F] + ")";
					else
						item += getResources().getString(R.string.string_pop_button_setting_advance_event_swipe) + "(L1+" + Transfer_Con.tButtonName[g_u8TempAutoEventTbl[count] & 0x0F] + ")";									
				}else
					item += getResources().getString(R.string.string_pop_button_setting_advance_event_swipe) + Transfer_Con.tButtonName[g_u8TempAutoEventTbl[count] & 0x3F];
			}else{
				if((g_u8TempAutoEventTbl[count] & (1<<5)) == (1<<5)){
					if((g_u8TempAutoEventTbl[count] & (1<<4)) == (1<<4))
						item += "(R1+" + Transfer_Con.tButtonName[g_u8TempAutoEventTbl[count] & 0x0F] + getResources().getString(R.string.string_pop_button_setting_advance_event_up);
					else
						item += "(L1+" + Transfer_Con.tButtonName[g_u8TempAutoEventTbl[count] & 0x0F] + getResources().getString(R.string.string_pop_button_setting_advance_event_up);
				}else
					item += Transfer_Con.tButtonName[g_u8TempAutoEventTbl[count] & 0x3F] + getResources().getString(R.string.string_pop_button_setting_advance_event_up_1);									
			}

			// A delay byte of (byte)0xFF ends the list before the length is reached.
			if(g_u8TempAutoEventTbl[count + 1] == (byte)0xFF)
				break;
			else
			if(g_u8TempAutoEventTbl[count + 1] == (byte)0x00)
				item += getResources().getString(R.string.string_pop_button_setting_advance_event_same_time);
			else
				item += getResources().getString(R.string.string_pop_button_setting_advance_event_wait) + String.valueOf((g_u8TempAutoEventTbl[count + 1] & 0xFF) * 10) + "ms, ";
			count += 2;
		}
		return item;
    }

}
