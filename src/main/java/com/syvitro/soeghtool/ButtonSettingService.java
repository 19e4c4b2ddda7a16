package com.syvitro.soeghtool;

import android.app.Service;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.Map;

// Service that drives the floating button-setting overlay: view references, window layout
// parameters and state flags.
public class ButtonSettingService extends Service{
    /**
     * Blank final field: every constructor must assign it exactly once, or the class does not
     * compile.
     */
    private final String TAG;

    /**
     * Same string as the package name. Being static and final, it is shared by all instances and
     * never reassigned.
     */
    private static final String CHANNEL_ID = "com.syvitro.soeghtool";

    WindowManager windowManager;
    /**
     * Each overlay keeps its own layout parameters, so moving or resizing one window leaves the
     * others' position and size untouched.
     */
    WindowManager.LayoutParams paramsFloat;
    WindowManager.LayoutParams paramsDraw;
    WindowManager.LayoutParams paramsButtonSetting;
    WindowManager.LayoutParams paramsAdvance;
    WindowManager.LayoutParams paramsVirtualMacro;
    WindowManager.LayoutParams paramsVirtualMacroBG;
    WindowManager.LayoutParams paramsMacroEdit;
    MyDrawView myDrawView;
    Message message2;
    Handler handlerSystem;
    Handler settingHandler;
    GlobalVar mGlobalVar;
    MyBroadcastReceive myBroadcastReceive;
    MyEditAdapter myEditAdapter;
    /**
     * Instance booleans start false. Every flag below reads as "off" until code sets it.
     */
    boolean bIsShow;
    boolean bIsNeedCloseMenu;
    boolean bIsDrawViewOn;
    boolean bIsChanged;
    boolean bIsAdvanceSettingOn;
    boolean bIsBroadcastOn;
    boolean bIsRecordMacro;
    boolean bIsEditBtn;
    boolean bIsImageAlreadyCreate;
    boolean bIsSaveAutoEventTbl;
    boolean bIsSaveAttrTable;
    boolean bIsSubViewOn;
    boolean bIsTestOn;

    int g_u8ButtonID;
    int g_u8EVKey;
    /**
     * Array fields start null. Any table must be allocated before it is indexed, or a
     * NullPointerException follows.
     */
    byte[] g_u8tAutoEventTbl;
    byte[] g_u8TempAutoEventTbl;
    byte[] g_u8TempAttrTable;
    /**
     * Two-dimensional Java arrays are arrays of rows. Each row can be a different length, or null,
     * so check a row before reading it.
     */
    byte[][] g_u8tAttrTable;
    byte[] u8DataBuffer;

    int mMacroBtnStep;
    /**
     * Java bytes are signed, from -128 to 127. For example, storing 200 reads back as -56. Mask
     * with & 0xFF before using these as counts, lengths or indexes.
     */
    byte g_u8AutoEventTblUsed;
    byte g_u8ActionTblStar;
    byte g_u8ActionTblLen;

    int g_prvOrientation;
    int mIconSizeBig;
    int mBtnEditFlag;
    int mBtnEditRecordingFlag;
    int mBtnActionFlag;
    /**
     * Same signed-byte rule: compare or index with (mu8BtnAction & 0xFF) when values above 127 are
     * possible.
     */
    byte mu8BtnAction;

    int mAdvSettingStep1Index;
    int mAdvSettingStep2Index;

    /**
     * Coordinate fields start at 0 until written, so 0 cannot be told apart from "never set".
     */
    int S2_X, S2_Y;

    private int[][] combo_pttbl_temp;
    private int[] pttbl_temp;
    String[] files;
    ArrayList<Uri> UriList;
    /**
     * Map values are typed Object. Every read needs a cast, and a value of the wrong type fails
     * with ClassCastException at that cast, not at insertion.
     */
    ArrayList<Map<String, Object>> listData;
    int panelHeight;
    int panelWidth;
    private int mImageHalfSize;
    private int mImageHalfZoomUpSize;
    private int mImgRingSize;
    byte g_u8ToolBarPos;
    private ImageLoader imageLoader;
    boolean g_bIsVirtualEdit;
    boolean g_bIsNewMacroEdit;
    int button_sub;

    AbsoluteLayout btnFloatLayout, button_setting_layout;
    AbsoluteLayout layout_advance_setting;
    LinearLayout layout_button_setting_back;
    AbsoluteLayout layout_btn_view;
    LinearLayout layout_button_setting_add_remove;
    LinearLayout layout_advance_setting_fps;
    LinearLayout layout_btn_setting_adv_func_btn_action;
    LinearLayout layout_advance_setting_moba;
    AbsoluteLayout usercombin_layout;
    LinearLayout button_setting_macro_virtual_bg_layout;
    LinearLayout layout_advance_setting_fps_pull;
    LinearLayout layout_advance_setting_macro;
    LinearLayout layout_advance_setting_macro_btn;
    LinearLayout layout_advance_setting_macro_virtual;
    LinearLayout layout_advance_setting_moba_cancel;
    LinearLayout layout_advance_setting_moba_dir;
    LinearLayout layout_advance_setting_moba_range;
    LinearLayout layout_advance_setting_nor_combo;
    LinearLayout layout_advance_setting_normal;
    LinearLayout layout_advance_setting_normal_continue;
    LinearLayout layout_advance_setting_normal_single;
    LinearLayout layout_advance_setting_quick_import;
    LinearLayout layout_advance_setting_swipe;
    LinearLayout layout_advance_setting_swipe_sub;
    LinearLayout layout_btn_set_add_rmv_combo;
    LinearLayout layout_btn_setting_advance;
    LinearLayout layout_button_setting_macro_edit;
    LinearLayout layout_button_setting_reset;
    LinearLayout layout_button_setting_save;
    LinearLayout layout_button_setting_visible;
    LinearLayout ll_layout_btn_setting_advance_sub;
    LinearLayout ll_usercombin_toolbar;
    ListView lv_button_setting_macro_edit;
    MyGridView gv_bg_iv_list;
    MyGridView gv_btn_set_add_rmv_combo;
    MyGridView gv_btn_set_add_rmv_nor;
    ScrollView sv_btn_set_add_rmv_combo;
    ScrollView sv_btn_set_add_rmv_nor;
    ScrollView sv_usercombin_bg_list;
    int start_x, start_y;
    ImageView iv_button_setting_remove;
    ImageView iv_advance_setting_btn;
    ImageView iv_advance_setting_fps_delta_add;
    ImageView iv_advance_setting_fps_delta_del;
    ImageView iv_advance_setting_fps_inv_add;
    ImageView iv_advance_setting_fps_inv_del;
    ImageView iv_advance_setting_fps_start_add;
    ImageView iv_advance_setting_fps_start_del;
    ImageView iv_btn_adv_range_bg;
    ImageView iv_btn_setting_advance_zoom;
    ImageView iv_btn_setting_float_visible;
    ImageView iv_btn_setting_ring;
    ImageView iv_button_setting_macro_virtual_bg;
    /**
     * Grid of image views indexed by two positions. Both dimensions must be allocated before use.
     * A missing inner row throws NullPointerException rather than returning an empty cell.
     */
    ImageView[][] iv_combo_btn;
    ImageView iv_macro_edit_button_1;
    /**
     * Null until allocated. Its length fixes how many entries may be indexed.
     */
    ImageView[] iv_normal_btn;
    ImageView iv_usercombin_bg;
    ImageView iv_usercombin_toolbar_pos;

    Button btn_advance_setting_cancel;
    Button btn_advance_setting_confirm;
    Button btn_advance_setting_macro_btn_edit;
    Button btn_advance_setting_macro_btn_import;
    Button btn_advance_setting_macro_btn_save;
    Button btn_advance_setting_macro_btn_set;
    Button btn_advance_setting_macro_virtual_edit;
    Button btn_advance_setting_macro_virtual_set;
    Button btn_advance_setting_quick_import_load;
    Button btn_advance_setting_quick_import_recommend;
    Button btn_advance_setting_quick_import_save;
    Button btn_btn_setting_advance_confirm;
    Button btn_btn_setting_advance_next;
    Button btn_btn_setting_guide;
    Button btn_btn_setting_test;
    Button btn_button_setting_macro_edit_cancel;
    Button btn_button_setting_macro_edit_confirm;
    Button btn_usercombin_bg_alpha;
    Button btn_usercombin_bg_back;
    Button btn_usercombin_change_bg;
    Button btn_usercombin_change_finish;
    Button btn_usercombin_change_reset;

    CheckBox ckb_adv_set_moba_dir_flip;
    CheckBox ckb_adv_set_moba_dir_left;
    CheckBox ckb_adv_set_moba_dir_right;

    RadioButton rb_adv_set_nor_combo_off;
    RadioButton rb_adv_set_nor_combo_on;
    RadioButton rb_advance_setting_fps;
    RadioButton rb_advance_setting_fps_pull;
    RadioButton rb_advance_setting_macro;
    RadioButton rb_advance_setting_macro_btn_adv;
    RadioButton rb_advance_setting_macro_btn_quick;
    RadioButton rb_advance_setting_macro_virtual;
    RadioButton rb_advance_setting_macro_virtual_down;
    RadioButton rb_advance_setting_macro_virtual_loop;
    RadioButton rb_advance_setting_macro_virtual_up;
    RadioButton rb_advance_setting_moba;
    RadioButton rb_advance_setting_moba_cancel;
    RadioButton rb_advance_setting_moba_link;
    RadioButton rb_advance_setting_moba_range;
    RadioButton rb_advance_setting_nor_combo;
    RadioButton rb_advance_setting_nor_continue;
    RadioButton rb_advance_setting_nor_single;
    RadioButton rb_advance_setting_normal;
    RadioButton rb_advance_setting_quick_import;
    RadioButton rb_advance_setting_swipe;
    RadioButton rb_advance_setting_swipe_down;
    RadioButton rb_advance_setting_swipe_ld;
    RadioButton rb_advance_setting_swipe_left;
    RadioButton rb_advance_setting_swipe_lu;
    RadioButton rb_advance_setting_swipe_rd;
    RadioButton rb_advance_setting_swipe_right;
    RadioButton rb_advance_setting_swipe_ru;
    RadioButton rb_advance_setting_swipe_up;
    RadioButton rb_btn_advance_setting_macro_down;
    RadioButton rb_btn_advance_setting_macro_loop;
    RadioButton rb_btn_advance_setting_macro_up;
    RadioButton rb_btn_setting_combine_press;
    RadioButton rb_btn_setting_combine_release;
    RadioButton rb_btn_setting_combine_same;
    RadioButton rb_btn_setting_combine_swipe;
    RadioGroup rg_advance_setting_macro_virtual;
    RadioGroup rg_btn_advance_setting_macro_toggle;

    SeekBar sb_advance_setting_continue_inv;
    SeekBar sb_advance_setting_fps_delta;
    SeekBar sb_advance_setting_fps_inv;
    SeekBar sb_advance_setting_fps_start;
    SeekBar sb_advance_setting_moba_range;
    SeekBar sb_advance_setting_moba_range_delta;
    SeekBar sb_advance_setting_swipe_sub;

    TextView tv_advance_setting_continue_inv;
    TextView tv_advance_setting_fps_delta;
    TextView tv_advance_setting_fps_inv;
    TextView tv_advance_setting_macro_btn_desc;
    TextView tv_advance_setting_moba_range;
    TextView tv_advance_setting_moba_range_delta;
    TextView tv_advance_setting_swipe_sub;
    TextView tv_advance_setting_title;
    TextView tv_btn_set_add_rmv_combo;
    TextView tv_btn_set_add_rmv_nor;
    TextView tv_btn_setting_advance_detail;
    TextView tv_btn_setting_advance_msg;
    TextView tv_btn_setting_advance_tip;
    TextView tv_btn_setting_float_visible;
    TextView tv_layout_advance_setting_macro_virtual_desc;

    /**
     * Listeners are public so other classes can attach them to views. They stay null until
     * assigned, and passing null to setOnClickListener leaves the view with no handler.
     */
    public View.OnClickListener onClickListener;
    public View.OnClickListener addAndDelOnClickListener;
    public View.OnClickListener advanceOnClickListener;

    boolean bIsORIENTATION_PORTRAIT_mode;

}
