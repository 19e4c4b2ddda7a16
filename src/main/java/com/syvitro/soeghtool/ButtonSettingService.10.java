package com.syvitro.soeghtool;

import android.app.Service;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Service that hosts the button-setting overlay panels. The view fields below stay null until
 * advanceSettingInitial binds them, so no code may touch them before that call.
 */
public class ButtonSettingService extends Service {
	LinearLayout ll_usercombin_toolbar;
	ImageView iv_usercombin_bg;
	ImageView iv_usercombin_toolbar_pos;
	Button btn_usercombin_change_bg;
	Button btn_usercombin_change_reset;
	Button btn_usercombin_change_finish;
	Button btn_usercombin_bg_back;
	Button btn_usercombin_bg_alpha;
	MyGridView gv_bg_iv_list;

	RadioButton rb_btn_advance_setting_macro_down;
	RadioButton rb_btn_advance_setting_macro_up;
	RadioButton rb_btn_advance_setting_macro_loop;
	RadioButton rb_advance_setting_macro_virtual_down;
	RadioButton rb_advance_setting_macro_virtual_up;

	RadioButton rb_advance_setting_macro_virtual_loop;
	RadioButton rb_adv_set_nor_combo_off;
	RadioButton rb_adv_set_nor_combo_on;
	CheckBox ckb_adv_set_moba_dir_left;
	CheckBox ckb_adv_set_moba_dir_right;
	CheckBox ckb_adv_set_moba_dir_flip;
	ImageView iv_advance_setting_btn;
	Button btn_advance_setting_cancel;
	Button btn_advance_setting_confirm;
	RadioButton rb_advance_setting_normal;
	RadioButton rb_advance_setting_fps;
	RadioButton rb_advance_setting_moba;
	RadioButton rb_advance_setting_swipe;
	RadioButton rb_advance_setting_macro;
	RadioButton rb_advance_setting_quick_import;
	AbsoluteLayout layout_advance_setting;
	LinearLayout layout_advance_setting_normal;

	LinearLayout layout_advance_setting_nor_combo;
	LinearLayout layout_advance_setting_fps;
	LinearLayout layout_advance_setting_moba;
	LinearLayout layout_advance_setting_swipe;
	LinearLayout layout_advance_setting_macro;
	LinearLayout layout_advance_setting_quick_import;
	LinearLayout layout_advance_setting_fps_pull;
	LinearLayout layout_advance_setting_moba_dir;
	LinearLayout layout_advance_setting_moba_range;
	LinearLayout layout_advance_setting_normal_single;
	LinearLayout layout_advance_setting_normal_continue;
	LinearLayout layout_advance_setting_moba_cancel;
	LinearLayout layout_advance_setting_swipe_sub;
	LinearLayout layout_advance_setting_macro_btn;
	LinearLayout layout_advance_setting_macro_virtual;
	RadioButton rb_advance_setting_nor_single;
	RadioButton rb_advance_setting_nor_combo;
	RadioButton rb_advance_setting_nor_continue;
	RadioButton rb_advance_setting_fps_pull;
	RadioButton rb_advance_setting_moba_link;
	RadioButton rb_advance_setting_moba_range;
	RadioButton rb_advance_setting_moba_cancel;
	ImageView iv_btn_adv_range_bg;

	RadioButton rb_advance_setting_swipe_up;
	RadioButton rb_advance_setting_swipe_down;
	RadioButton rb_advance_setting_swipe_left;
	RadioButton rb_advance_setting_swipe_right;
	RadioButton rb_advance_setting_swipe_lu;
	RadioButton rb_advance_setting_swipe_ru;
	RadioButton rb_advance_setting_swipe_ld;
	RadioButton rb_advance_setting_swipe_rd;
	RadioButton rb_advance_setting_macro_btn_quick;
	RadioButton rb_advance_setting_macro_btn_adv;
	RadioButton rb_advance_setting_macro_virtual;
	Button btn_advance_setting_macro_btn_set;
	Button btn_advance_setting_macro_btn_edit;
	Button btn_advance_setting_macro_btn_import;
	Button btn_advance_setting_macro_btn_save;
	Button btn_advance_setting_macro_virtual_set;
	Button btn_advance_setting_macro_virtual_edit;

	ImageView iv_advance_setting_fps_start_del;
	ImageView iv_advance_setting_fps_start_add;
	ImageView iv_advance_setting_fps_inv_del;
	ImageView iv_advance_setting_fps_inv_add;
	ImageView iv_advance_setting_fps_delta_del;
	ImageView iv_advance_setting_fps_delta_add;

	RadioButton rb_btn_setting_combine_press;
	RadioButton rb_btn_setting_combine_release;
	RadioButton rb_btn_setting_combine_swipe;
	RadioButton rb_btn_setting_combine_same;

	Button btn_advance_setting_quick_import_load;
	Button btn_advance_setting_quick_import_save;
	Button btn_advance_setting_quick_import_recommend;

	LinearLayout button_setting_macro_virtual_bg_layout;
	ImageView iv_button_setting_macro_virtual_bg;

	LinearLayout layout_button_setting_macro_edit;
	ListView lv_button_setting_macro_edit;
	Button btn_button_setting_macro_edit_cancel;
	Button btn_button_setting_macro_edit_confirm;


	AbsoluteLayout button_setting_layout;
	GlobalVar mGlobalVar;

	/**
	 * Binds the advanced-settings widgets and a few from other panels, then wires their events.
	 * The layouts searched here (layout_advance_setting, button_setting_layout, usercombin_layout,
	 * button_setting_macro_virtual_bg_layout, layout_button_setting_macro_edit) and mGlobalVar
	 * must already be set. Otherwise the first findViewById or getDeviceIndex call throws a
	 * NullPointerException.
	 */
	void advanceSettingInitial() {
		// Most lookups search layout_advance_setting only. A view moved to another layout file
		// must also change the parent it is looked up from.
		iv_advance_setting_btn = (ImageView) layout_advance_setting.findViewById(R.id.iv_advance_setting_btn);
		tv_advance_setting_title = (TextView) layout_advance_setting.findViewById(R.id.tv_advance_setting_title);
		btn_advance_setting_cancel = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_cancel);
		btn_advance_setting_confirm = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_confirm);
		rb_advance_setting_normal = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_normal);
		rb_advance_setting_fps = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_fps);
		rb_advance_setting_moba = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_moba);
		rb_advance_setting_swipe = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_swipe);
		rb_advance_setting_macro = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_macro);
		rb_advance_setting_quick_import = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_quick_import);

		layout_advance_setting_normal = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_normal);
		rb_advance_setting_nor_single = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_nor_single);
		rb_advance_setting_nor_combo = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_nor_combo);
		rb_advance_setting_nor_continue = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_nor_continue);
		// The "continue" press option is only ever made visible here, for device index 1, 2 or 17
		// with get_IntVersion() at least 16777490. In every other case its visibility stays as the
		// layout declares it. Both branches test the same threshold, so changing it means editing
		// both.
		if (mGlobalVar.getDeviceIndex() == 1 || mGlobalVar.getDeviceIndex() == 2) {
			if (mGlobalVar.get_IntVersion() >= 16777490) {
				rb_advance_setting_nor_continue.setVisibility(View.VISIBLE);
			}
		} else if (mGlobalVar.getDeviceIndex() == 17) {
			if (mGlobalVar.get_IntVersion() >= 16777490) {
				rb_advance_setting_nor_continue.setVisibility(View.VISIBLE);
			}
		}

		layout_advance_setting_fps = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_fps);
		rb_advance_setting_fps_pull = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_fps_pull);

		layout_advance_setting_moba = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_moba);
		rb_advance_setting_moba_link = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_moba_link);
		rb_advance_setting_moba_range = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_moba_range);
		rb_advance_setting_moba_cancel = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_moba_cancel);
		// The range option uses a higher threshold (16777492) than the continue option above, for
		// the same three device indices. A device at 16777490 or 16777491 therefore gets continue
		// but not range.
		if ((mGlobalVar.getDeviceIndex() == 1 || (mGlobalVar.getDeviceIndex() == 2)) || (mGlobalVar.getDeviceIndex() == 17)) {
			if (mGlobalVar.get_IntVersion() >= 16777492) {
				rb_advance_setting_moba_range.setVisibility(View.VISIBLE);
			}
		}

		layout_advance_setting_swipe = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_swipe);
		rb_advance_setting_swipe_up = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_swipe_up);
		rb_advance_setting_swipe_down = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_swipe_down);
		rb_advance_setting_swipe_left = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_swipe_left);
		rb_advance_setting_swipe_right = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_swipe_right);

		rb_advance_setting_swipe_lu = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_swipe_lu);
		rb_advance_setting_swipe_ld = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_swipe_ld);
		rb_advance_setting_swipe_ru = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_swipe_ru);
		rb_advance_setting_swipe_rd = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_swipe_rd);

		layout_advance_setting_macro = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_macro);
		rb_advance_setting_macro_btn_quick = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_macro_btn_quick);
		rb_advance_setting_macro_btn_adv = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_macro_btn_adv);
		rb_advance_setting_macro_virtual = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_macro_virtual);
		rb_btn_advance_setting_macro_down = (RadioButton) layout_advance_setting.findViewById(R.id.rb_btn_advance_setting_macro_down);
		rb_btn_advance_setting_macro_up = (RadioButton) layout_advance_setting.findViewById(R.id.rb_btn_advance_setting_macro_up);
		rb_btn_advance_setting_macro_loop = (RadioButton) layout_advance_setting.findViewById(R.id.rb_btn_advance_setting_macro_loop);
		// The toggle and virtual groups are bound as RadioGroup, separately from their buttons.
		// This lets the group be read or cleared as a whole.
		rg_btn_advance_setting_macro_toggle = (RadioGroup) layout_advance_setting.findViewById(R.id.rg_btn_advance_setting_macro_toggle);
		rg_advance_setting_macro_virtual = (RadioGroup) layout_advance_setting.findViewById(R.id.rg_advance_setting_macro_virtual);
		rb_advance_setting_macro_virtual_down = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_macro_virtual_down);
		rb_advance_setting_macro_virtual_up = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_macro_virtual_up);
		rb_advance_setting_macro_virtual_loop = (RadioButton) layout_advance_setting.findViewById(R.id.rb_advance_setting_macro_virtual_loop);

		layout_advance_setting_quick_import = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_quick_import);
		layout_advance_setting_fps_pull = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_fps_pull);
		layout_advance_setting_moba_dir = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_moba_dir);
		layout_advance_setting_moba_range = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_moba_range);
		layout_advance_setting_normal_single = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_normal_single);
		layout_advance_setting_normal_continue = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_normal_continue);
		layout_advance_setting_nor_combo = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_nor_combo);
		layout_advance_setting_moba_cancel = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_moba_cancel);
		layout_advance_setting_swipe_sub = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_swipe_sub);

		layout_advance_setting_macro_btn = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_macro_btn);
		layout_advance_setting_macro_virtual = (LinearLayout) layout_advance_setting.findViewById(R.id.layout_advance_setting_macro_virtual);
		btn_advance_setting_macro_btn_set = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_macro_btn_set);
		btn_advance_setting_macro_btn_edit = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_macro_btn_edit);
		btn_advance_setting_macro_btn_import = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_macro_btn_import);
		btn_advance_setting_macro_btn_save = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_macro_btn_save);

		tv_advance_setting_macro_btn_desc = (TextView) layout_advance_setting.findViewById(R.id.tv_advance_setting_macro_btn_desc);

		tv_btn_setting_advance_detail = (TextView) layout_advance_setting.findViewById(R.id.tv_advance_setting_detail);
		tv_layout_advance_setting_macro_virtual_desc = (TextView) layout_advance_setting.findViewById(R.id.tv_layout_advance_setting_macro_virtual_desc);
		btn_advance_setting_macro_virtual_set = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_macro_virtual_set);
		btn_advance_setting_macro_virtual_edit = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_macro_virtual_edit);

		sb_advance_setting_continue_inv = (SeekBar) layout_advance_setting.findViewById(R.id.sb_advance_setting_continue_inv);
		tv_advance_setting_continue_inv = (TextView) layout_advance_setting.findViewById(R.id.tv_advance_setting_continue_inv);
		// The interval runs from 0 to 2000 and is reset to 0 on every initialisation. The label is
		// written by hand just below, because setting progress to 0 here does not update it.
		sb_advance_setting_continue_inv.setMax(2000);
		sb_advance_setting_continue_inv.setProgress(0);
		// The label format is "<value> <delay unit string>". The listener below builds it the same
		// way, so both must change together.
		String strProgress = String.valueOf(0) + " " + getResources().getString(R.string.string_input_pop_delay_ms);
		tv_advance_setting_continue_inv.setText(strProgress);
		sb_advance_setting_continue_inv.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// snap the interval to steps of 10 ms
				int progresstmp = progress / 10;
				// Integer division drops the last digit before scaling back, e.g. 1237 / 10 = 123,
				// then 123 * 10 = 1230. The maximum of 2000 is already a multiple of 10, so it is
				// reachable.
				progresstmp = progresstmp * 10;
				String strProgress = String.valueOf(progresstmp) + " " + getResources().getString(R.string.string_input_pop_delay_ms);
				tv_advance_setting_continue_inv.setText(strProgress);
				// Calling setProgress inside the change callback can fire the callback again.
				// Snapping an already snapped value gives the same value (1230 stays 1230), so the
				// nested call changes nothing and the loop stops.
				sb_advance_setting_continue_inv.setProgress(progresstmp);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		rb_adv_set_nor_combo_off = (RadioButton) layout_advance_setting.findViewById(R.id.rb_adv_set_nor_combo_off);
		rb_adv_set_nor_combo_on = (RadioButton) layout_advance_setting.findViewById(R.id.rb_adv_set_nor_combo_on);

		ckb_adv_set_moba_dir_left = (CheckBox) layout_advance_setting.findViewById(R.id.ckb_adv_set_moba_dir_left);
		ckb_adv_set_moba_dir_right = (CheckBox) layout_advance_setting.findViewById(R.id.ckb_adv_set_moba_dir_right);
		ckb_adv_set_moba_dir_flip = (CheckBox) layout_advance_setting.findViewById(R.id.ckb_adv_set_moba_dir_flip);

		sb_advance_setting_moba_range = (SeekBar) layout_advance_setting.findViewById(R.id.sb_advance_setting_moba_range);
		sb_advance_setting_moba_range_delta = (SeekBar) layout_advance_setting.findViewById(R.id.sb_advance_setting_moba_range_delta);
		// Range allows 0 to 16384 and its delta 0 to 4096, a quarter of the range maximum. Only
		// the maximums are set here, not the starting progress.
		sb_advance_setting_moba_range.setMax(16384);
		sb_advance_setting_moba_range_delta.setMax(4096);
		tv_advance_setting_moba_range = (TextView) layout_advance_setting.findViewById(R.id.tv_advance_setting_moba_range);
		tv_advance_setting_moba_range_delta = (TextView) layout_advance_setting.findViewById(R.id.tv_advance_setting_moba_range_delta);
		iv_btn_adv_range_bg = (ImageView) layout_advance_setting.findViewById(R.id.iv_btn_adv_range_bg);

		sb_advance_setting_fps_start = (SeekBar) layout_advance_setting.findViewById(R.id.sb_advance_setting_fps_start);
		// Start and interval both go from 0 to 100, and delta from 0 to 40. Stored values outside
		// these limits cannot be shown by the bars.
		sb_advance_setting_fps_start.setMax(100);
		sb_advance_setting_fps_inv = (SeekBar) layout_advance_setting.findViewById(R.id.sb_advance_setting_fps_inv);
		sb_advance_setting_fps_inv.setMax(100);
		tv_advance_setting_fps_inv = (TextView) layout_advance_setting.findViewById(R.id.tv_advance_setting_fps_inv);
		sb_advance_setting_fps_delta = (SeekBar) layout_advance_setting.findViewById(R.id.sb_advance_setting_fps_delta);
		sb_advance_setting_fps_delta.setMax(40);
		tv_advance_setting_fps_delta = (TextView) layout_advance_setting.findViewById(R.id.tv_advance_setting_fps_delta);
		iv_advance_setting_fps_start_del = (ImageView) layout_advance_setting.findViewById(R.id.iv_advance_setting_fps_start_del);
		iv_advance_setting_fps_start_add = (ImageView) layout_advance_setting.findViewById(R.id.iv_advance_setting_fps_start_add);
		iv_advance_setting_fps_inv_del = (ImageView) layout_advance_setting.findViewById(R.id.iv_advance_setting_fps_inv_del);
		iv_advance_setting_fps_inv_add = (ImageView) layout_advance_setting.findViewById(R.id.iv_advance_setting_fps_inv_add);
		iv_advance_setting_fps_delta_del = (ImageView) layout_advance_setting.findViewById(R.id.iv_advance_setting_fps_delta_del);
		iv_advance_setting_fps_delta_add = (ImageView) layout_advance_setting.findViewById(R.id.iv_advance_setting_fps_delta_add);

		// All six plus/minus images share one listener instance, so the listener has to tell them
		// apart by the clicked view. A new stepper needs matching handling there as well as a
		// setOnClickListener call here.
		iv_advance_setting_fps_start_del.setOnClickListener(addAndDelOnClickListener);
		iv_advance_setting_fps_start_add.setOnClickListener(addAndDelOnClickListener);
		iv_advance_setting_fps_inv_del.setOnClickListener(addAndDelOnClickListener);
		iv_advance_setting_fps_inv_add.setOnClickListener(addAndDelOnClickListener);
		iv_advance_setting_fps_delta_del.setOnClickListener(addAndDelOnClickListener);
		iv_advance_setting_fps_delta_add.setOnClickListener(addAndDelOnClickListener);

		tv_advance_setting_swipe_sub = (TextView) layout_advance_setting.findViewById(R.id.tv_advance_setting_swipe_sub);
		sb_advance_setting_swipe_sub = (SeekBar) layout_advance_setting.findViewById(R.id.sb_advance_setting_swipe_sub);
		// The swipe sub-value goes from 0 to 1000. Unlike the continue interval, no snapping
		// listener is attached here.
		sb_advance_setting_swipe_sub.setMax(1000);


		// These four combine options are looked up in button_setting_layout, not in the advanced
		// panel. Searching layout_advance_setting for them would return null if they live only in
		// the button layout.
		rb_btn_setting_combine_press = (RadioButton) button_setting_layout.findViewById(R.id.rb_btn_setting_combine_press);
		rb_btn_setting_combine_release = (RadioButton) button_setting_layout.findViewById(R.id.rb_btn_setting_combine_release);
		rb_btn_setting_combine_swipe = (RadioButton) button_setting_layout.findViewById(R.id.rb_btn_setting_combine_swipe);
		rb_btn_setting_combine_same = (RadioButton) button_setting_layout.findViewById(R.id.rb_btn_setting_combine_same);

		btn_advance_setting_quick_import_save = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_quick_import_save);
		btn_advance_setting_quick_import_load = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_quick_import_load);
		btn_advance_setting_quick_import_recommend = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_quick_import_recommend);


		// The toolbar, background and grid views come from usercombin_layout. That layout has to
		// exist before this method runs, even when only the advanced panel is opened.
		ll_usercombin_toolbar = (LinearLayout) usercombin_layout.findViewById(R.id.ll_usercombin_toolbar);
		iv_usercombin_bg = (ImageView) usercombin_layout.findViewById(R.id.iv_usercombin_bg);
		iv_usercombin_toolbar_pos = (ImageView) usercombin_layout.findViewById(R.id.iv_usercombin_toolbar_pos);
		btn_usercombin_change_bg = (Button) usercombin_layout.findViewById(R.id.btn_usercombin_change_bg);
		btn_usercombin_change_reset = (Button) usercombin_layout.findViewById(R.id.btn_usercombin_change_reset);
		btn_usercombin_change_finish = (Button) usercombin_layout.findViewById(R.id.btn_usercombin_change_finish);

		btn_usercombin_bg_back = (Button) usercombin_layout.findViewById(R.id.btn_usercombin_bg_back);
		btn_usercombin_bg_alpha = (Button) usercombin_layout.findViewById(R.id.btn_usercombin_bg_alpha);
		gv_bg_iv_list = (MyGridView) usercombin_layout.findViewById(R.id.gv_bg_iv_list);
		sv_usercombin_bg_list = (ScrollView) usercombin_layout.findViewById(R.id.sv_usercombin_bg_list);

		// This image is found in its own overlay layout, not in the advanced panel.
		iv_button_setting_macro_virtual_bg = (ImageView) button_setting_macro_virtual_bg_layout.findViewById(R.id.iv_button_setting_macro_virtual_bg);

		// The macro edit list and its cancel and confirm buttons belong to the separate macro edit
		// layout.
		lv_button_setting_macro_edit = (ListView) layout_button_setting_macro_edit.findViewById(R.id.lv_button_setting_macro_edit);
		btn_button_setting_macro_edit_cancel = (Button) layout_button_setting_macro_edit.findViewById(R.id.btn_button_setting_macro_edit_cancel);
		btn_button_setting_macro_edit_confirm = (Button) layout_button_setting_macro_edit.findViewById(R.id.btn_button_setting_macro_edit_confirm);

		// Event wiring runs only after every field above is bound, so listeners set up there never
		// see a null view. The hide step runs last, so the panel starts from its hidden state
		// whatever the layout files declare.
		advanceSettingEvent();
		advanceSettingHideStep3();
	}

}
