package com.syvitro.soeghtool;
import android.app.Service;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ButtonSettingService extends Service {

	boolean g_bIsNewMacroEdit;

	ImageView iv_btn_adv_range_bg;

	LinearLayout layout_advance_setting_fps;
	LinearLayout layout_advance_setting_macro;
	LinearLayout layout_advance_setting_moba;
	LinearLayout layout_advance_setting_normal;
	LinearLayout layout_advance_setting_quick_import;
	LinearLayout layout_advance_setting_swipe;
	LinearLayout layout_advance_setting_fps_pull;
	LinearLayout layout_advance_setting_moba_dir;
	LinearLayout layout_advance_setting_moba_range;
	LinearLayout layout_advance_setting_normal_single;
	LinearLayout layout_advance_setting_nor_combo;
	LinearLayout layout_advance_setting_normal_continue;
	LinearLayout layout_advance_setting_moba_cancel;
	LinearLayout layout_advance_setting_macro_btn;
	LinearLayout layout_advance_setting_macro_virtual;
	LinearLayout layout_advance_setting_swipe_sub;
	ArrayList<Map<String, Object>> listData;

	RadioButton rb_advance_setting_fps;
	RadioButton rb_advance_setting_macro;
	RadioButton rb_advance_setting_moba;
	RadioButton rb_advance_setting_normal;
	RadioButton rb_advance_setting_swipe;

	GlobalVar mGlobalVar;
	int panelHeight;
	int panelWidth;

	byte[] g_u8TempAttrTable;
	byte[] g_u8TempAutoEventTbl;
	byte[][] g_u8tAttrTable;
	byte[] g_u8tAutoEventTbl;
	int g_u8ButtonID;

	byte g_u8AutoEventTblUsed;
	byte g_u8ActionTblLen;

	/**
	 * The apply step for each checked radio button runs first, because the temp tables are read
	 * only after these calls.
	 */
	void advanceSettingConfirm() {
		if (rb_advance_setting_normal.isChecked())
			advanceSettingNormalApply();
		if (rb_advance_setting_fps.isChecked())
			advanceSettingFpsApply();
		if (rb_advance_setting_moba.isChecked())
			advanceSettingMobaApply();
		if (rb_advance_setting_swipe.isChecked())
			advanceSettingSwipeApply();
		if (rb_advance_setting_macro.isChecked())
			advanceSettingMacroApply();
		// A nonzero low 6 bits in byte 0 means this button already owns a slot in the shared event
		// table. Byte 1 is that slot's offset and byte 2 is its length in bytes.
		if ((g_u8tAttrTable[g_u8ButtonID][0] & 0x3f) != 0) {
			// The new sequence fits in the old slot, so it overwrites in place at the same offset
			// and only the length changes. For example, an old length of 20 and a new length of 15
			// copies 15 bytes at the old offset.
			if ((g_u8tAttrTable[g_u8ButtonID][2] & 0xff) >= (g_u8ActionTblLen & 0xff)) {
				g_u8tAttrTable[g_u8ButtonID][0] = g_u8TempAttrTable[0];
				g_u8tAttrTable[g_u8ButtonID][2] = g_u8ActionTblLen;
				System.arraycopy(g_u8TempAutoEventTbl, 0,
						g_u8tAutoEventTbl,
						g_u8tAttrTable[g_u8ButtonID][1] & 0xff,
						g_u8ActionTblLen & 0xff);
			} else {
				// The type is cleared before the table is reassigned. If the size check below
				// fails, the button is left cleared with nothing stored.
				g_u8tAttrTable[g_u8ButtonID][0] = 0;
				reassignedAEVTbl();
				// The shared event table holds at most 250 bytes in total. For example, 240 used
				// plus 15 new is 255, so the toast is shown and nothing is written.
				if ((g_u8ActionTblLen & 0xff) + (g_u8AutoEventTblUsed & 0xff) > 250)
					Toast.makeText(ButtonSettingService.this,
							getResources().getString(R.string.string_pop_button_setting_advance_total_event_buffer),
							Toast.LENGTH_SHORT).show();
				else {
					g_u8tAttrTable[g_u8ButtonID][0] = g_u8TempAttrTable[0];
					g_u8tAttrTable[g_u8ButtonID][1] = g_u8AutoEventTblUsed;
					g_u8tAttrTable[g_u8ButtonID][2] = g_u8ActionTblLen;
					System.arraycopy(g_u8TempAutoEventTbl, 0,
							g_u8tAutoEventTbl,
							g_u8AutoEventTblUsed & 0xff,
							g_u8ActionTblLen & 0xff);
					// The byte addition wraps past 127, so the value is always read back with &
					// 0xff. The 250 limit keeps the unsigned sum within 0..255.
					g_u8AutoEventTblUsed += g_u8ActionTblLen;
				}
			}
		}else{
			Log.d("SOEBSS","new");
			reassignedAEVTbl();
			if ((g_u8ActionTblLen & 0xff) + (g_u8AutoEventTblUsed & 0xff) > 250)
				Toast.makeText(ButtonSettingService.this,
						getResources().getString(R.string.string_pop_button_setting_advance_total_event_buffer),
						Toast.LENGTH_SHORT).show();
			else {
				g_u8tAttrTable[g_u8ButtonID][0] = g_u8TempAttrTable[0];
				g_u8tAttrTable[g_u8ButtonID][1] = g_u8AutoEventTblUsed;
				g_u8tAttrTable[g_u8ButtonID][2] = g_u8ActionTblLen;
				System.arraycopy(g_u8TempAutoEventTbl, 0,
						g_u8tAutoEventTbl,
						g_u8AutoEventTblUsed & 0xff,
						g_u8ActionTblLen & 0xff);
				g_u8AutoEventTblUsed += g_u8ActionTblLen;
			}

		}
	}

	/**
	 * Hides every second-level panel.
	 */
	void advanceSettingHideStep2() {
		layout_advance_setting_normal.setVisibility(View.GONE);
		layout_advance_setting_fps.setVisibility(View.GONE);
		layout_advance_setting_moba.setVisibility(View.GONE);
		layout_advance_setting_swipe.setVisibility(View.GONE);
		layout_advance_setting_macro.setVisibility(View.GONE);
		layout_advance_setting_quick_import.setVisibility(View.GONE);

		iv_btn_adv_range_bg.setVisibility(View.GONE);
	}

	/**
	 * Hides every third-level panel and also clears the pending action length.
	 */
	void advanceSettingHideStep3() {
		layout_advance_setting_fps_pull.setVisibility(View.GONE);
		layout_advance_setting_moba_dir.setVisibility(View.GONE);
		layout_advance_setting_moba_range.setVisibility(View.GONE);
		layout_advance_setting_normal_single.setVisibility(View.GONE);
		layout_advance_setting_nor_combo.setVisibility(View.GONE);
		layout_advance_setting_normal_continue.setVisibility(View.GONE);
		layout_advance_setting_moba_cancel.setVisibility(View.GONE);
		layout_advance_setting_macro_btn.setVisibility(View.GONE);
		layout_advance_setting_macro_virtual.setVisibility(View.GONE);
		layout_advance_setting_swipe_sub.setVisibility(View.GONE);
		// Hiding step 3 also resets the pending length to 0. A later confirm then stores an empty
		// sequence unless an apply step sets it again.
		g_u8ActionTblLen = 0x00;

		iv_btn_adv_range_bg.setVisibility(View.GONE);

	}

	ArrayList<Uri> UriList;

	public void getImageUriList() {

		// 把所有图片取出放入一个集合中
		Uri uri = Uri.parse("content://media/external/images/media");
		// The list is rebuilt on every call, in bucket-name order. Each entry is the media images
		// URI with the row's _ID appended.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

		cursor.moveToFirst();
		UriList = new ArrayList<Uri>();
		while (!cursor.isAfterLast()) { // 游标未到末尾时继续
			int Pic_Id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Images.Media._ID)); // 找到对应的id号
			Uri uri1 = Uri.withAppendedPath(uri, "" + Pic_Id); // 把uri和id号拼接
			UriList.add(uri1); // 把得到的uri存进一个集合中
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * ImageLoader is a process-wide singleton and must be initialised before use. The disk cache
	 * lives under "/Image" on external storage and the memory cache is 2 MB.
	 */
	public static void initImageLoader(Context context) {

		String cacheDirPath = Environment.getExternalStorageDirectory()
				.getPath() + "/Image";
		File cacheDir = new File(cacheDirPath);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(200, 200)
				.memoryCacheSize(2 * 1024 * 1024).threadPoolSize(3)
				.threadPriority(1000).diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheFileCount(50)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(20).build();

		ImageLoader.getInstance().init(config);
	}

	void parseEvToList() {
		listData = new ArrayList<Map<String, Object>>();
		Map<String, Object> item;
		int i;
		// Types 0x16 and 0x13 start decoding at byte 2, skipping the first two bytes, and
		// g_bIsNewMacroEdit records this.
		if (((g_u8TempAttrTable[0] & 0x3f) == 0x16) || ((g_u8TempAttrTable[0] & 0x3f) == 0x13)) {
			i = 2;
			g_bIsNewMacroEdit = true;
		}else{
			i = 0;
			g_bIsNewMacroEdit = false;
		}

		if ((g_u8TempAttrTable[0] & 0x3f) == 0x06 || (g_u8TempAttrTable[0] & 0x3f) == 0x16 ) {// MACRO
																// MODE
			// 5 bytes per event: x(2), y(2), delay
			for (; i < (g_u8ActionTblLen & 0xff); i += 5) {
				item = new HashMap<String, Object>();
				Log.d("SOEBSS","------4------x="+String.format("%x",g_u8TempAutoEventTbl[i])+",="+String.format("%x",g_u8TempAutoEventTbl[i+1]));
				if ((g_u8TempAutoEventTbl[i] & 0x80) == 0x80) {
					// 目前來說讀出來的座標值是32767*32767固定解析度下的座標值，所以在這裡需要重新計算
					int x=((g_u8TempAutoEventTbl[i] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+1] & 0xff );
					int y=((g_u8TempAutoEventTbl[i+2] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+3] & 0xff);//0 ~ 32767

					// This rescales with rounding, x by panelHeight and y by panelWidth. For
					// example, x=16384 with panelHeight=1080 gives (17694720+16383)/32767 = 540.
					x=((x*panelHeight)+16383)/32767;
					y=((y*panelWidth)+16383)/32767;

					item.put("id", 0);
					// x goes in the high 16 bits and y in the low 16 bits. For example, x=540 and
					// y=960 give 35390400.
					item.put("cr", (x << 16) + y);
					item.put("btn", 0xff);
					item.put("act", 0);
				} else if ((g_u8TempAutoEventTbl[i + 2] & 0x80) == 0x80) {
					// 目前來說讀出來的座標值是32767*32767固定解析度下的座標值，所以在這裡需要重新計算
					int x=((g_u8TempAutoEventTbl[i] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+1] & 0xff );
					int y=((g_u8TempAutoEventTbl[i+2] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+3] & 0xff);//0 ~ 32767

					x=((x*panelHeight)+16383)/32767;
					y=((y*panelWidth)+16383)/32767;

					item.put("id", 0);
					item.put("cr", (x << 16) + y);
					item.put("btn", 0xff);
					item.put("act", 2);
				} else {
					// 目前來說讀出來的座標值是32767*32767固定解析度下的座標值，所以在這裡需要重新計算
					int x=((g_u8TempAutoEventTbl[i] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+1] & 0xff );
					int y=((g_u8TempAutoEventTbl[i+2] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+3] & 0xff);//0 ~ 32767
					x=((x*panelHeight)+16383)/32767;
					y=((y*panelWidth)+16383)/32767;

					item.put("id", 0);
					item.put("cr", (x << 16) + y);
					item.put("btn", 0xff);
					item.put("act", 1);
				}
				// A delay byte of 0xff ends the sequence, and that last event is still added. A
				// delay of 0 means no wait. Any other value counts in 10 ms steps, so 25 becomes
				// 250 ms.
				if (g_u8TempAutoEventTbl[i + 4] == (byte) 0xff) {
					item.put("time", 0xff);
					listData.add(item);
					break;
				} else if (g_u8TempAutoEventTbl[i + 4] == 0)
					item.put("time", 0);
				else
					item.put("time", (g_u8TempAutoEventTbl[i + 4] & 0xff) * 10);
				listData.add(item);
			}
		} else if ((g_u8TempAttrTable[0] & 0x3f) == 0x03 || (g_u8TempAttrTable[0] & 0x3f) == 0x13) {// MACRO
																// MODE
			// 2 bytes per event: button/action, delay
			for (; i < (g_u8ActionTblLen & 0xff); i += 2) {
				item = new HashMap<String, Object>();
				if ((g_u8TempAutoEventTbl[i] & 0x80) == 0x80) {
					if ((g_u8TempAutoEventTbl[i] & 0x20) == 0x20) {
						if ((g_u8TempAutoEventTbl[i] & 0x10) == 0x10) {
							item.put("id", 0);
							item.put("cr", 0xffffffff);
							item.put("btn", g_u8TempAutoEventTbl[i] & 0x0f);
							item.put("act", 0);
						} else {
							item.put("id", 0);
							item.put("cr", 0xffffffff);
							item.put("btn", g_u8TempAutoEventTbl[i] & 0x0f);
							item.put("act", 0);
						}

					} else {
						item.put("id", 0);
						item.put("cr", 0xffffffff);
						item.put("btn", g_u8TempAutoEventTbl[i] & 0x3f);
						item.put("act", 0);
					}
				} else if ((g_u8TempAutoEventTbl[i] & 0x40) == 0x40) {
					if ((g_u8TempAutoEventTbl[i] & 0x20) == 0x20) {
						if ((g_u8TempAutoEventTbl[i] & 0x10) == 0x10) {
							item.put("id", 0);
							item.put("cr", 0xffffffff);
							item.put("btn", g_u8TempAutoEventTbl[i] & 0x0f);
							item.put("act", 2);
						} else {
							item.put("id", 0);
							item.put("cr", 0xffffffff);
							item.put("btn", g_u8TempAutoEventTbl[i] & 0x0f);
							item.put("act", 2);
						}
					} else {
						item.put("id", 0);
						item.put("cr", 0xffffffff);
						item.put("btn", g_u8TempAutoEventTbl[i] & 0x3f);
						item.put("act", 2);
					}

				} else {
					if ((g_u8TempAutoEventTbl[i] & 0x20) == 0x20) {
						if ((g_u8TempAutoEventTbl[i] & 0x10) == 0x10) {
							item.put("id", 0);
							item.put("cr", 0xffffffff);
							item.put("btn", g_u8TempAutoEventTbl[i] & 0x0f);
							item.put("act", 1);
						} else {
							item.put("id", 0);
							item.put("cr", 0xffffffff);
							item.put("btn", g_u8TempAutoEventTbl[i] & 0x0f);
							item.put("act", 1);
						}
					} else {
						item.put("id", 0);
						item.put("cr", 0xffffffff);
						item.put("btn", g_u8TempAutoEventTbl[i] & 0x3f);
						item.put("act", 1);
					}

				}

				if (g_u8TempAutoEventTbl[i + 1] == (byte) 0xff) {
					item.put("time", 0xff);
					listData.add(item);
					break;
				} else if (g_u8TempAutoEventTbl[i + 1] == 0)
					item.put("time", 0);
				else
					item.put("time", (g_u8TempAutoEventTbl[i + 1] & 0xff) * 10);
				listData.add(item);
			}
		}
	}

	/**
	 * This uses the same 5-byte records, always starting at byte 2, and the text lists y before x.
	 * Language index 1 selects English text. The terminating record gets no delay text, then "."
	 * is appended.
	 */
	String parseTempVirtualEvent() {
		int i = 2;
		String result;
		result = getResources().getString(
				R.string.string_pop_button_setting_advance_macro);
		for (; i < (g_u8ActionTblLen & 0xff); i += 5) {
			if ((g_u8TempAutoEventTbl[i] & 0x80) == 0x80) {
				// 目前來說讀出來的座標值是0~32767固定解析度下的座標值，所以在這裡需要重新計算
				int x=((g_u8TempAutoEventTbl[i] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+1] & 0xff );
				int y=((g_u8TempAutoEventTbl[i+2] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+3] & 0xff);//0 ~ 32767
				x=((x*panelHeight)+16383)/32767;
				y=((y*panelWidth)+16383)/32767;

				if(mGlobalVar.getCurLanguageIndex()==1)
					result+=String.format("press at coordinate(%d,%d)",y,x);
				else
					result+=String.format("坐标(%d,%d)按下",y,x);
			} else if ((g_u8TempAutoEventTbl[i + 2] & 0x80) == 0x80) {
				// 目前來說讀出來的座標值是0~32767固定解析度下的座標值，所以在這裡需要重新計算
				int x=((g_u8TempAutoEventTbl[i] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+1] & 0xff );
				int y=((g_u8TempAutoEventTbl[i+2] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+3] & 0xff);//0 ~ 32767
				x=((x*panelHeight)+16383)/32767;
				y=((y*panelWidth)+16383)/32767;
				if(mGlobalVar.getCurLanguageIndex()==1)
					result+=String.format("swipe to coordinate(%d,%d)",y,x);
				else
					result+=String.format("滑至坐标(%d,%d)",y,x);
			} else {
				// 目前來說讀出來的座標值是0~32767固定解析度下的座標值，所以在這裡需要重新計算
				int x=((g_u8TempAutoEventTbl[i] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+1] & 0xff );
				int y=((g_u8TempAutoEventTbl[i+2] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+3] & 0xff);//0 ~ 32767
				x=((x*panelHeight)+16383)/32767;
				y=((y*panelWidth)+16383)/32767;
				if(mGlobalVar.getCurLanguageIndex()==1)
					result+=String.format("release at coordinate(%d,%d)",y,x);
				else
					result+=String.format("坐标(%d,%d)松开",y,x);
			}
			if (g_u8TempAutoEventTbl[i + 4] == (byte) 0xff)
				break;
			else if (g_u8TempAutoEventTbl[i + 4] == 0)
				result+=getResources().getString(
						R.string.string_pop_button_setting_advance_event_same_time);
			else
				result+=getResources().getString(R.string.string_pop_button_setting_advance_event_wait)
						+ String.valueOf((g_u8TempAutoEventTbl[i + 4] & 0xff) * 10)
						+ "ms, ";
		}

		result+=".";
		return result;
	}

}
