/*
 * Runs a set of overlay windows where the user drags controller button icons to touch positions
 * and gives each button an advanced behavior, such as a combo layer, swipe or macro. onCreate
 * copies the coordinate, three-byte attribute and 250-byte event tables from the GlobalVar
 * application into working arrays, then draws one icon per button and combo slot. Drags edit
 * pttbl_temp and combo_pttbl_temp. The advanced panel fills g_u8TempAttrTable and
 * g_u8TempAutoEventTbl, and advanceSettingConfirm packs those into the working tables by offset
 * and length. The save action writes the working tables back to GlobalVar, sends them to the
 * device and stores them. Positions use a 0..32767 scale, vertical value first.
 */
package com.syvitro.soeghtool;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;

// Service that drives the floating button-setting overlay: view references, window layout
// parameters and state flags.
@SuppressWarnings("deprecation")
public class ButtonSettingService extends Service{
    /**
     * Log tag of this service, given by its initializer.
     */
    private final String TAG = "SOEBSS";

    /**
     * Channel id used both for the notification channel and for the builder of the foreground
     * notification in createNotificationChannel. The two must match for the notification to post
     * on API 26 and later.
     */
    private static final String CHANNEL_ID = "com.syvitro.soeghtool";

    /**
     * Application WindowManager that every overlay view here is added to and removed from. A view
     * can be added only once and removed only while added, so add and remove calls are paired with
     * flags such as bIsDrawViewOn, bIsShow and bIsAdvanceSettingOn.
     */
    WindowManager windowManager;
    /**
     * Layout of the toolbar window, btnFloatLayout. It sits a quarter of the panel width from the
     * left edge and is 40dp tall. It is 155dp wide while the settings layout is shown and 75dp
     * while that layout is hidden.
     */
    WindowManager.LayoutParams paramsFloat;
    /**
     * After onCreate this is the same object as paramsButtonSetting, as are paramsVirtualMacro and
     * paramsMacroEdit. Those windows all cover the full panel from 0,0, and a change made through
     * any one of the four names changes all of them.
     */
    WindowManager.LayoutParams paramsDraw;
    WindowManager.LayoutParams paramsButtonSetting;
    /**
     * Layout of the advanced settings window. It gets format, type and flags in onCreate but no
     * gravity, cutout mode, position or size, so it keeps the LayoutParams defaults for those.
     */
    WindowManager.LayoutParams paramsAdvance;
    WindowManager.LayoutParams paramsVirtualMacro;
    /**
     * Full-panel layout of the background image window. That window lies under the draw view while
     * a virtual macro is recorded.
     */
    WindowManager.LayoutParams paramsVirtualMacroBG;
    WindowManager.LayoutParams paramsMacroEdit;
    /**
     * Full-panel drawing view. It receives test-mode touches forwarded from the icons and holds
     * the virtual macro recording: g_u32VirtualMacroData, g_u8VirtualMacroLen and
     * g_bIsVirtualMacroMode.
     */
    MyDrawView myDrawView;
    Message message2;
    Handler handlerSystem;
    Handler settingHandler;
    /**
     * Application object that owns the stored tables coorTbl, attrTbl and attrEvTbl, the device
     * settings, and the calls that send data to the device or save it.
     */
    GlobalVar mGlobalVar;
    MyBroadcastReceive myBroadcastReceive;
    MyEditAdapter myEditAdapter;
    /**
     * True while the settings layout is on screen. The visible toggle flips it, and onDestroy
     * removes that layout only while it is true.
     */
    boolean bIsShow;
    /**
     * stopAndGoBack sets this to false, so onDestroy skips sending the menu-off value when the
     * service is left through back.
     */
    boolean bIsNeedCloseMenu;
    /**
     * Tracks whether myDrawView is currently added. Every add or remove of that view checks or
     * updates it, because the WindowManager rejects a second add and a remove of a view that is
     * not attached.
     */
    boolean bIsDrawViewOn;
    /**
     * Set when a drag moves an icon more than 10 px, or when a reset clears combo positions. Save
     * copies coordinates only while it is set, and back and test first ask whether to save.
     */
    boolean bIsChanged;
    /**
     * True while layout_advance_setting is added as a window. onDestroy reads it before removing
     * that window.
     */
    boolean bIsAdvanceSettingOn;
    boolean bIsBroadcastOn;
    /**
     * While true, taps on icons add steps to the macro being recorded instead of selecting or
     * dragging. The macro set button sets it and cancel clears it.
     */
    boolean bIsRecordMacro;
    boolean bIsEditBtn;
    boolean bIsImageAlreadyCreate;
    /**
     * Set by the apply and load methods when g_u8tAutoEventTbl changed. Save then copies its used
     * part to GlobalVar and sends it.
     */
    boolean bIsSaveAutoEventTbl;
    /**
     * Set by the apply and load methods when g_u8tAttrTable changed. Save then copies every row to
     * GlobalVar and sends them.
     */
    boolean bIsSaveAttrTable;
    boolean bIsSubViewOn;
    /**
     * Test mode. While it is on, with the draw view shown and no guide pending, icon touches go to
     * myDrawView instead of moving icons.
     */
    boolean bIsTestOn;

    /**
     * Index of the button whose advanced settings are open. advanceSettingShow sets it, and the
     * apply methods and confirm use it to find the button's attribute row and stored position.
     */
    int g_u8ButtonID;
    /**
     * Key of the last icon tapped while recording. A normal button gives its index. A combo icon
     * gives 0x20 | layer << 4 | slot, so layer 1 slot 3 gives 0x33.
     */
    int g_u8EVKey;
    /**
     * Working copy of the 250-byte event table shared by all buttons. Each button's slice starts
     * at its attribute byte [1] and runs for byte [2] bytes.
     */
    byte[] g_u8tAutoEventTbl;
    /**
     * Scratch event bytes for the button being edited, written from index 0. g_u8ActionTblLen
     * counts how many are valid, and advanceSettingConfirm copies them into the button's slice.
     */
    byte[] g_u8TempAutoEventTbl;
    /**
     * Scratch copy of the edited button's three attribute bytes. [0] is the mode: its low six bits
     * pick the mode and its top two bits carry flags, with 0xC0 meaning combo on. [1] is the
     * offset and [2] the length.
     */
    byte[] g_u8TempAttrTable;
    /**
     * Working copy of GlobalVar.attrTbl, one three-byte row per button, laid out as
     * g_u8TempAttrTable describes.
     */
    byte[][] g_u8tAttrTable;
    /**
     * Reply buffer for tranGet_Value. Byte 0 is read for the state of button 8 on device 17.
     */
    byte[] u8DataBuffer;

    /**
     * Count of recorded steps in quick mode, or of recorded events in advanced mode. An icon tap
     * is refused once it passes 10 in quick mode or 20 otherwise.
     */
    int mMacroBtnStep;
    /**
     * End of the used part of g_u8tAutoEventTbl, where new slices are appended. It is a signed
     * byte, so every read masks it with 0xff to get 0..255.
     */
    byte g_u8AutoEventTblUsed;
    /**
     * Start offset added to g_u8ActionTblLen when quick recording writes into
     * g_u8TempAutoEventTbl. Nothing here changes it from 0.
     */
    byte g_u8ActionTblStar;
    /**
     * Number of valid bytes in g_u8TempAutoEventTbl, and also the index of the next byte to write.
     * It is a byte, so reads mask it with 0xff. advanceSettingHideStep3 resets it to 0.
     */
    byte g_u8ActionTblLen;

    /**
     * Orientation read near the end of onCreate.
     */
    int g_prvOrientation;
    /**
     * Only the reset dialog reads it, and only to clear it together with the ring.
     */
    int mIconSizeBig;
    /**
     * One-based index of the selected normal button, or 0 for none. The ring, the advanced panel
     * and the export file name use mBtnEditFlag - 1.
     */
    int mBtnEditFlag;
    /**
     * One-based key of the icon tapped last while recording; combo icons add layer << 4. Recording
     * confirm hides the ring and clears it when it is non-zero.
     */
    int mBtnEditRecordingFlag;
    /**
     * Bit mask of keys whose press was recorded without a matching release, one bit per g_u8EVKey.
     * btnAdvEventShow offers release instead of press for a key whose bit is set. Advanced confirm
     * is refused while any bit is set.
     */
    int mBtnActionFlag;
    /**
     * Action picked in the recording panel: 1 press, 2 release, 3 swipe, 4 at the same time as the
     * previous event. btnDelayShow reads it when its dialog is confirmed.
     */
    byte mu8BtnAction;

    /**
     * Top-level mode chosen in the advanced panel: 0 normal, 2 fps, 3 moba, 4 swipe, 5 macro, 6
     * quick import.
     */
    int mAdvSettingStep1Index;
    /**
     * Sub-option within that mode, set by the sub radio handlers. During macro recording, 0 means
     * quick and 1 means advanced, and that value decides what next and confirm do.
     */
    int mAdvSettingStep2Index;

    int S2_X, S2_Y;

    /**
     * Working coordinates of the four combo layers. Each row uses the same (vertical, horizontal)
     * pair layout as pttbl_temp. Layer i maps to coorTbl from pair maxButton*(i+1) onward.
     */
    private int[][] combo_pttbl_temp;
    /**
     * Working coordinates of the normal buttons, two ints per button on a 0..32767 scale: [2i] is
     * vertical and [2i+1] horizontal. 32767 in both marks a button with no position.
     */
    private int[] pttbl_temp;
    String[] files;
    /**
     * Content URIs of the gallery images listed in the background picker.
     */
    ArrayList<Uri> UriList;
    /**
     * Rows of the macro edit list, built by parseEvToList. Each map has id, cr (a packed
     * coordinate or -1), btn (a button index or 0xff), act (0 press, 1 release, 2 swipe) and time
     * (ms, or 0xff for the last row).
     */
    ArrayList<Map<String, Object>> listData;
    /**
     * Landscape panel size in pixels. onCreate swaps the display sizes when height is the larger,
     * so panelWidth is at least panelHeight.
     */
    int panelHeight;
    int panelWidth;
    /**
     * Half the side of an icon in pixels. An icon's X and Y are its centre minus this value.
     * subLayout replaces the constructor default with a size taken from the view size setting.
     */
    private int mImageHalfSize;
    private int mImageHalfZoomUpSize;
    /**
     * Half the ring's height. The ring is placed at an icon's X and Y minus (mImgRingSize -
     * mImageHalfSize), which centres it on the icon.
     */
    private int mImgRingSize;
    /**
     * Edge the virtual macro toolbar sits on: 0 left, 1 top, 2 right, 3 bottom.
     */
    byte g_u8ToolBarPos;
    private ImageLoader imageLoader;
    /**
     * True while the macro editor was opened from the virtual macro panel. It selects the
     * coordinate fields in the edit dialog and the description shown when the editor closes.
     */
    boolean g_bIsVirtualEdit;
    /**
     * Set by parseEvToList when the mode, 0x13 or 0x16, puts two header bytes before the events.
     * The edit dialog then adds 2 to its byte offsets.
     */
    boolean g_bIsNewMacroEdit;
    /**
     * Button picked in the edit dialog's grid. It starts at 255, the btn value that coordinate
     * rows use.
     */
    int button_sub;

    /**
     * btnFloatLayout is the toolbar window. button_setting_layout is the full-panel window holding
     * the button icons, the ring, the remove target and the recording panel.
     */
    AbsoluteLayout btnFloatLayout, button_setting_layout;
    /**
     * Advanced settings panel, added as its own window when an already selected button is tapped
     * again.
     */
    AbsoluteLayout layout_advance_setting;
    LinearLayout layout_button_setting_back;
    AbsoluteLayout layout_btn_view;
    /**
     * Panel with normal and combo tabs. Unplaced icons are laid out in a grid inside it, starting
     * at start_x, start_y.
     */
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
    /**
     * Top-left corner of the grid for unplaced icons. showAddandRemove sets it 40dp below the top
     * of layout_button_setting_add_remove.
     */
    int start_x, start_y;
    /**
     * Drop target shown while an icon is dragged. Dropping an icon on it clears that icon's
     * position.
     */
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
    /**
     * Highlight ring placed over the selected or touched icon.
     */
    ImageView iv_btn_setting_ring;
    ImageView iv_button_setting_macro_virtual_bg;
    /**
     * Combo icons indexed [layer][slot], allocated in onCreate at 4 by 23. A combo image array
     * longer than 23 entries would run past a row.
     */
    ImageView[][] iv_combo_btn;
    ImageView iv_macro_edit_button_1;
    /**
     * Normal icons, allocated in onCreate at 25, one per entry of the button image array.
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
     * Handles the toolbar items, the test and guide buttons, and the recording panel's next,
     * confirm and zoom buttons.
     */
    public View.OnClickListener onClickListener;
    /**
     * Handles the plus and minus icons next to the fps seek bars.
     */
    public View.OnClickListener addAndDelOnClickListener;
    /**
     * Handles the advanced panel, the recording action choices, the virtual macro screen and the
     * macro editor buttons.
     */
    public View.OnClickListener advanceOnClickListener;

    /**
     * True when the display was taller than wide at onCreate and the sizes were swapped. Combined
     * with a portrait configuration, it ends the service at once.
     */
    boolean bIsORIENTATION_PORTRAIT_mode;

    /**
     * Sets defaults and builds the three click listeners. The listeners read view fields only when
     * clicked, after onCreate has found the views, so they can be built before any view exists.
     */
    public ButtonSettingService() {
        // Default icon and ring half sizes. subLayout replaces them from the view size setting.
        mImageHalfSize = 20;
        mImageHalfZoomUpSize = 40;
        mImgRingSize = 30;
        g_u8ActionTblStar = 0;
        g_u8ActionTblLen = 0;
        g_u8ButtonID = 0;
        g_u8EVKey = 0;
        bIsChanged = false;
        // onCreate adds the settings layout at once, so it starts as shown.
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
        // The recording panel starts expanded.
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

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    /* advance setting mode */
                    case R.id.btn_btn_setting_advance_confirm:
                        // In advanced recording, confirm is refused while any recorded press lacks
                        // its release. Otherwise the last byte is dropped; that byte is the delay
                        // btnDelayShow wrote after the final event, so the sequence ends on that
                        // event.
                        if (mAdvSettingStep2Index == 1) {
                            if (mBtnActionFlag != 0) {
                                Toast.makeText(ButtonSettingService.this, ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_advance_release), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            g_u8ActionTblLen--;
                        }
                        // The recording panel hides and the advanced panel comes back as a window.
                        // Macro set removed that window, so it can be added again here.
                        layout_btn_setting_advance.setVisibility(View.GONE);
                        windowManager.addView(layout_advance_setting, paramsAdvance);
                        bIsAdvanceSettingOn = true;
                        // Both recording modes clear the ring and the recorded-key marker in the
                        // same way.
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
                        // The description is built from the scratch table, since nothing is merged
                        // until advanced confirm.
                        tv_advance_setting_macro_btn_desc.setText(parseTempAutoEvent());
                        break;
                    // In quick recording (sub-option 0), each tapped button appends press, a 200
                    // ms delay (20) and release. A 100 ms delay (10) goes in front of every step
                    // but the first. On an older device, tapping key 3 then key 5 gives 0x83, 20,
                    // 3, 10, 0x85, 20, 5 with length 7.
                    case R.id.btn_btn_setting_advance_next:
                        if (mAdvSettingStep2Index == 0) {
                            if (mGlobalVar.getIsSupportNewMacro_GP()) {
                                // On new-macro devices (getIsSupportNewMacro_GP true) the first
                                // two bytes are a header, so an earlier step exists only when the
                                // length exceeds 2.
                                if ((g_u8ActionTblLen & 0xff) > 2) {
                                    g_u8TempAutoEventTbl[g_u8ActionTblStar + g_u8ActionTblLen] = 10;
                                    g_u8ActionTblLen++;
                                }
                            } else {
                                if ((g_u8ActionTblLen & 0xff) > 0) {
                                    g_u8TempAutoEventTbl[g_u8ActionTblStar + g_u8ActionTblLen] = 10;
                                    g_u8ActionTblLen++;
                                }
                            }
                            // Press byte: the key with bit 7 set.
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
                            // Each later step adds a leading delay, so press bytes sit 4 apart.
                            // Stepping by 4 from the start visits exactly the tapped buttons'
                            // press bytes.
                            for (; i < (g_u8ActionTblLen & 0xff); i += 4) {
                                // Bit 0x20 marks a combo key. For those, bit 0x10 picks the R1 or
                                // L1 label and the low four bits index the button name; other keys
                                // use the low six bits.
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
                            // Here language index 2 gets the Chinese tip and any other index the
                            // English one. The step counter was just increased for the next
                            // prompt.
                            if (mGlobalVar.getCurLanguageIndex() == 2)
                                tv_btn_setting_advance_tip.setText(String.format("请选择第%d步按键", mMacroBtnStep));
                            else
                                tv_btn_setting_advance_tip.setText(String.format("Please select step %d button", mMacroBtnStep));
                        } else if (mAdvSettingStep2Index == 1) {
                            // Advanced recording shows the action choices for the tapped key. The
                            // radio handlers open the delay dialog, which adds the event.
                            if (mGlobalVar.getCurLanguageIndex() == 2) {
                                btnAdvEventShow();
                                tv_btn_setting_advance_tip.setText(String.format("请选择%s按键事件", Transfer_Con.tButtonName[g_u8EVKey]));
                            } else {
                                btnAdvEventShow();
                                tv_btn_setting_advance_tip.setText(String.format("Please select %s button event", Transfer_Con.tButtonName[g_u8EVKey]));
                            }
                        }
                        break;
                    // Toggles the recording panel between a 30dp title strip and half the panel
                    // height with its body shown.
                    case R.id.iv_btn_setting_advance_zoom:
                        if (bIsSubViewOn) {
                            layout_btn_setting_advance.getLayoutParams().height = ButtonSettingService.dip2px(ButtonSettingService.this, 30);
                            ll_layout_btn_setting_advance_sub.setVisibility(View.GONE);
                            iv_btn_setting_advance_zoom.setImageResource(R.drawable.zoom_up);
                            bIsSubViewOn = false;
                        } else {
                            layout_btn_setting_advance.getLayoutParams().height = panelHeight / 2;
                            ll_layout_btn_setting_advance_sub.setVisibility(View.VISIBLE);
                            iv_btn_setting_advance_zoom.setImageResource(R.drawable.zoom_down);
                            bIsSubViewOn = true;
                        }
                        break;
                    // The guide runs in UserGuideService. The draw view is removed first while the
                    // guide runs.
                    case R.id.btn_btn_setting_guide:
                        mGlobalVar.setIsEnterAdvGuide(true);
                        btn_btn_setting_guide.setVisibility(View.GONE);

                        if (bIsDrawViewOn) {
                            windowManager.removeView(myDrawView);
                            bIsDrawViewOn = false;
                        }

                        Intent guide_service = new Intent(ButtonSettingService.this, UserGuideService.class);
                        startService(guide_service);
                        break;
                    // Leaving test mode restores the button's text and color. Entering it with
                    // unsaved moves first asks whether to save: both save and not-save enter test
                    // mode, while cancel stays out.
                    case R.id.btn_btn_setting_test:
                        if (bIsTestOn) {
                            bIsTestOn = false;
                            btn_btn_setting_test.setText(ButtonSettingService.this.getResources().getString(R.string.string_btn_btn_setting_test));
                            btn_btn_setting_test.setBackgroundColor(ButtonSettingService.this.getResources().getColor(R.color.colorBottomBlue));
                        } else {
                            if (bIsChanged) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(ButtonSettingService.this);
                                AlertDialog alertDialog = dialog.setTitle(ButtonSettingService.this.getResources().getString(R.string.string_pop_reminder))
                                        .setMessage(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_exit_save))
                                        .setPositiveButton(ButtonSettingService.this.getResources().getString(R.string.string_pop_button_setting_exit_save), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // performClick runs the save branch of this same
                                                // listener synchronously, before test mode starts.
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
                                // overlay window type. On API 26 and above this happens only when
                                // overlay permission is granted.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
                    // Back with unsaved moves asks first. The choices are save then leave, reload
                    // the stored data to drop the edits then leave, or stay.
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
                                            // Loads the game data for the current package and
                                            // label into coorTbl, attrTbl and attrEvTbl before
                                            // leaving.
                                            mGlobalVar.loadGameData_GP(mGlobalVar.curPkgName, mGlobalVar.curLabelName, mGlobalVar.coorTbl, mGlobalVar.attrTbl, mGlobalVar.attrEvTbl);
                                            stopAndGoBack();
                                        }
                                    }).setNeutralButton(ButtonSettingService.this.getResources().getString(R.string.string_pop_cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (Settings.canDrawOverlays(ButtonSettingService.this))
                                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                            } else
                                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            alertDialog.show();
                        } else
                            stopAndGoBack();
                        break;
                    case R.id.layout_button_setting_reset:
                        // Reset asks for confirmation. On confirm, the working positions are
                        // rebuilt from GlobalVar and every combo position is cleared.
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
                                        // Normal positions go back to the stored coorTbl, dropping
                                        // unsaved drags.
                                        for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                                            pttbl_temp[i * 2] = (mGlobalVar.coorTbl[i * 2]);
                                            pttbl_temp[i * 2 + 1] = (mGlobalVar.coorTbl[i * 2 + 1]);
                                        }

                                        // Combo layers are reloaded too, then cleared below. Layer
                                        // i starts at pair maxButton*(i+1); with a maximum of 25
                                        // buttons, layer 0 starts at index 50.
                                        for (int i = 0; i < 4; i++) {
                                            for (int j = 0; j < mGlobalVar.getDeviceMaxButton(); j++) {
                                                combo_pttbl_temp[i][j * 2] = mGlobalVar.coorTbl[(mGlobalVar.getDeviceMaxButton() * (i + 1) + j) * 2];
                                                combo_pttbl_temp[i][j * 2 + 1] = mGlobalVar.coorTbl[(mGlobalVar.getDeviceMaxButton() * (i + 1) + j) * 2 + 1];
                                            }
                                        }

                                        // Sends coordinates to the device through GlobalVar. The
                                        // cleared combo positions below exist only in
                                        // combo_pttbl_temp until save copies them.
                                        mGlobalVar.sendCoordinateToDevice_GP(true);

                                        if (mGlobalVar.getDeviceIndex() == 17)
                                            typedArray = getResources().obtainTypedArray(R.array.gm1_button_images);
                                        else
                                            typedArray = getResources().obtainTypedArray(R.array.hn1_button_images);
                                        // Each normal icon is hidden, moved to its stored centre,
                                        // and shown again only if placed. For example, 16384 on a
                                        // 1080 px panel height gives Y 540 before the half size is
                                        // subtracted.
                                        for (int i = 0; i < typedArray.length(); i++) {
                                            iv_normal_btn[i].setVisibility(View.GONE);
                                            int temp_y = pttbl_temp[i * 2] * panelHeight / 32767;
                                            int temp_x = pttbl_temp[i * 2 + 1] * panelWidth / 32767;
                                            iv_normal_btn[i].setX(temp_x - mImageHalfSize);
                                            iv_normal_btn[i].setY(temp_y - mImageHalfSize);

                                            if ((pttbl_temp[i * 2] != 32767) || (pttbl_temp[i * 2 + 1] != 32767))
                                                iv_normal_btn[i].setVisibility(View.VISIBLE);
                                        }
                                        typedArray.recycle();

                                        // All four layers use the L1 array's length as the slot
                                        // count.
                                        for (int j = 0; j < 4; j++) {
                                            if (mGlobalVar.getDeviceIndex() == 17)
                                                typedArray = getResources().obtainTypedArray(R.array.gm1_button_combo_l1_images);
                                            else
                                                typedArray = getResources().obtainTypedArray(R.array.hn1_button_combo_l1_images);
                                            for (int i = 0; i < typedArray.length(); i++) {
                                                // Slot 8+j is the button whose attribute byte
                                                // enables layer j, and it keeps its position.
                                                if (i == j + 8)
                                                    continue;
                                                combo_pttbl_temp[j][i * 2 + 1] = 32767;
                                                combo_pttbl_temp[j][i * 2] = 32767;
                                                iv_combo_btn[j][i].setVisibility(View.GONE);
                                            }
                                            typedArray.recycle();
                                        }

                                        // Reopening the normal tab lays the unplaced icons out in
                                        // the add/remove grid.
                                        tv_btn_set_add_rmv_nor.performClick();
                                        // The cleared combo positions differ from the stored
                                        // table, so the next save writes them.
                                        bIsChanged = true;
                                    }
                                }).setNegativeButton(ButtonSettingService.this.getResources().getString(R.string.string_pop_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (Settings.canDrawOverlays(ButtonSettingService.this))
                                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else
                            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        alertDialog.show();
                        break;
                    case R.id.layout_button_setting_save:
                        // Coordinates are copied only when something moved. Normal pairs fill
                        // coorTbl from index 0, then layer i fills from pair maxButton*(i+1).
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

                            // Sends the updated coordinates to the device before clearing the
                            // flag.
                            mGlobalVar.sendCoordinateToDevice_GP(true);
                            bIsChanged = false;
                        }

                        // Attributes and events are copied and sent only when an apply or load
                        // method set their flags.
                        if (bIsSaveAttrTable) {
                            for (int i = 0; i < mGlobalVar.getDeviceMaxButton(); i++) {
                                for (int j = 0; j < 3; j++) {
                                    mGlobalVar.attrTbl[i][j] = g_u8tAttrTable[i][j];
                                }
                            }
                            mGlobalVar.sendAttributeToDevice_GP(true);
                            bIsSaveAttrTable = false;
                        }
                        if (bIsSaveAutoEventTbl) {
                            // Only the used part, up to g_u8AutoEventTblUsed bytes, is copied. The
                            // rest of attrEvTbl keeps its old bytes.
                            for (int i = 0; i < (g_u8AutoEventTblUsed & 0xff); i++) {
                                mGlobalVar.attrEvTbl[i] = g_u8tAutoEventTbl[i];
                            }
                            mGlobalVar.sendAttributeEventTableToDevice_GP(true);
                            bIsSaveAutoEventTbl = false;
                        }

                        // The tables are stored for the current package and label on every save,
                        // even when nothing changed.
                        mGlobalVar.saveGameData_GP(mGlobalVar.curPkgName, mGlobalVar.curLabelName, mGlobalVar.coorTbl, mGlobalVar.attrTbl, mGlobalVar.attrEvTbl);
                        bIsChanged = false;
                        break;
                    case R.id.layout_button_setting_visible:
                        // Hiding removes the settings and draw windows and shrinks the toolbar to
                        // 75dp. Showing removes the toolbar, then adds draw, settings and toolbar
                        // again in onCreate's order, with the toolbar widened to 155dp.
                        if (bIsShow) {
                            bIsShow = false;
                            iv_btn_setting_float_visible.setImageResource(R.drawable.visible);
                            tv_btn_setting_float_visible.setText(ButtonSettingService.this.getResources().getString(R.string.string_float_menu_visible));
                            windowManager.removeView(button_setting_layout);
                            if (bIsDrawViewOn) {
                                windowManager.removeView(myDrawView);
                                bIsDrawViewOn = false;
                            }
                            paramsFloat.width = dip2px(ButtonSettingService.this, 75);

                            windowManager.updateViewLayout(btnFloatLayout, paramsFloat);
                        } else {
                            bIsShow = true;
                            iv_btn_setting_float_visible.setImageResource(R.drawable.invisible);

                            tv_btn_setting_float_visible.setText(ButtonSettingService.this.getResources().getString(R.string.string_float_menu_hide));
                            windowManager.removeView(btnFloatLayout);
                            if (!mGlobalVar.getIsAdvSetNeedGuide() && !bIsDrawViewOn) {
                                windowManager.addView(myDrawView, paramsDraw);
                                bIsDrawViewOn = true;
                            }
                            windowManager.addView(button_setting_layout, paramsButtonSetting);
                            paramsFloat.width = dip2px(ButtonSettingService.this, 155);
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
                        // Each plus or minus icon moves its seek bar one step, staying within
                        // 0..max.
                        int progress = sb_advance_setting_fps_delta.getProgress();
                        if (progress < sb_advance_setting_fps_delta.getMax())
                            progress++;
                        sb_advance_setting_fps_delta.setProgress(progress);
                        // The delta bar's max is 40, so its label is progress * 100 / 40; for
                        // example, 10 gives 25%.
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
                        // The interval label is updated by that seek bar's own change listener.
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
            // Toolbar size, reused by the toolbar placement cases.
            int height, width;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Opens the gallery picker: it configures the image loader, lists the gallery
                    // URIs, then fills the grid.
                    case R.id.btn_usercombin_change_bg:
                        initImageLoader(ButtonSettingService.this);
                        getImageUriList();
                        sv_usercombin_bg_list.setVisibility(View.VISIBLE);
                        gv_bg_iv_list.setAdapter(new MyAdapter(ButtonSettingService.this));
                        break;
                    case R.id.btn_usercombin_change_reset:
                        // Only the length is reset. Later recordings overwrite the old data from
                        // index 0.
                        myDrawView.g_u8VirtualMacroLen = 0;
                        break;
                    case R.id.btn_usercombin_change_finish:
                        // Converts the recorded touches into event bytes in g_u8TempAutoEventTbl
                        // before the recording windows go.
                        touch2AEVTbl();

                        if (bIsDrawViewOn) {
                            myDrawView.g_bIsVirtualMacroMode = false;
                            windowManager.removeView(myDrawView);
                            bIsDrawViewOn = false;
                        }

                        // Both recording windows go away. The normal windows then come back in
                        // onCreate's order, with the advanced panel on top.
                        windowManager.removeView(usercombin_layout);
                        windowManager.removeView(button_setting_macro_virtual_bg_layout);
                        // The draw view goes back below the settings layout, as onCreate adds it.
                        if (!mGlobalVar.getIsAdvSetNeedGuide()) {
                            windowManager.addView(myDrawView, paramsDraw);
                            bIsDrawViewOn = true;
                        }
                        windowManager.addView(button_setting_layout, paramsButtonSetting);
                        windowManager.addView(btnFloatLayout, paramsFloat);
                        windowManager.addView(layout_advance_setting, paramsAdvance);
                        // The new recording is described from the scratch table, since nothing is
                        // merged until confirm.
                        tv_layout_advance_setting_macro_virtual_desc.setText(parseTempVirtualEvent());
                        break;
                    case R.id.btn_advance_setting_macro_virtual_set:
                        // The draw view is removed and added again after the background window, so
                        // it lies above the chosen image. The recorded length starts at 0.
                        if (bIsDrawViewOn) {
                            windowManager.removeView(myDrawView);
                            bIsDrawViewOn = false;
                        }
                        windowManager.addView(button_setting_macro_virtual_bg_layout, paramsVirtualMacroBG);
                        if (!bIsDrawViewOn) {
                            windowManager.addView(myDrawView, paramsDraw);
                            myDrawView.g_u8VirtualMacroLen = 0;
                            bIsDrawViewOn = true;
                            myDrawView.g_bIsVirtualMacroMode = true;
                        }
                        // New-macro devices keep two header bytes at the front, so events start at
                        // index 2.
                        if (mGlobalVar.getIsSupportNewMacro_GP() == true) {
                            g_u8ActionTblLen = 2;
                        } else {
                            g_u8ActionTblLen = 0;
                        }
                        // The advanced, toolbar and settings windows go away while the full-panel
                        // recording window is shown.
                        windowManager.removeView(layout_advance_setting);
                        windowManager.removeView(btnFloatLayout);
                        windowManager.removeView(button_setting_layout);
                        windowManager.addView(usercombin_layout, paramsVirtualMacro);
                        // measure(0, 0) gets the toolbar's natural size before it is centred on
                        // the left edge.
                        ll_usercombin_toolbar.measure(0, 0);
                        height = ll_usercombin_toolbar.getMeasuredHeight();
                        ll_usercombin_toolbar.setX(0);
                        ll_usercombin_toolbar.setY((panelHeight - height) / 2);
                        // The position steps back one, so the click below, which steps it forward,
                        // lays the toolbar out at its previous edge. A 0 becomes 5, which the
                        // click wraps back to 0.
                        if (g_u8ToolBarPos > 0)
                            g_u8ToolBarPos--;
                        else
                            g_u8ToolBarPos = 5;
                        iv_usercombin_toolbar_pos.performClick();

                        break;

                    case R.id.btn_advance_setting_macro_btn_set:
                        // Starts recording a button macro: the advanced panel closes and icon taps
                        // add steps.
                        windowManager.removeView(layout_advance_setting);
                        bIsAdvanceSettingOn = false;
                        bIsRecordMacro = true;
                        iv_btn_setting_ring.setVisibility(View.VISIBLE);
                        mMacroBtnStep = 0;
                        // New-macro devices start after the two header bytes.
                        if (mGlobalVar.getIsSupportNewMacro_GP() == true)
                            g_u8ActionTblLen = 2;
                        else
                            g_u8ActionTblLen = 0;

                        // Shows the recording panel with the actions hidden, hides unplaced normal
                        // icons, and hides the icons of enabled combo layers.
                        btnSelectShow();
                        showNormalEmptyBtn(false);
                        hideAllComboBtn(true);
                        break;
                    case R.id.btn_advance_setting_cancel:
                        // Closes the advanced panel and puts the ring back on button mBtnEditFlag
                        // - 1. The panel only opens for a selected button, so that index is at
                        // least 0.
                        windowManager.removeView(layout_advance_setting);
                        bIsAdvanceSettingOn = false;
                        iv_btn_setting_ring.setX(iv_normal_btn[mBtnEditFlag - 1].getX() - (mImgRingSize - mImageHalfSize));
                        iv_btn_setting_ring.setY(iv_normal_btn[mBtnEditFlag - 1].getY() - (mImgRingSize - mImageHalfSize));
                        iv_btn_setting_ring.setVisibility(View.VISIBLE);
                        layout_button_setting_add_remove.setVisibility(View.VISIBLE);
                        bIsRecordMacro = false;
                        hideAllComboBtn(false);
                        showNormalEmptyBtn(true);
                        break;
                    case R.id.btn_advance_setting_confirm:
                        // Merges the panel's choice into the working tables, then reuses cancel to
                        // close.
                        advanceSettingConfirm();
                        btn_advance_setting_cancel.performClick();
                        break;
                    case R.id.btn_advance_setting_macro_virtual_edit:
                        g_bIsVirtualEdit = true;
                        // falls through: the virtual macro is edited in the same editor
                    case R.id.btn_advance_setting_macro_btn_edit:
                        // The editor window replaces the advanced, toolbar and settings windows.
                        windowManager.removeView(layout_advance_setting);
                        windowManager.removeView(btnFloatLayout);
                        windowManager.removeView(button_setting_layout);
                        windowManager.addView(layout_button_setting_macro_edit, paramsMacroEdit);

                        // The scratch table is reloaded from the button's stored slice, at offset
                        // byte [1] with length byte [2].
                        g_u8ActionTblLen = g_u8TempAttrTable[2];
                        System.arraycopy(g_u8tAutoEventTbl, g_u8TempAttrTable[1] & 0xff, g_u8TempAutoEventTbl, 0, g_u8ActionTblLen & 0xff);
                        parseEvToList();

                        // A new adapter is set on each open, over the freshly built listData.
                        myEditAdapter = new MyEditAdapter();
                        lv_button_setting_macro_edit.setAdapter(myEditAdapter);

                        break;
                    case R.id.btn_advance_setting_macro_btn_save:
                    case R.id.btn_advance_setting_quick_import_save:
                        // Exports the button's attribute bytes and stored events to a .kae file.
                        saveAEVData();
                        break;
                    case R.id.btn_advance_setting_macro_btn_import:
                    case R.id.btn_advance_setting_quick_import_load:
                        // Import overwrites the button's settings, so it asks first.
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
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (Settings.canDrawOverlays(ButtonSettingService.this))
                                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else
                            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        alertDialog.show();
                        break;
                    case R.id.btn_advance_setting_quick_import_recommend:
                        // Offers the preset files bundled in the app assets.
                        loadAEVFixData();
                        break;
                    case R.id.btn_button_setting_macro_edit_cancel:
                        // Copies the button's slot of g_u8tAutoEventTbl back over
                        // g_u8TempAutoEventTbl, dropping the edits, before the shared exit path.
                        System.arraycopy(g_u8tAutoEventTbl, (g_u8tAttrTable[g_u8ButtonID][1] & 0xff), g_u8TempAutoEventTbl, 0, (g_u8ActionTblLen & 0xff));
                        // falls through: leaving the editor is the same as on confirm
                    case R.id.btn_button_setting_macro_edit_confirm:
                        // Closing the editor restores the windows in onCreate's order with the
                        // advanced panel on top, then describes the edited sequence from the
                        // scratch table.
                        windowManager.removeView(layout_button_setting_macro_edit);
                        windowManager.addView(button_setting_layout, paramsButtonSetting);
                        windowManager.addView(btnFloatLayout, paramsFloat);
                        windowManager.addView(layout_advance_setting, paramsAdvance);
                        if (g_bIsVirtualEdit)
                            tv_layout_advance_setting_macro_virtual_desc.setText(parseTempVirtualEvent());
                        else
                            tv_advance_setting_macro_btn_desc.setText(parseTempAutoEvent());
                        g_bIsVirtualEdit = false;
                        break;
                    case R.id.rb_advance_setting_normal:
                        // Normal mode offers the combo option only for buttons 8 to 11, the four
                        // buttons whose attributes enable combo layers 0 to 3. Single is then
                        // chosen by default.
                        advanceSettingHideStep2();
                        if (((mBtnEditFlag - 1) >= 8) && ((mBtnEditFlag - 1) <= 11))
                            rb_advance_setting_nor_combo.setVisibility(View.VISIBLE);
                        else
                            rb_advance_setting_nor_combo.setVisibility(View.GONE);
                        mAdvSettingStep1Index = 0;
                        layout_advance_setting_normal.setVisibility(View.VISIBLE);
                        rb_advance_setting_nor_single.setChecked(true);
                        rb_advance_setting_nor_single.performClick();
                        break;
                    case R.id.rb_advance_setting_nor_single:
                        // Each sub-option first hides all sub panels, which also resets
                        // g_u8ActionTblLen to 0.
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
                        // Macro mode defaults to the quick button macro.
                        advanceSettingHideStep2();
                        mAdvSettingStep1Index = 5;
                        layout_advance_setting_macro.setVisibility(View.VISIBLE);
                        rb_advance_setting_macro_btn_quick.setChecked(true);
                        rb_advance_setting_macro_btn_quick.performClick();
                        break;
                    case R.id.rb_advance_setting_macro_btn_quick:
                        // Quick macro shows the stored macro and hides next. Icon taps call its
                        // performClick directly, so it does not need to be visible.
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
                        // Advanced macro works like quick, but the held-key mask starts empty.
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
                        // Virtual macro shows the stored touch macro and its record button.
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
                        // Loads the stored fps values, or defaults, into the seek bars.
                        advanceSettingHideStep3();
                        showAdvSetFPSPull();
                        mAdvSettingStep2Index = 0;
                        layout_advance_setting_fps_pull.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_fps_pull));
                        break;
                    case R.id.rb_advance_setting_swipe:
                        // Swipe mode checks up by default. showAdvSetSwipe then checks the stored
                        // direction and distance of a swipe already set.
                        advanceSettingHideStep2();
                        mAdvSettingStep1Index = 4;
                        layout_advance_setting_swipe.setVisibility(View.VISIBLE);
                        rb_advance_setting_swipe_up.setChecked(true);
                        rb_advance_setting_swipe_up.performClick();
                        showAdvSetSwipe();
                        break;
                    case R.id.rb_advance_setting_swipe_up:
                        // Swipe sub-options are numbered 0 up, 1 down, 2 left, 3 right, 4 up-left,
                        // 5 down-left, 6 up-right, 7 down-right. The apply method reads the
                        // checked radio, not this number.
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
                        // Moba mode defaults to the link option.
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
                        // Range loads the stored range, or defaults, and shows the circle preview.
                        advanceSettingHideStep3();
                        showAdvSetMOBARange();
                        mAdvSettingStep2Index = 0;
                        layout_advance_setting_moba_range.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_moba_range));
                        break;
                    case R.id.rb_advance_setting_quick_import:
                        // Quick import hides both sub levels and shows only the import buttons.
                        advanceSettingHideStep2();
                        advanceSettingHideStep3();
                        mAdvSettingStep1Index = 6;
                        layout_advance_setting_quick_import.setVisibility(View.VISIBLE);
                        tv_btn_setting_advance_detail.setText(ButtonSettingService.this.getResources().getString(R.string.str_advance_setting_quick_import));
                        break;
                    case R.id.rb_btn_setting_combine_press:
                        // Press opens the delay dialog and marks the key as held, so
                        // btnAdvEventShow offers release for it next.
                        mu8BtnAction = 1;
                        btnDelayShow();
                        mBtnActionFlag |= (1L << g_u8EVKey);
                        break;
                    case R.id.rb_btn_setting_combine_release:
                        // Release clears the key's held mark.
                        mu8BtnAction = 2;
                        btnDelayShow();
                        mBtnActionFlag &= (~(1L << g_u8EVKey));
                        break;
                    case R.id.rb_btn_setting_combine_swipe:
                        // Swipe and same-time open the delay dialog without changing the held mask
                        // here. Same-time sets or clears the mark when its dialog is confirmed.
                        mu8BtnAction = 3;
                        btnDelayShow();
                        break;
                    case R.id.rb_btn_setting_combine_same:
                        mu8BtnAction = 4;
                        btnDelayShow();
                        break;
                    default:
                        break;
                    case R.id.iv_usercombin_toolbar_pos:
                        // Cycles 0 left, 1 top, 2 right, 3 bottom. The toolbar is vertical on the
                        // side edges and horizontal on the top and bottom, centred along the edge,
                        // and measured with measure(0, 0) before being placed.
                        g_u8ToolBarPos++;
                        if (g_u8ToolBarPos >= 4)
                            g_u8ToolBarPos = 0;
                        if (g_u8ToolBarPos == 1) {
                            ll_usercombin_toolbar.setOrientation(LinearLayout.HORIZONTAL);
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
                        // Alpha 0 makes the background image invisible; picking an image sets
                        // alpha back to 255.
                        iv_button_setting_macro_virtual_bg.setAlpha(0);
                        sv_usercombin_bg_list.setVisibility(View.GONE);
                        break;
                }
            }
        };

        // 255 matches the btn value that parseEvToList gives coordinate rows.
        button_sub = 255;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Real metrics give the full display size, system bars included.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        mDisplay.getRealMetrics(dm);
        mGlobalVar = (GlobalVar)getApplication();
        // Marks the service as running; onDestroy clears it.
        mGlobalVar.setIsSettingServiceRunning(true);

        settingHandler = new Handler();
        // Sizes follow the device's button count. The event tables are a fixed 250 bytes.
        pttbl_temp = new int[mGlobalVar.getDeviceMaxButton()*2];
        combo_pttbl_temp = new int[4][mGlobalVar.getDeviceMaxButton()*2];
        u8DataBuffer = new byte [64];
        g_u8tAttrTable = new byte [mGlobalVar.getDeviceMaxButton()][3];
        g_u8TempAttrTable = new byte [3];
        g_u8tAutoEventTbl = new byte [250];
        g_u8TempAutoEventTbl = new byte [250];
        iv_normal_btn = new ImageView[25];
        iv_combo_btn = new ImageView[4][23];
        g_u8AutoEventTblUsed = 0;

        paramsFloat = new WindowManager.LayoutParams();
        paramsButtonSetting = new WindowManager.LayoutParams();
        paramsAdvance = new WindowManager.LayoutParams();
        paramsDraw = new WindowManager.LayoutParams();
        paramsVirtualMacro = new WindowManager.LayoutParams();
        paramsVirtualMacroBG = new WindowManager.LayoutParams();
        paramsMacroEdit = new WindowManager.LayoutParams();

        // All windows go through the application's WindowManager.
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);

        paramsButtonSetting.format = PixelFormat.RGBA_8888;
        paramsAdvance.format = PixelFormat.RGBA_8888;
        paramsFloat.format = PixelFormat.RGBA_8888;
        paramsDraw.format = PixelFormat.RGBA_8888;
        paramsVirtualMacro.format = PixelFormat.RGBA_8888;
        paramsVirtualMacroBG.format = PixelFormat.RGBA_8888;
        paramsMacroEdit.format = PixelFormat.RGBA_8888;


        // API 26 and later need TYPE_APPLICATION_OVERLAY for app overlays; older levels use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            paramsButtonSetting.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsAdvance.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsFloat.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsDraw.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsVirtualMacro.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsVirtualMacroBG.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsMacroEdit.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            paramsButtonSetting.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsAdvance.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsFloat.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsDraw.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsVirtualMacro.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsVirtualMacroBG.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsMacroEdit.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // On API 28 and later these windows may extend into a display cutout on the short edges.
        // The advanced panel is not included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            paramsFloat.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsButtonSetting.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsDraw.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsVirtualMacro.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsVirtualMacroBG.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            paramsMacroEdit.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // FLAG_NOT_FOCUSABLE keeps these windows from taking key focus, and touches outside a
        // window reach whatever lies behind it.
        paramsFloat.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsButtonSetting.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsAdvance.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsDraw.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsVirtualMacro.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsVirtualMacroBG.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        paramsMacroEdit.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


        // Top-left gravity makes x and y offsets from the top-left corner.
        paramsButtonSetting.gravity = Gravity.START | Gravity.TOP;
        paramsAdvance.gravity = Gravity.START | Gravity.TOP;
        paramsFloat.gravity = Gravity.START | Gravity.TOP;
        paramsDraw.gravity = Gravity.START | Gravity.TOP;

        Log.d("SOEBSS", String.format("wid=%d, hei=%d",dm.widthPixels,dm.heightPixels));
        panelHeight = dm.heightPixels;
        panelWidth = dm.widthPixels;

        // Panel is always laid out in landscape; remember that the device started in portrait
        if(panelWidth < panelHeight)
        {
          int temp = panelHeight;
          panelHeight = panelWidth;
          panelWidth = temp;
          Log.d("SOEBSS","swap to Landscape Mode");
          bIsORIENTATION_PORTRAIT_mode = true;
        }

        // The settings window covers the whole landscape panel.
        paramsButtonSetting.x = 0;
        paramsButtonSetting.y = 0;
        paramsButtonSetting.width = panelWidth;
        paramsButtonSetting.height = panelHeight;

        paramsVirtualMacroBG.x = 0;
        paramsVirtualMacroBG.y = 0;
        paramsVirtualMacroBG.width = panelWidth;
        paramsVirtualMacroBG.height = panelHeight;

        // From here on, the draw, virtual macro and macro edit windows use the settings window's
        // params object itself. The objects allocated for them above are no longer used.
        paramsDraw = paramsVirtualMacro = paramsMacroEdit = paramsButtonSetting;

        // The toolbar starts a quarter of the panel width from the left, 155dp by 40dp.
        paramsFloat.x = panelWidth / 4;
        paramsFloat.y = 0;
        paramsFloat.width = dip2px(this, 155);
        paramsFloat.height = dip2px(this, 40);



        LayoutInflater inflater = LayoutInflater.from(getApplication());
        // Each layout is inflated with no parent, and gets its window size from the params it is
        // added with.
        button_setting_layout = (AbsoluteLayout) inflater.inflate(R.layout.button_setting_layout, null);
        layout_advance_setting = (AbsoluteLayout) inflater.inflate(R.layout.advance_setting_layout, null);
        btnFloatLayout = (AbsoluteLayout) inflater.inflate(R.layout.button_setting_float_layout, null);
        usercombin_layout = (AbsoluteLayout) inflater.inflate(R.layout.usercombin_layout, null);
        button_setting_macro_virtual_bg_layout = (LinearLayout) inflater.inflate(R.layout.button_setting_macro_virtual_bg_layout, null);
        layout_button_setting_macro_edit = (LinearLayout) inflater.inflate(R.layout.button_setting_macro_edit_layout, null);

        // The draw view gets the notch flag and the screen size from GlobalVar, with height passed
        // as its width and width as its height.
        myDrawView = new MyDrawView(this);
        myDrawView.bHasNotchScreen = mGlobalVar.getIsNotchFlag();
        myDrawView.screenWidth_Pass = mGlobalVar.getScreenHeight();
        myDrawView.screenHeight_Pass = mGlobalVar.getScreenWidth();

        // The draw view is added first, so the settings layout and toolbar lie above it. It is
        // left out while the guide is still needed.
        if(mGlobalVar.getIsAdvSetNeedGuide() == false)
        {
            windowManager.addView(myDrawView, paramsDraw);
            bIsDrawViewOn = true;
        }
        windowManager.addView(button_setting_layout, paramsButtonSetting);
        windowManager.addView(btnFloatLayout, paramsFloat);


        // Working copies of the stored attributes and events; edits stay here until save.
        for(int i = 0;i < mGlobalVar.getDeviceMaxButton();i ++)
        {
            for(int j = 0;j < 3;j++)
            {
                g_u8tAttrTable[i][j] = (byte)mGlobalVar.attrTbl[i][j];
            }
        }

        for(int i = 0;i < 250;i ++)
        {
             g_u8tAutoEventTbl[i] = (byte)mGlobalVar.attrEvTbl[i];
        }

        // Find the end of the used part of the auto event table (start + length of the furthest entry)
        for(int u8ScanIndex = 0;u8ScanIndex < mGlobalVar.getDeviceMaxButton();u8ScanIndex ++)
        {
            // Only buttons with a mode (low six bits non-zero) count. Any slice starting at or
            // past the current end moves the end to its start plus length, so slices 0..6 and
            // 6..11 give 11.
            if ( ((g_u8tAttrTable[u8ScanIndex] [0] & 0x3F) != 0) &&
                    ((g_u8tAttrTable[u8ScanIndex] [1] & 0xFF) >= (g_u8AutoEventTblUsed & 0xFF)) )
            {
                g_u8AutoEventTblUsed = (byte)((g_u8tAttrTable[u8ScanIndex][1] & 0xFF) + (g_u8tAttrTable[u8ScanIndex][2] & 0xFF));
            }
        }

        // Order matters. subLayout finds the toolbar and settings views and draws the icons;
        // advanceSettingInitial finds and wires the advanced views; showAddandRemove places the
        // unplaced-icon grid that the tab clicks use.
        subLayout();
        advanceSettingInitial();
        showAddandRemove();

        // Listens for configuration changes, USB attach and detach, and the app's own content
        // action. onDestroy unregisters it when bIsBroadcastOn is set.
        myBroadcastReceive = new MyBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        intentFilter.addAction("com.syvitro.soeghtool.content");
        registerReceiver(myBroadcastReceive,intentFilter);
        bIsBroadcastOn = true;

        Configuration mConfiguration = getResources().getConfiguration();
        int ori = mConfiguration.orientation;

        g_prvOrientation = ori;

        // Started with a portrait display and a portrait configuration: the service leaves at once
        // through stopAndGoBack.
        if (Configuration.ORIENTATION_PORTRAIT == ori  && bIsORIENTATION_PORTRAIT_mode) {
            Log.d("SOEBSS","ORIENTATION_PORTRAIT Hide Win");
           stopAndGoBack();
        } else {
            // Otherwise the guide service starts if the guide is still needed.
            if(mGlobalVar.getIsAdvSetNeedGuide() == true)
            {
                mGlobalVar.setIsEnterAdvGuide(true);
                startService(new Intent(ButtonSettingService.this,UserGuideService.class));
            }
        }

        // On one device brand at API 26 and later, the service also runs in the foreground with a
        // notification.
        if( Build.BRAND.equalsIgnoreCase("OPPO")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

    }

    /**
     * Creates a low-importance channel and runs the service in the foreground with an ongoing
     * notification, id 0x71. The channel is created before startForeground because on API 26 and
     * later a notification needs an existing channel.
     */
    private void createNotificationChannel() {
        CharSequence name = getString(R.string.app_name);
        // Fixed description, used for the channel and as the notification text.
        String CHANNEL_DESCRIPT = "手易悬浮窗正在运行";
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription(CHANNEL_DESCRIPT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.round_background).
                setContentTitle("手易")
                .setContentText(CHANNEL_DESCRIPT)
                .setAutoCancel(true).setOngoing(true);

        NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(notificationChannel);

        final int NOTIFY_ID = 0x71;
        startForeground(NOTIFY_ID, notificationBuilder.build());
    }

    //Layout Obtainment and Position Assignments
    void subLayout() {
        // Toolbar items live in btnFloatLayout. The test, guide, remove, ring and recording views
        // live in button_setting_layout.
        iv_btn_setting_float_visible = (ImageView) btnFloatLayout.findViewById(R.id.iv_btn_setting_float_visible);
        tv_btn_setting_float_visible = (TextView) btnFloatLayout.findViewById(R.id.tv_btn_setting_float_visible);
        layout_button_setting_visible = (LinearLayout) btnFloatLayout.findViewById(R.id.layout_button_setting_visible);
        layout_button_setting_back = (LinearLayout) btnFloatLayout.findViewById(R.id.layout_button_setting_back);
        layout_button_setting_reset = (LinearLayout) btnFloatLayout.findViewById(R.id.layout_button_setting_reset);
        layout_button_setting_save = (LinearLayout) btnFloatLayout.findViewById(R.id.layout_button_setting_save);
        btn_btn_setting_guide = (Button) button_setting_layout.findViewById(R.id.btn_btn_setting_guide);
        btn_btn_setting_test = (Button) button_setting_layout.findViewById(R.id.btn_btn_setting_test);
        iv_button_setting_remove = (ImageView) button_setting_layout.findViewById(R.id.iv_button_setting_remove);
        btn_btn_setting_advance_next = (Button) button_setting_layout.findViewById(R.id.btn_btn_setting_advance_next);
        btn_btn_setting_advance_confirm = (Button) button_setting_layout.findViewById(R.id.btn_btn_setting_advance_confirm);
        iv_btn_setting_advance_zoom = (ImageView) button_setting_layout.findViewById(R.id.iv_btn_setting_advance_zoom);
        iv_btn_setting_ring = (ImageView) button_setting_layout.findViewById(R.id.iv_btn_setting_ring);
        tv_btn_setting_advance_tip = (TextView) button_setting_layout.findViewById(R.id.tv_btn_setting_advance_tip);
        tv_btn_setting_advance_msg = (TextView) button_setting_layout.findViewById(R.id.tv_btn_setting_advance_msg);

        

        // Toolbar items sit in a row 40dp apart: visible, back, reset, save. The remove target
        // sits below reset, 50dp down.
        layout_button_setting_visible.setX(0);
        layout_button_setting_visible.setY(0);
        layout_button_setting_back.setX(layout_button_setting_visible.getX() + dip2px(this, 40));
        layout_button_setting_back.setY(0);
		// On menu-key devices, the back item's position is sent to the device with
		// tranSet_Value(62, 1, x << 16 | y). onDestroy sends (62, 0, 0) unless the service is left
		// through back.
		if(mGlobalVar.getIsSupportMenuKey() == true)
		{
	        // Menu key position, scaled to the 0..32767 touch range
	        int mX = ((paramsFloat.x + ((int)layout_button_setting_back.getX()) + 1 )* 32767) / panelWidth;
	        // For a 2400 by 1080 panel at density 3: x = (600 + 120 + 1) * 32767 / 2400 = 9843,
	        // and y = 32767 / 1080 = 30.
	        int mY = (32767) /panelHeight;
	        mGlobalVar.menuOnPos_x = mX;
	        mGlobalVar.menuOnPos_y = mY;
	        mGlobalVar.tranSet_Value(62, 1, (mX << 16) | mY);
		}

        layout_button_setting_reset.setX(layout_button_setting_back.getX() + dip2px(this, 40));
        layout_button_setting_reset.setY(0);
        iv_button_setting_remove.setX(layout_button_setting_reset.getX());
        iv_button_setting_remove.setY(dip2px(this, 50));

        layout_button_setting_save.setX(layout_button_setting_reset.getX() + dip2px(this, 40));
        layout_button_setting_save.setY(0);

        // Test sits at half the panel width, with guide 65dp to its right.
        btn_btn_setting_test.setX(panelWidth / 2);
        btn_btn_setting_test.setY(0);

        btn_btn_setting_guide.setX(btn_btn_setting_test.getX() + dip2px(this, 65));
        btn_btn_setting_guide.setY(0);
        
        // All toolbar and recording buttons share onClickListener, which switches on the view id.
        layout_button_setting_back.setOnClickListener(onClickListener);
        layout_button_setting_visible.setOnClickListener(onClickListener);
        layout_button_setting_reset.setOnClickListener(onClickListener);
        layout_button_setting_save.setOnClickListener(onClickListener);
        btn_btn_setting_guide.setOnClickListener(onClickListener);
        btn_btn_setting_test.setOnClickListener(onClickListener);

        btn_btn_setting_advance_next.setOnClickListener(onClickListener);
        btn_btn_setting_advance_confirm.setOnClickListener(onClickListener);
        iv_btn_setting_advance_zoom.setOnClickListener(onClickListener);
        layout_btn_setting_adv_func_btn_action = (LinearLayout) 
            button_setting_layout.findViewById(R.id.layout_btn_setting_adv_func_btn_action);

        // Icon half size is 20dp scaled by (size setting + 5) / 10: setting 5 keeps 20dp and
        // setting 10 gives 30dp.
        mImageHalfSize = (int)((float)dip2px(this, 20) * (mGlobalVar.getPt_Tbl_View_Size() + 5) /10);
        mImageHalfZoomUpSize = mImageHalfSize * 2;

        ViewGroup.LayoutParams layoutParams = iv_btn_setting_ring.getLayoutParams();
        // Ring alpha is the alpha setting / 10, so 7 gives 0.7. The ring's size is scaled by the
        // same factor as the icons.
        iv_btn_setting_ring.setAlpha(mGlobalVar.getPt_Tbl_View_Alpha() / 10.0f);
        layoutParams.width = (int) (layoutParams.width * ((float)(mGlobalVar.getPt_Tbl_View_Size() + 5) / 10));
        layoutParams.height = (int) (layoutParams.height * ((float)(mGlobalVar.getPt_Tbl_View_Size() + 5) / 10));

        // Half the scaled ring height, used to centre the ring on icons.
        mImgRingSize =  layoutParams.height/2;
	        
        layout_btn_view = (AbsoluteLayout) button_setting_layout.findViewById(R.id.layout_btn_view);
        layout_btn_setting_advance = (LinearLayout) button_setting_layout.findViewById(R.id.layout_btn_setting_advance);
        ll_layout_btn_setting_advance_sub = (LinearLayout) button_setting_layout.findViewById(R.id.ll_layout_btn_setting_advance_sub);
        layout_button_setting_add_remove = (LinearLayout) button_setting_layout.findViewById(R.id.layout_button_setting_add_remove);

        ViewGroup.LayoutParams layoutParamsAdvance = layout_btn_setting_advance.getLayoutParams();
        // The recording panel sits a quarter of the panel width in and 40dp down, and is half the
        // panel wide and tall.
        layout_btn_setting_advance.setX(panelWidth / 4);
        layout_btn_setting_advance.setY(dip2px(this, 40));
        layoutParamsAdvance.width = panelWidth / 2;
        layoutParamsAdvance.height = panelHeight / 2;

        // Needs mImageHalfSize from above, since it sizes and places every icon.
        showFloatImage();

        // A tap on the settings layout that lands inside the toolbar's visible or back item clicks
        // that item. The check uses screen coordinates: toolbar window offset plus item position.
        button_setting_layout.setOnTouchListener(new View.OnTouchListener() {
            int prevX, prevY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int event_x0 = (int)event.getRawX();
                int event_y0 = (int)event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        prevX = event_x0;
                        prevY = event_y0;
                        break;
                    case MotionEvent.ACTION_UP:
                        int BOUNCE_RANGE = 10;
                        // bIsNeedClick is true when the finger moved more than 10 px on either
                        // axis; in that case the tap is ignored.
                        boolean bIsNeedClick = (Math.abs(prevX - event_x0) > BOUNCE_RANGE) || (Math.abs(prevY - event_y0) > BOUNCE_RANGE);
                        if(bIsNeedClick == false)
                        {
                            if((prevX >= paramsFloat.x + layout_button_setting_visible.getX())
                                && (prevX <= (paramsFloat.x + layout_button_setting_visible.getX() + layout_button_setting_visible.getWidth()))    
                                && (prevY >= paramsFloat.y + layout_button_setting_visible.getY())
                                && (prevY <= (paramsFloat.y + layout_button_setting_visible.getY() + layout_button_setting_visible.getHeight())))
                            {
                                layout_button_setting_visible.performClick();
                            }
                            else if((prevX >= paramsFloat.x + layout_button_setting_back.getX())
                                && (prevX <= (paramsFloat.x + layout_button_setting_back.getX() + layout_button_setting_back.getWidth()))    
                                && (prevY >= paramsFloat.y + layout_button_setting_back.getY())
                                && (prevY <= (paramsFloat.y + layout_button_setting_back.getY() + layout_button_setting_back.getHeight())))
                            {
                                layout_button_setting_back.performClick();
                            }
                            
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }

                // Returns false, so the event is not consumed.
                return false;
            }
        });

        btnFloatLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Menu key release stops the guide if one is pending, then acts as back.
                if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP)
                {
                   if(mGlobalVar.getIsAdvSetNeedGuide() == true)
						{
						Intent mIntent = new Intent(ButtonSettingService.this, UserGuideService.class);
						stopService(mIntent);
						}
                    layout_button_setting_back.performClick();
                }
                return false;
            }
        });
        
        

    }


    /**
     * Converts dp to px, rounding to nearest: dp times density plus 0.5, truncated. For example,
     * 75dp at density 1.5 gives 113.
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }

	/**
	 * Brings the float menu back, by broadcast if its service runs or by starting it, then stops
	 * this service; onDestroy then removes the windows. Clearing bIsNeedCloseMenu keeps onDestroy
	 * from sending the menu-off value.
	 */
	public void stopAndGoBack() {
		if (mGlobalVar.getIsFloatServiceRunning())
		{
			Intent mIntent = new Intent();
			mIntent.setAction("com.syvitro.soeghtool.floatview");
			mIntent.putExtra("Visibility", "Show");
			sendBroadcast(mIntent);
		}
		else
		{
			Intent mIntent = new Intent(ButtonSettingService.this, FloatMenuService.class);
			startService(mIntent);
		}
		bIsNeedCloseMenu = false;
		stopSelf();
	}

    /**
     * Creates the normal and combo icons on the first call and refreshes them on later ones:
     * images, positions from GlobalVar, alpha, visibility and listeners. bIsImageAlreadyCreate
     * keeps later calls from adding the views a second time.
     */
    void showFloatImage() {

        // Normal positions are reloaded from coorTbl, dropping unsaved drags.
        System.arraycopy(mGlobalVar.coorTbl, 0, pttbl_temp, 0, mGlobalVar.getDeviceMaxButton() * 2);
        final TypedArray ta;
        TypedArray ta_combo;

        if( mGlobalVar.getDeviceIndex() == 17 )
            ta = getResources().obtainTypedArray( R.array.gm1_button_images );
        else
            ta = getResources().obtainTypedArray( R.array.hn1_button_images );

        int resource_number = ta.length();
        int[] btn_resource = new int[resource_number];
        // 1 shows the icon and 0 hides it, worked out per icon below.
        int bIsAdvSetBtnAvailable = 1;
        // Normal Button
        for (int i= 0 ; i < resource_number ; i++ ) {

            if( !bIsImageAlreadyCreate ) {
                iv_normal_btn[i] = new ImageView(this);
            }
            // GM1 Slide switch handle
            if( i==8 && mGlobalVar.getDeviceIndex() == 17 ) {
                // Index 8 on device 17 is hidden when byte 0 of the device reply has bit 0x10 set.
                // A failed read leaves it shown.
                if( mGlobalVar.tranGet_Value( 0x62, 0xFF, 0xFF, u8DataBuffer) ) {
                    if( (u8DataBuffer[0 ]&0x10) == 0x10 )
                        bIsAdvSetBtnAvailable = 0;
                    else
                        bIsAdvSetBtnAvailable = 1;
                } else
                    bIsAdvSetBtnAvailable = 1;
            } else
                bIsAdvSetBtnAvailable = 1;

            btn_resource[i]=  ta.getResourceId(i, 0);
            iv_normal_btn[i].setImageResource(btn_resource[i]);
            // Coordinates are scaled to 0..32767; 32767 on both axes means the button is not placed
            int avaliable_y = pttbl_temp[i*2] * panelHeight / 32767;
            int avaliable_x = pttbl_temp[i*2+1] * panelWidth / 32767;
            iv_normal_btn[i].setX( avaliable_x - mImageHalfSize);
            iv_normal_btn[i].setY(avaliable_y - mImageHalfSize);
            // Each icon is twice the half size on each side.
            final ViewGroup.LayoutParams button_img = new ViewGroup.LayoutParams( mImageHalfSize * 2, mImageHalfSize * 2);

            iv_normal_btn[i].setAlpha(mGlobalVar.getPt_Tbl_View_Alpha() / 10.0f);
            // An icon with no position is hidden.
            if( pttbl_temp[i*2] == 32767
                    && pttbl_temp[i*2+1] == 32767 )
                bIsAdvSetBtnAvailable = 0;
            if( bIsAdvSetBtnAvailable==1 )
                iv_normal_btn[i].setVisibility(View.VISIBLE);
            else
                iv_normal_btn[i].setVisibility(View.GONE);

            // Only the first call adds the icons; the listeners are replaced on every call.
            if( !bIsImageAlreadyCreate )
                button_setting_layout.addView(iv_normal_btn[i], button_img);
            final int f_i = i;

            // OnClickListener
            iv_normal_btn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( !mGlobalVar.getIsAdvSetNeedGuide() && bIsDrawViewOn && bIsTestOn )
                        return;
                    if( bIsRecordMacro ) {
                        iv_btn_setting_ring.setX(v.getX() - (mImgRingSize - mImageHalfSize));
                        iv_btn_setting_ring.setY(v.getY() - (mImgRingSize - mImageHalfSize));
                        // && binds tighter than ||, so a tap is refused past 10 steps in quick
                        // mode or past 20 in any mode.
                        if( mMacroBtnStep > 10 && mAdvSettingStep2Index == 0 || mMacroBtnStep > 20 )
                            Toast.makeText(ButtonSettingService.this, getString(R.string.string_pop_button_setting_advance_step_over), Toast.LENGTH_SHORT).show();
                        else {
                            mBtnEditRecordingFlag = f_i + 1;
                            g_u8EVKey = f_i;
                            btn_btn_setting_advance_next.performClick();
                        }

                    }
                    else {
                        // Only buttons below the left rocker index get an advanced panel.
                        if( mBtnEditFlag == f_i + 1 && f_i < mGlobalVar.getDeviceLeftRockerIndex()) {
                            iv_btn_setting_ring.setVisibility(View.GONE);
                            TypedArray ta_adv = null;
                            if( mGlobalVar.getDeviceIndex() == 17 )
                                ta_adv = getResources().obtainTypedArray( R.array.gm1_button_images );
                            else
                                ta_adv = getResources().obtainTypedArray( R.array.hn1_button_images );

                            int btn_adv_resource=  ta_adv.getResourceId(f_i, 0);
                            iv_advance_setting_btn.setImageResource(btn_adv_resource);
                            // The panel window is added, and advanceSettingShow loads this
                            // button's attributes and checks its mode.
                            windowManager.addView(layout_advance_setting, paramsAdvance);
                            bIsAdvanceSettingOn = true;
                            advanceSettingShow(f_i);
                            layout_button_setting_add_remove.setVisibility(View.GONE);
                            ta_adv.recycle();
                        }
                        else
                            mBtnEditFlag = f_i + 1;
                    }
                }
            });

            // Drag button to move
            iv_normal_btn[i].setOnTouchListener(new View.OnTouchListener() {
                // Raw position at touch down, used to tell a drag from a tap.
                int originalPos_x = 0, originalPos_y = 0;
                // Keeps the last two touch timestamps. After the shift at ACTION_UP, touchTimes[0]
                // is the ACTION_DOWN time, so the check below measures how long the button was
                // held.
                long[]  touchTimes = new long[2];
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    boolean ret = false;
                    // While recording, the listener returns false so the click listener records
                    // the tap.
                    if( bIsRecordMacro ) {
                        Log.d("SOEBSS", "Recording");
                        ret = false;
                    }
                    else if( !mGlobalVar.getIsAdvSetNeedGuide() && bIsDrawViewOn && bIsTestOn ) {
                        // Test mode forwards the touch to the draw view.
                        myDrawView.onTouchEvent(event);
                        ret = false;
                    }
                    else {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Same timestamp shift as at ACTION_UP; the ring then appears on
                                // the touched icon.
                                System.arraycopy(touchTimes, 1, touchTimes, 0, touchTimes.length - 1);
                                touchTimes[touchTimes.length - 1] = SystemClock.uptimeMillis();
                                originalPos_x = (int) event.getRawX();
                                originalPos_y = (int) event.getRawY();
                                iv_btn_setting_ring.setX(v.getX() - (mImgRingSize - mImageHalfSize));
                                iv_btn_setting_ring.setY(v.getY() - (mImgRingSize - mImageHalfSize));
                                iv_btn_setting_ring.setVisibility(View.VISIBLE);
                                ret = false;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // A move more than 10 px from the down point is a drag: the icon
                                // follows the finger and its centre is stored on the 0..32767
                                // scale. A centre at raw Y 540 on a 1080 px panel stores 540 *
                                // 32767 / 1080 = 16383.
                                if (Math.abs(originalPos_x - (int) event.getRawX()) > 10 || Math.abs(originalPos_y - (int) event.getRawY()) > 10) {
                                    bIsChanged = true;
                                    int x_cord = (int) event.getRawX() - mImageHalfSize;
                                    int y_cord = (int) event.getRawY() - mImageHalfSize;
                                    v.setX(x_cord);
                                    v.setY(y_cord);
                                    pttbl_temp[f_i * 2] = (y_cord + mImageHalfSize) * 32767 / panelHeight;
                                    pttbl_temp[f_i * 2 + 1] = (x_cord + mImageHalfSize) * 32767 / panelWidth;

                                    iv_btn_setting_ring.setX(v.getX() - (mImgRingSize - mImageHalfSize));
                                    iv_btn_setting_ring.setY(v.getY() - (mImgRingSize - mImageHalfSize));
                                    // While dragging, the add/remove panel and unplaced icons hide
                                    // and the remove target shows.
                                    layout_button_setting_add_remove.setVisibility(View.GONE);
                                    showNormalEmptyBtn(false);
                                    iv_button_setting_remove.setVisibility(View.VISIBLE);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                System.arraycopy(touchTimes, 1, touchTimes, 0, touchTimes.length - 1);
                                touchTimes[touchTimes.length - 1] = SystemClock.uptimeMillis();
                                iv_btn_setting_ring.setX(v.getX() - (mImgRingSize - mImageHalfSize));
                                iv_btn_setting_ring.setY(v.getY() - (mImgRingSize - mImageHalfSize));
                                // Dropped on the remove icon: unplace the button
                                if (v.getX() > (iv_button_setting_remove.getX() - iv_button_setting_remove.getWidth() / 2)
                                        && v.getX() < (iv_button_setting_remove.getX() + iv_button_setting_remove.getWidth() / 2)
                                        && v.getY() > (iv_button_setting_remove.getY() - iv_button_setting_remove.getHeight() / 2)
                                        && v.getY() < (iv_button_setting_remove.getY() + iv_button_setting_remove.getHeight() / 2)) {
                                    pttbl_temp[f_i * 2] = 32767;
                                    pttbl_temp[f_i * 2 + 1] = 32767;
                                    v.setVisibility(View.GONE);
                                    iv_btn_setting_ring.setVisibility(View.GONE);
                                }
                                // After any drop the add/remove panel returns and the normal tab
                                // is redrawn, which places a just-removed icon in the unplaced
                                // grid.
                                layout_button_setting_add_remove.setVisibility(View.VISIBLE);
                                iv_button_setting_remove.setVisibility(View.GONE);
                                tv_btn_set_add_rmv_nor.performClick();

                                // Held for at least 300 ms: mark the button as selected for editing
                                if (SystemClock.uptimeMillis() - touchTimes[0] < 300) {
                                    ret = false;
                                } else {
                                    mBtnEditFlag = f_i + 1;
                                    ret = true;
                                }
                                break;
                        }
                    }

                    return ret;
                }
            });
        }
        ta.recycle();

        // Combo Button
        for (int i=0 ; i<4 ; i++ ) {

            if( mGlobalVar.getDeviceIndex() == 17 ) {
                if (i == 1)
                    ta_combo = getResources().obtainTypedArray(R.array.gm1_button_combo_r1_images);
                else if (i == 2)
                    ta_combo = getResources().obtainTypedArray(R.array.gm1_button_combo_l2_images);
                else if (i == 3)
                    ta_combo = getResources().obtainTypedArray(R.array.gm1_button_combo_r2_images);
                else
                    ta_combo = getResources().obtainTypedArray(R.array.gm1_button_combo_l1_images);
            }
            else {
                if (i == 1)
                    ta_combo = getResources().obtainTypedArray(R.array.hn1_button_combo_r1_images);
                else if (i == 2)
                    ta_combo = getResources().obtainTypedArray(R.array.hn1_button_combo_l2_images);
                else if (i == 3)
                    ta_combo = getResources().obtainTypedArray(R.array.hn1_button_combo_r2_images);
                else
                    ta_combo = getResources().obtainTypedArray(R.array.hn1_button_combo_l1_images);
            }

            int resource_number_combo = ta_combo.length();
            int[] btn_combo_resource = new int[resource_number_combo];

            // Combo set attributes start at index 8
            int bEnableCombo = 0;
            // Layer i is shown only when button 8+i's attribute byte has both top bits (0xC0), as
            // the combo on option sets.
            bEnableCombo = ((g_u8tAttrTable[8+i][0]&0xC0) == 0xC0 ) ? 1 : 0;
            // Layer i's positions start at pair maxButton*(i+1) of coorTbl.
            for( int j=0 ; j<mGlobalVar.getDeviceMaxButton() ; j++ ) {
                combo_pttbl_temp[i][j*2] = mGlobalVar.coorTbl[((i+1)*mGlobalVar.getDeviceMaxButton()+j)*2];
                combo_pttbl_temp[i][j*2+1] = mGlobalVar.coorTbl[((i+1)*mGlobalVar.getDeviceMaxButton()+j)*2+1];
            }
            for (int ii= 0 ; ii < resource_number_combo ; ii++ ) {
                boolean b_bIsDisplayNumber = true;
                // Unplaced button
                if( combo_pttbl_temp[i][2*ii] ==  32767 && combo_pttbl_temp[i][2*ii+1] ==  32767 )
                    b_bIsDisplayNumber = false;
                // Slot 8+i is the layer's enabling button itself and is never shown in that layer.
                if( ii == 8 + i )
                    b_bIsDisplayNumber = false;

                int avaliable_x = combo_pttbl_temp[i][ii*2+1] * panelWidth / 32767;
                int avaliable_y = combo_pttbl_temp[i][ii*2] * panelHeight / 32767;

                if( !bIsImageAlreadyCreate )
                    iv_combo_btn[i][ii] = new ImageView(this);
                btn_combo_resource[ii]=  ta_combo.getResourceId(ii, 0);
                iv_combo_btn[i][ii].setImageResource(btn_combo_resource[ii]);

                iv_combo_btn[i][ii].setX(avaliable_x - mImageHalfSize);
                iv_combo_btn[i][ii].setY(avaliable_y - mImageHalfSize);

                ViewGroup.LayoutParams button_img = new ViewGroup.LayoutParams(mImageHalfSize * 2, mImageHalfSize * 2);

                iv_combo_btn[i][ii].setAlpha(mGlobalVar.getPt_Tbl_View_Alpha() / 10.0f);
                // None combo set
                if( !b_bIsDisplayNumber || bEnableCombo == 0 )
                    iv_combo_btn[i][ii].setVisibility(View.GONE);
                else
                    iv_combo_btn[i][ii].setVisibility(View.VISIBLE);

                if( !bIsImageAlreadyCreate )
                    button_setting_layout.addView(iv_combo_btn[i][ii], button_img);
                final int temp_i = i;
                final int temp_ii = ii;
                // Combo icons have no click listener, so recording happens here at touch. The key
                // is 0x20 | layer << 4 | slot and the marker is (slot + 1) | layer << 4, so layer
                // 1 slot 3 gives key 0x33 and marker 0x14.
                iv_combo_btn[i][ii].setOnTouchListener(new View.OnTouchListener() {
                    int originalPos_x = 0, originalPos_y = 0;

                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        // Returns true by default, consuming the touch.
                        boolean ret = true;
                        if( bIsRecordMacro ) {
                            iv_btn_setting_ring.setX(v.getX() - (mImgRingSize - mImageHalfSize));
                            iv_btn_setting_ring.setY(v.getY() - (mImgRingSize - mImageHalfSize));
                            if( mMacroBtnStep > 10 && mAdvSettingStep2Index == 0 || mMacroBtnStep > 20 )
                                Toast.makeText(ButtonSettingService.this, getString(R.string.string_pop_button_setting_advance_step_over), Toast.LENGTH_SHORT).show();
                            else {
                                mBtnEditRecordingFlag = temp_ii + 1 | temp_i << 4;
                                g_u8EVKey = 0x20 | temp_i << 4 | temp_ii;
                                btn_btn_setting_advance_next.performClick();
                            }
                            ret = false;

                        }
                        else {
                            if( !mGlobalVar.getIsAdvSetNeedGuide() && bIsDrawViewOn && bIsTestOn) {
                                myDrawView.onTouchEvent(event);
                                ret = true;
                            }
                            else {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        originalPos_x = (int) event.getRawX();
                                        originalPos_y = (int) event.getRawY();
                                        iv_btn_setting_ring.setX(v.getX() - (mImgRingSize - mImageHalfSize));
                                        iv_btn_setting_ring.setY(v.getY() - (mImgRingSize - mImageHalfSize));
                                        iv_btn_setting_ring.setVisibility(View.VISIBLE);
                                        ret = true;
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        // Dragging works as for normal icons, storing into this
                                        // layer's row.
                                        if (Math.abs(originalPos_x - (int) event.getRawX()) > 10 || Math.abs(originalPos_y - (int) event.getRawY()) > 10) {

                                            bIsChanged = true;
                                            int x_cord = (int) event.getRawX() - mImageHalfSize;
                                            int y_cord = (int) event.getRawY() - mImageHalfSize;
                                            v.setX(x_cord);
                                            v.setY(y_cord);

                                            combo_pttbl_temp[temp_i][(temp_ii << 1)] = (y_cord + mImageHalfSize) * 32767 / panelHeight;
                                            combo_pttbl_temp[temp_i][(temp_ii << 1) + 1] = (x_cord + mImageHalfSize) * 32767 / panelWidth;

                                            iv_btn_setting_ring.setX(v.getX() - (mImgRingSize - mImageHalfSize));
                                            iv_btn_setting_ring.setY(v.getY() - (mImgRingSize - mImageHalfSize));
                                            showComboEmptyBtn(false);
                                            layout_button_setting_add_remove.setVisibility(View.GONE);
                                            iv_button_setting_remove.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        iv_btn_setting_ring.setX(v.getX() - (mImgRingSize - mImageHalfSize));
                                        iv_btn_setting_ring.setY(v.getY() - (mImgRingSize - mImageHalfSize));
                                        // Dropped on the remove icon: unplace the button
                                        if (v.getX() > (iv_button_setting_remove.getX() - iv_button_setting_remove.getWidth() / 2)
                                                && v.getX() < (iv_button_setting_remove.getX() + iv_button_setting_remove.getWidth() / 2)
                                                && v.getY() > (iv_button_setting_remove.getY() - iv_button_setting_remove.getHeight() / 2)
                                                && v.getY() < (iv_button_setting_remove.getY() + iv_button_setting_remove.getHeight() / 2)) {
                                            combo_pttbl_temp[temp_i][(temp_ii << 1)] = 32767;
                                            combo_pttbl_temp[temp_i][(temp_ii << 1) + 1] = 32767;
                                            v.setVisibility(View.GONE);
                                            iv_btn_setting_ring.setVisibility(View.GONE);
                                        }
                                        layout_button_setting_add_remove.setVisibility(View.VISIBLE);
                                        iv_button_setting_remove.setVisibility(View.GONE);
                                        // After any drop the combo tab is redrawn.
                                        tv_btn_set_add_rmv_combo.performClick();
                                        ret = true;
                                        break;
                                }
                            }
                        }

                        return ret;
                    }
                });
            }

            ta_combo.recycle();
        }
        // Later calls reuse the icons already added.
        bIsImageAlreadyCreate = true;
    }

    /**
     * With show true, lays unplaced normal icons out in a 7-column grid from start_x, start_y,
     * with cells twice the half size; the ninth one (total 8) goes to column 1, row 1. With false,
     * hides them. Placed icons are left alone.
     */
    void showNormalEmptyBtn(boolean show)
    {
        int i;
        byte total=0;
        TypedArray iv_button_icon;

        if(mGlobalVar.getDeviceIndex() == 17)
            iv_button_icon= getResources().obtainTypedArray(R.array.gm1_button_images);
        else
            iv_button_icon= getResources().obtainTypedArray(R.array.hn1_button_images);

        for(i=0;i<iv_button_icon.length();i++)
        {
            // 32767 in both coordinates marks a button that has not been placed
            if(pttbl_temp[i*2] == 32767 && pttbl_temp[i*2+1] == 32767)
            {
                if(show)
                {
                    iv_normal_btn[i].setX(start_x+total%7*mImageHalfSize*2);
                    iv_normal_btn[i].setY(start_y+total/7*mImageHalfSize*2);
                    iv_normal_btn[i].setVisibility(View.VISIBLE);

                    total++;
                }
                else
                    iv_normal_btn[i].setVisibility(View.GONE);
            }
        }
        iv_button_icon.recycle();
    }

    /**
     * Only layers enabled by 0xC0 on button 8+i are touched; icons in disabled layers keep their
     * visibility. All layers use the L1 array's length as the slot count.
     */
    void hideAllComboBtn(boolean hide)
    {
        int i,j;
        TypedArray iv_button_icon;

        if(hide)
        {
            for(i=0;i<4;i++)
            {
                if(mGlobalVar.getDeviceIndex() == 17)
                    iv_button_icon= getResources().obtainTypedArray(R.array.gm1_button_combo_l1_images);
                else
                    iv_button_icon= getResources().obtainTypedArray(R.array.hn1_button_combo_l1_images);

                if((g_u8tAttrTable[i+8][0]&0xc0) == 192)
                {
                    for (j = 0; j < iv_button_icon.length(); j++)
                    {
                        if(j == (8+i)) continue;
                        // With hide true, every icon in an active combo row except its own slot is
                        // hidden. With false, only icons that have been placed are made visible
                        // again.
                        iv_combo_btn[i][j].setVisibility(View.GONE);
                    }
                }
                iv_button_icon.recycle();
            }
        }
        else
        {
            for(i=0;i<4;i++)
            {
                if(mGlobalVar.getDeviceIndex() == 17)
                    iv_button_icon= getResources().obtainTypedArray(R.array.gm1_button_combo_l1_images);
                else
                    iv_button_icon= getResources().obtainTypedArray(R.array.hn1_button_combo_l1_images);

                if((g_u8tAttrTable[i+8][0]&0xc0) == 192)
                {
                    for (j = 0; j < iv_button_icon.length(); j++)
                    {
                        if(j == (8+i)) continue;
                        if(combo_pttbl_temp[i][j*2] == 32767 && combo_pttbl_temp[i][j*2+1] == 32767)
                            continue;
                        iv_combo_btn[i][j].setVisibility(View.VISIBLE);
                    }
                }
                iv_button_icon.recycle();
            }
        }


    }

    /**
     * Unplaced icons of all enabled layers share one 7-column grid, with the count running on
     * across layers. With show false they are hidden instead.
     */
    void showComboEmptyBtn(boolean show)
    {
        int i,j;
        byte total=0;
        TypedArray iv_button_icon;

        for(i=0;i<4;i++)
        {
            if(mGlobalVar.getDeviceIndex() == 17)
                iv_button_icon= getResources().obtainTypedArray(R.array.gm1_button_combo_l1_images);
            else
                iv_button_icon= getResources().obtainTypedArray(R.array.hn1_button_combo_l1_images);

            if((g_u8tAttrTable[i+8][0]&0xc0) == 192)
            {
                for (j = 0; j < iv_button_icon.length(); j++)
                {
                    if(j == (8+i)) continue;

                    if(combo_pttbl_temp[i][j*2] == 32767 && combo_pttbl_temp[i][j*2+1] == 32767)
                    {
                        if(show)
                        {
                            iv_combo_btn[i][j].setX(start_x+total%7*mImageHalfSize*2);
                            iv_combo_btn[i][j].setY(start_y+total/7*mImageHalfSize*2);
                            iv_combo_btn[i][j].setVisibility(View.VISIBLE);

                            total++;
                        }
                        else
                            iv_combo_btn[i][j].setVisibility(View.GONE);
                    }
                }
            }
            iv_button_icon.recycle();
        }

        ViewGroup.LayoutParams lp = layout_button_setting_add_remove.getLayoutParams();
        // The add/remove panel grows to 40dp plus one row of cells per 7 icons, plus one row, and
        // never shrinks here. Nine icons with a 60 px half size need 40dp plus 120 * 2 px.
        if(lp.height < (dip2px(this,40)+(mImageHalfSize*2*(1+(total/7)))))
        {
            lp.height = dip2px(this,40)+(mImageHalfSize*2*(1+(total/7)));
        }
    }

    /**
     * Places the add/remove panel 100dp left of the panel centre and 60dp down, sets the grid
     * origin 40dp below its top, and wires the two tabs. The normal tab's grid is shown first.
     */
    void showAddandRemove()
    {
        layout_button_setting_add_remove.setX((panelWidth/2)-dip2px(this,100));
        layout_button_setting_add_remove.setY(dip2px(this,60));

        start_x = (int)layout_button_setting_add_remove.getX();
        start_y = (int)layout_button_setting_add_remove.getY()+dip2px(this,40);

        Log.d("SOEBSS", String.format("x=%d,y=%d",start_x,start_y));

        layout_btn_set_add_rmv_combo = (LinearLayout) button_setting_layout.findViewById(R.id.layout_btn_set_add_rmv_combo);


        tv_btn_set_add_rmv_nor = (TextView)button_setting_layout.findViewById(R.id.tv_btn_set_add_rmv_nor);
        tv_btn_set_add_rmv_combo = (TextView)button_setting_layout.findViewById(R.id.tv_btn_set_add_rmv_combo);

        gv_btn_set_add_rmv_nor = (MyGridView)button_setting_layout.findViewById(R.id.gv_btn_set_add_rmv_nor);
        gv_btn_set_add_rmv_combo = (MyGridView)button_setting_layout.findViewById(R.id.gv_btn_set_add_rmv_combo);

        sv_btn_set_add_rmv_nor = (ScrollView) button_setting_layout.findViewById(R.id.sv_btn_set_add_rmv_nor);
        sv_btn_set_add_rmv_combo = (ScrollView) button_setting_layout.findViewById(R.id.sv_btn_set_add_rmv_combo);

        tv_btn_set_add_rmv_nor.setOnClickListener(new TextView.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // The normal tab shows its list, highlights itself, and lays out unplaced normal
                // icons while hiding unplaced combo ones. The combo tab below does the reverse.
                sv_btn_set_add_rmv_nor.setVisibility(View.VISIBLE);
                sv_btn_set_add_rmv_combo.setVisibility(View.GONE);

                tv_btn_set_add_rmv_nor.setBackgroundColor(getResources().getColor(R.color.colorTextOrange));
                tv_btn_set_add_rmv_combo.setBackgroundColor(Color.rgb(192,192,192));

                showNormalEmptyBtn(true);
                showComboEmptyBtn(false);

            }
        });

        tv_btn_set_add_rmv_combo.setOnClickListener(new TextView.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                sv_btn_set_add_rmv_nor.setVisibility(View.GONE);
                sv_btn_set_add_rmv_combo.setVisibility(View.VISIBLE);

                tv_btn_set_add_rmv_combo.setBackgroundColor(getResources().getColor(R.color.colorTextOrange));
                tv_btn_set_add_rmv_nor.setBackgroundColor(Color.rgb(192,192,192));

                showNormalEmptyBtn(false);
                showComboEmptyBtn(true);
            }
        });

        showNormalEmptyBtn(true);
    }

    void showAdvSetNorContinue()
    {
        int continue_inv;
        // For a stored continue mode (8), the interval is the first event byte times 10 ms, so 15
        // gives 150 ms.
        if((g_u8TempAttrTable[0]&0x3f) == 8)
        {
            continue_inv = (g_u8tAutoEventTbl[g_u8TempAttrTable[1]&255]&255)*10;
            sb_advance_setting_continue_inv.setProgress(continue_inv);
            String temp = String.valueOf(continue_inv)+" "+getResources().getString(R.string.string_input_pop_delay_ms);
            tv_advance_setting_continue_inv.setText(temp);
            rb_adv_set_nor_combo_off.setChecked(true);
        }
    }

    void showAdvSetNorCombo()
    {
        // Both top bits set means combo on.
        if((g_u8TempAttrTable[0]&0xc0) == 192)
            rb_adv_set_nor_combo_on.setChecked(true);
        else
            rb_adv_set_nor_combo_off.setChecked(true);
    }

    void showAdvSetMOBALink()
    {
        // The flip option is shown only on menu-key devices.
        if(mGlobalVar.getIsSupportMenuKey()) ckb_adv_set_moba_dir_flip.setVisibility(View.VISIBLE);

        // For a stored link mode (1), bit 0x80 checks left, 0x40 checks right and 0x08 checks
        // flip. When both direction bits are set, right wins because it unchecks left. Other modes
        // default to left.
        if((g_u8TempAttrTable[0]&0x3f) == 1)
        {
            if((g_u8tAutoEventTbl[g_u8TempAttrTable[1]&255]&0x80) == 0x80)
            {
                ckb_adv_set_moba_dir_left.setChecked(true);
                ckb_adv_set_moba_dir_right.setChecked(false);
            }
            if((g_u8tAutoEventTbl[g_u8TempAttrTable[1]&255]&0x40) == 0x40)
            {
                ckb_adv_set_moba_dir_right.setChecked(true);
                ckb_adv_set_moba_dir_left.setChecked(false);
            }

            if((g_u8tAutoEventTbl[g_u8TempAttrTable[1]&255]&0x08) == 0x08)
            {
                ckb_adv_set_moba_dir_flip.setChecked(true);
            }
            else
                ckb_adv_set_moba_dir_flip.setChecked(false);
        }
        else
        {
            ckb_adv_set_moba_dir_right.setChecked(false);
            ckb_adv_set_moba_dir_left.setChecked(true);
        }
    }

    void showAdvSetMOBARange()
    {
        // A stored range mode (9) holds two little-endian 16-bit values, range then delta; bytes
        // 0x00, 0x10 give 4096. Other modes get a quarter and a half of each bar's max, 4096 and
        // 2048.
        if((g_u8TempAttrTable[0]&0x3f) == 9)
        {
            int range=0, range_delta=0;
            range = g_u8tAutoEventTbl[g_u8TempAttrTable[1]&255] & 0xff;
            range += ((g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)+1] & 0xff) << 8);
            range_delta = g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)+2] & 0xff;
            range_delta += ((g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)+3] & 0xff) << 8);
            sb_advance_setting_moba_range.setProgress(range);
            sb_advance_setting_moba_range_delta.setProgress(range_delta);
        }
        else
        {
            sb_advance_setting_moba_range.setProgress(sb_advance_setting_moba_range.getMax()/4);
            sb_advance_setting_moba_range_delta.setProgress(sb_advance_setting_moba_range_delta.getMax()/2);
        }

        iv_btn_adv_range_bg.setVisibility(View.VISIBLE);
    }

    void showAdvSetFPSPull()
    {
        // For a stored fps mode (2), start is byte 0 and recovery byte 1. Delta has its high four
        // bits in byte 4 and its low eight in byte 2, and is converted back to pixels with
        // rounding: 819 on a 1080 px height gives (819 * 1080 + 16383) / 32767 = 27.
        if ((g_u8TempAttrTable[0]&0x3f)==2)
        {
            int def_attr_ext_data = (g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)+4]&15)*256+(g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)+2]&255);

            sb_advance_setting_fps_start.setProgress(g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)]&255);

            sb_advance_setting_fps_inv.setProgress(g_u8tAutoEventTbl[(g_u8TempAttrTable[1]&255)+1]&255);

            sb_advance_setting_fps_delta.setProgress((def_attr_ext_data*panelHeight+16383)/32767);
        }
        else
        {//20 10 2
            sb_advance_setting_fps_start.setProgress(20);

            sb_advance_setting_fps_inv.setProgress(10);

            sb_advance_setting_fps_delta.setProgress(2);
        }
    }

	// Event byte: bit7 = press, bit6 = swipe, otherwise release;
	// bit5 = combined with a shoulder button, bit4 selects R1 over L1.
    String parseAutoEvent(){
    	String item = "";
    	
		// Reads the stored slice at the offset in byte [1]. Mode 3 lists events from the start,
		// mode 19 after two header bytes, and a first byte of 0xFF gives an empty text. Events
		// come in pairs: event byte, then a delay byte where 0xFF ends, 0 means same time and
		// other values are tens of ms. So 0x83, 20, 0x03, 0xFF reads as key 3 down, wait 200ms,
		// key 3 up.
		if((g_u8TempAttrTable[0] & 0x3F) == 3){
			// Check if no event setting, return ""
			if(g_u8tAutoEventTbl[g_u8TempAttrTable[1] & 0xFF] == -1)
				return "";
			// Start to parse events
			item = getResources().getString(R.string.string_pop_button_setting_advance_macro);
			int count = 0;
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

				// The byte after each event is its delay.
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
		}else
		if((g_u8TempAttrTable[0] & 0x3F) == 19){
			// Check if no event setting, return ""
			if(g_u8tAutoEventTbl[g_u8TempAttrTable[1] & 0xFF] == (byte)0xFF)
				return "";
			// Start to parse events
			item = getResources().getString(R.string.string_pop_button_setting_advance_macro);
			// Mode 19 slices start with two header bytes, so events start at 2.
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
	 * Same decoding on the scratch table, from index 0, or after the header on new-macro devices,
	 * up to g_u8ActionTblLen. Combo labels carry a plus sign here and no closing full stop is
	 * added.
	 */
	String parseTempAutoEvent(){
    	String item = "";
		item = getResources().getString(R.string.string_pop_button_setting_advance_macro);
		int count = 0;
		if(mGlobalVar.getIsSupportNewMacro_GP() == true)
			count = 2;
		else
			count = 0;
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

  /**
   * Describes a stored touch macro: mode 6, or 22 with two header bytes. Each event is 5 bytes:
   * the vertical value in bytes 0-1 and the horizontal in 2-3, 15 bits each on the 0..32767 scale,
   * then a delay. Bit 7 of byte 0 marks a press, otherwise bit 7 of byte 2 a swipe target,
   * otherwise a release.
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
        int curX = 0, curY = 0;
        if ((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i] & 0x80) == 0x80) {
          curY = (((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i] & 0xFF) & 0x7F) * 256) +
              (g_u8tAutoEventTbl[((g_u8TempAttrTable[1] & 0xFF) + i) + 1] & 0xFF);
          curX = (((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 2] & 0xFF) & 0x7F) * 256)
              + (g_u8tAutoEventTbl[((g_u8TempAttrTable[1] & 0xFF) + i + 2) + 1] & 0xFF);
          // Rounded conversion to pixels. Horizontal 0x4000 = 16384 on a 2400 px width gives
          // (16384 * 2400 + 16383) / 32767 = 1200.
          curY = (curY * panelHeight + 16383) / 32767;
          curX = (curX * panelWidth + 16383) / 32767;
          // Language index 1 gets English, any other index Chinese.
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

        // Byte 4 is the delay: 0xFF ends, 0 means same time, anything else is tens of ms.
        if (g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 4] == (byte) 0xFF) {
          break;
        }

        if (g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 4] == (byte) 0x00) {
          retStr = retStr + getResources().getString(R.string.string_pop_button_setting_advance_event_same_time);
        } else {
          retStr = retStr + getResources().getString(R.string.string_pop_button_setting_advance_event_wait) +
              String.valueOf((g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + i + 4] & 0xFF) * 10) + "ms, ";
        }

        i += 5;
      }

      retStr = retStr + "。";
    }

    return retStr;

  }

  void showAdvSetMacroQuick() {
    // The down/up/loop toggle exists only on new-macro devices. For a stored mode 19, header byte
    // 0 with 0x80 checks up and with 0x40 checks loop, the values advanceSettingMacroApply writes;
    // anything else checks down.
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
    // Same toggle for the virtual macro, read from the header of a stored mode 22.
    if (mGlobalVar.getIsSupportNewMacro_GP()){
      rg_advance_setting_macro_virtual.setVisibility(View.VISIBLE);
    } else {
      rg_advance_setting_macro_virtual.setVisibility(View.GONE);
    }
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

  void showAdvSetSwipe() {
    int distance = 100;
    float k = 1.0f;
    // For a stored swipe (mode 5), start is the button's position and end is event bytes 1-2
    // (vertical) and 3-4 (horizontal), both converted to pixels with rounding. orgX and dstX hold
    // vertical values and orgY and dstY horizontal ones, in the table's order.
    if ((g_u8TempAttrTable[0] & 0x3F) == 5) {

      long orgX = (pttbl_temp[g_u8ButtonID*2]*panelHeight + 0x3FFF) / 0x7FFF;
      long orgY = (pttbl_temp[g_u8ButtonID*2+1]*panelWidth  + 0x3FFF) / 0x7FFF;

      long dstX = ((((long)(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + 1]&0xFF)<<8)
          + (g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + 2]&0xFF))*panelHeight + 0x3FFF) / 0x7FFF;
      long dstY = ((((long)(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + 3]&0xFF)<<8)
          + (g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xFF) + 4]&0xFF))*panelWidth  + 0x3FFF) / 0x7FFF;

      Log.d("SOEBSS", String.format("sta x=%d,y=%d, end x=%d,y=%d", orgY, orgX, dstY, dstX));
      long y_distance = dstX - orgX;
      // A vertical change of 5 px or more makes an up or down swipe. A horizontal change under 5
      // px keeps it straight; otherwise it is diagonal and the distance shown is the vertical
      // change times 1.414. Start 540, end 340, same horizontal: up, distance 200.
      if (Math.abs(y_distance) >= 5)//滑动总体垂直
      {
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
        // Otherwise a horizontal change of 5 px or more gives left or right; a smaller one keeps
        // the default of 100.
        if (dstY - orgY >= 5) {
          rb_advance_setting_swipe_right.setChecked(true);//向右滑动
          distance = (int)(dstY - orgY);
        } else if (orgY - dstY >= 5) {
          rb_advance_setting_swipe_left.setChecked(true);//向左滑动
          distance = (int)(orgY - dstY);
        }
      }
    }
     Log.d("SOEBSS", String.format("distance=%d", (int)(distance * k)));
    // The bar's max is 1000.
    sb_advance_setting_swipe_sub.setProgress((int)(distance * k));
  }

  /**
   * Shows the recording panel with the action choices hidden until a key is tapped.
   */
  void btnSelectShow() {
    layout_btn_setting_advance.setVisibility(View.VISIBLE);
    layout_btn_setting_adv_func_btn_action.setVisibility(View.GONE);
  }

    /**
     * Picks the action choices for the tapped key. With nothing recorded (length 2 after the
     * header, or 0 on older devices) only press is offered. With one event (length 4, or 2 on
     * older devices) swipe and same-time are shown as well; after that they keep their visibility.
     */
    void btnAdvEventShow() {
        if (mGlobalVar.getIsSupportNewMacro_GP()) {//if support new macro, refresh the macro key value
            if (g_u8ActionTblLen == 2) {
                rb_btn_setting_combine_press.setVisibility(View.VISIBLE);
                rb_btn_setting_combine_release.setVisibility(View.GONE);
                rb_btn_setting_combine_swipe.setVisibility(View.GONE);
                rb_btn_setting_combine_same.setVisibility(View.GONE);
            } else if ((g_u8ActionTblLen & 0xff) < 6) {
                rb_btn_setting_combine_swipe.setVisibility(View.VISIBLE);
                rb_btn_setting_combine_same.setVisibility(View.VISIBLE);
            }
            // A key whose press is recorded without a release offers only release; otherwise only
            // press.
            if ((mBtnActionFlag & (1L << g_u8EVKey)) == 0) {
                rb_btn_setting_combine_press.setVisibility(View.VISIBLE);
                rb_btn_setting_combine_release.setVisibility(View.GONE);
            } else {
                rb_btn_setting_combine_press.setVisibility(View.GONE);
                rb_btn_setting_combine_release.setVisibility(View.VISIBLE);
            }
            layout_btn_setting_adv_func_btn_action.setVisibility(View.VISIBLE);
        } else {
            if (g_u8ActionTblLen == 0) {
                rb_btn_setting_combine_press.setVisibility(View.VISIBLE);
                rb_btn_setting_combine_release.setVisibility(View.GONE);
                rb_btn_setting_combine_swipe.setVisibility(View.GONE);
                rb_btn_setting_combine_same.setVisibility(View.GONE);
            } else if (g_u8ActionTblLen < 4) {
                rb_btn_setting_combine_swipe.setVisibility(View.VISIBLE);
                rb_btn_setting_combine_same.setVisibility(View.VISIBLE);
            }
            if ((mBtnActionFlag & (1L << g_u8EVKey)) == 0) {
                rb_btn_setting_combine_press.setVisibility(View.VISIBLE);
                rb_btn_setting_combine_release.setVisibility(View.GONE);
            } else {
                rb_btn_setting_combine_press.setVisibility(View.GONE);
                rb_btn_setting_combine_release.setVisibility(View.VISIBLE);
            }
            layout_btn_setting_adv_func_btn_action.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for the delay after the chosen action. On confirm, it appends the event byte and then
     * the delay byte to the scratch table.
     */
    void btnDelayShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_delay_input_layout, null, false);
        final EditText input = (EditText) view.findViewById(R.id.input_pop_delay_layout);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.string_pop_button_setting_advance_event_inv_time));
        builder.setMessage(getResources().getString(R.string.string_pop_button_setting_advance_event_inv_time_keyin));


        builder.setPositiveButton(getResources().getString(R.string.string_pop_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An empty field gives 200 ms.
                int delay = !TextUtils.isEmpty(input.getText()) ? Integer.parseInt(input.getText().toString()) : 200;
                // Counts events. A press and a release make one step, so the tip shows
                // mMacroBtnStep / 2 + 1, and three events give step 2.
                ++mMacroBtnStep;
                layout_btn_setting_adv_func_btn_action.setVisibility(View.GONE);
                // Press sets bit 7 on the key, release writes the key alone, and swipe sets bit 6.
                if (mu8BtnAction == 1) {//button down
                    g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = (byte) (g_u8EVKey | 0x80);
                    g_u8ActionTblLen++;
                    rb_btn_setting_combine_press.setChecked(false);
                } else if (mu8BtnAction == 2) {//button_up
                    g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = (byte) g_u8EVKey;
                    g_u8ActionTblLen++;
                    rb_btn_setting_combine_release.setChecked(false);
                } else if (mu8BtnAction == 3) {//button drag
                    g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = (byte) (g_u8EVKey | 0x40);
                    g_u8ActionTblLen++;
                    rb_btn_setting_combine_swipe.setChecked(false);
                } else if (mu8BtnAction == 4) {//key short or key long
                    // Same-time rewrites the previous delay byte to 0, then adds the key in the
                    // same direction as the event before that delay. After a release it adds a
                    // release and clears the held bit; after a press it adds a press and sets the
                    // bit.
                    g_u8ActionTblLen--;
                    g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = 0;
                    g_u8ActionTblLen++;
                    if ((g_u8TempAutoEventTbl[(g_u8ActionTblLen & 0xff) - 2] & 0x80) == 0) {
                        g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = (byte) g_u8EVKey;
                        mBtnActionFlag = (int) (mBtnActionFlag & ~(1L << g_u8EVKey));//按键拆分
                    } else {
                        g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = (byte) (g_u8EVKey | 0x80);
                        mBtnActionFlag = (int) (mBtnActionFlag | (1L << g_u8EVKey));//按键组合
                    }
                    g_u8ActionTblLen++;
                    rb_btn_setting_combine_same.setChecked(false);
                }
                // Delay is stored in 10 ms units, rounded to nearest: 200 ms gives 20, 204 gives
                // 20, 205 gives 21. 0xff ends the sequence, so longer delays are cut to 254, 2540 ms.
                g_u8TempAutoEventTbl[g_u8ActionTblLen & 0xff] = (byte) Math.min((delay + 5) / 10, 254);
                g_u8ActionTblLen++;
                tv_btn_setting_advance_msg.setText(parseTempAutoEvent());
                // Here language index 1 gets English.
                if (mGlobalVar.getCurLanguageIndex() == 1) {
                    tv_btn_setting_advance_tip.setText(String.format("Please select the button at step %d", mMacroBtnStep / 2 + 1));
                } else {
                    tv_btn_setting_advance_tip.setText(String.format("请选择第%d步按键", mMacroBtnStep / 2 + 1));
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(ButtonSettingService.this)) {
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        } else {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Touches outside the dialog do not close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

	/**
	 * Finds every advanced panel view and sets seek bar ranges and starting labels, then wires the
	 * listeners and hides all sub panels.
	 */
	void advanceSettingInitial() {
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
		// The continue option is shown only for device indices 1, 2 and 17, at or above a firmware
		// version value.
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
		// The range option follows the same rule, with a higher version value.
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
		// The continue interval runs from 0 to 2000 ms.
		sb_advance_setting_continue_inv.setMax(2000);
		sb_advance_setting_continue_inv.setProgress(0);
		String strProgress = String.valueOf(0) + " " + getResources().getString(R.string.string_input_pop_delay_ms);
		tv_advance_setting_continue_inv.setText(strProgress);
		sb_advance_setting_continue_inv.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// snap the interval to steps of 10 ms
				int progresstmp = progress / 10;
				progresstmp = progresstmp * 10;
				String strProgress = String.valueOf(progresstmp) + " " + getResources().getString(R.string.string_input_pop_delay_ms);
				tv_advance_setting_continue_inv.setText(strProgress);
				// The snapped value is already a multiple of 10, so any change callback it
				// triggers gives the same value again.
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
		// Range runs to 16384 and delta to 4096; showAdvSetMOBARange loads stored values into
		// them.
		sb_advance_setting_moba_range.setMax(16384);
		sb_advance_setting_moba_range_delta.setMax(4096);
		tv_advance_setting_moba_range = (TextView) layout_advance_setting.findViewById(R.id.tv_advance_setting_moba_range);
		tv_advance_setting_moba_range_delta = (TextView) layout_advance_setting.findViewById(R.id.tv_advance_setting_moba_range_delta);
		iv_btn_adv_range_bg = (ImageView) layout_advance_setting.findViewById(R.id.iv_btn_adv_range_bg);

		sb_advance_setting_fps_start = (SeekBar) layout_advance_setting.findViewById(R.id.sb_advance_setting_fps_start);
		// The fps start and recovery bars run to 100 and delta to 40.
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

		iv_advance_setting_fps_start_del.setOnClickListener(addAndDelOnClickListener);
		iv_advance_setting_fps_start_add.setOnClickListener(addAndDelOnClickListener);
		iv_advance_setting_fps_inv_del.setOnClickListener(addAndDelOnClickListener);
		iv_advance_setting_fps_inv_add.setOnClickListener(addAndDelOnClickListener);
		iv_advance_setting_fps_delta_del.setOnClickListener(addAndDelOnClickListener);
		iv_advance_setting_fps_delta_add.setOnClickListener(addAndDelOnClickListener);

		tv_advance_setting_swipe_sub = (TextView) layout_advance_setting.findViewById(R.id.tv_advance_setting_swipe_sub);
		sb_advance_setting_swipe_sub = (SeekBar) layout_advance_setting.findViewById(R.id.sb_advance_setting_swipe_sub);
		// Swipe distance runs up to 1000 px.
		sb_advance_setting_swipe_sub.setMax(1000);


		// The action radios belong to the recording panel in button_setting_layout.
		rb_btn_setting_combine_press = (RadioButton) button_setting_layout.findViewById(R.id.rb_btn_setting_combine_press);
		rb_btn_setting_combine_release = (RadioButton) button_setting_layout.findViewById(R.id.rb_btn_setting_combine_release);
		rb_btn_setting_combine_swipe = (RadioButton) button_setting_layout.findViewById(R.id.rb_btn_setting_combine_swipe);
		rb_btn_setting_combine_same = (RadioButton) button_setting_layout.findViewById(R.id.rb_btn_setting_combine_same);

		btn_advance_setting_quick_import_save = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_quick_import_save);
		btn_advance_setting_quick_import_load = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_quick_import_load);
		btn_advance_setting_quick_import_recommend = (Button) layout_advance_setting.findViewById(R.id.btn_advance_setting_quick_import_recommend);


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

		iv_button_setting_macro_virtual_bg = (ImageView) button_setting_macro_virtual_bg_layout.findViewById(R.id.iv_button_setting_macro_virtual_bg);

		lv_button_setting_macro_edit = (ListView) layout_button_setting_macro_edit.findViewById(R.id.lv_button_setting_macro_edit);
		btn_button_setting_macro_edit_cancel = (Button) layout_button_setting_macro_edit.findViewById(R.id.btn_button_setting_macro_edit_cancel);
		btn_button_setting_macro_edit_confirm = (Button) layout_button_setting_macro_edit.findViewById(R.id.btn_button_setting_macro_edit_confirm);

		// Hiding all sub panels also sets g_u8ActionTblLen to 0.
		advanceSettingEvent();
		advanceSettingHideStep3();
	}

    /**
     * Copies button KeyID's attribute row into the scratch table, then checks the radios for its
     * mode by clicking them, which shows the matching panels and loads stored values. The copy
     * must come first, because the click handlers read g_u8TempAttrTable.
     */
    void advanceSettingShow(int KeyID) {
        g_u8ButtonID = KeyID;
        g_u8TempAttrTable[0] = g_u8tAttrTable[KeyID][0];
        g_u8TempAttrTable[1] = g_u8tAttrTable[KeyID][1];
        g_u8TempAttrTable[2] = g_u8tAttrTable[KeyID][2];
        // Masking with 0x7f drops bit 7, so 0x82 picks fps and 0xC0 picks combo (0x40). Unknown
        // modes fall back to normal single.
        switch (g_u8TempAttrTable[0] & 0x7f) {
            //normal
            case 0x00:
            default:
                rb_advance_setting_normal.setChecked(true);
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
                rb_advance_setting_macro.setChecked(true);
                rb_advance_setting_macro.performClick();
                rb_advance_setting_macro_btn_quick.setChecked(true);
                rb_advance_setting_macro_btn_quick.performClick();
                break;
            //虚拟宏
            case 0x16:
            case 0x06:
                rb_advance_setting_macro.setChecked(true);
                rb_advance_setting_macro.performClick();
                rb_advance_setting_macro_virtual.setChecked(true);
                rb_advance_setting_macro_virtual.performClick();
                break;
        }

    }

    /**
     * Wires the advanced panel controls to advanceOnClickListener and sets the seek bar and touch
     * recording listeners.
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
                // The recovery bar's label is its value as a percent.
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
                // The delta label is its share of the max, so 20 of 40 gives 50%.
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
                // The range label is its share of 16384.
                tv_advance_setting_moba_range.setText(String.valueOf(progress * 100 / sb_advance_setting_moba_range.getMax()) + "%");

                ViewGroup.LayoutParams lp = iv_btn_adv_range_bg.getLayoutParams();
                // The preview circle's diameter is progress * panelHeight / 16384, so a full bar
                // spans the panel height. It is centred on the button's stored position, shifted
                // 100 px further left on a notch screen.
                lp.height = progress * panelHeight / 16384;
                lp.width = lp.height;
                iv_btn_adv_range_bg.setY(((pttbl_temp[g_u8ButtonID * 2] * panelHeight) + 16383) / 32767 - lp.height / 2);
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
            // Per pointer: the down action, with 0x10000 added when several fingers are down.
            int[] action = new int[5];

            // Set when a second finger goes down. The next recorded lift stores the pointer count
            // and clears it.
            boolean bMultiFlag = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // The pointer index comes from the action bits: (action &
                        // ACTION_POINTER_INDEX_MASK) >> 8.
                        int downIdx = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8;
                        prevX[downIdx] = (int) event.getX(downIdx);
                        prevY[downIdx] = (int) event.getY(downIdx);

                        action[downIdx] = event.getAction();

                        // A second finger marks both the first and the new pointer as
                        // multi-finger.
                        if (downIdx > 0) {
                            bMultiFlag = true;
                            action[0] |= 0x10000;
                            action[downIdx] |= 0x10000;
                        }

                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        // A lift that moved under 20 px on both axes is a tap, so its end point
                        // equals its start. Each record is 6 ints: down action, down x, down y, up
                        // action (pointer count in bits 16 and up for a multi-finger group), end
                        // x, end y.
                        if (Math.abs(prevX[(event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8] - (int) event.getX((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8)) < 20 && Math.abs(prevY[(event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8] - (int) event.getY((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8)) < 20) {
                            int idx = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8;
                            // At most 120 ints, which is 20 records; further lifts only show a
                            // toast.
                            if (myDrawView.g_u8VirtualMacroLen < 120) {
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen] = action[idx];

                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 1] = prevX[idx];
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 2] = prevY[idx];

                                //多指按键的第一指点获取到多指信息，加入数据。
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 3] = event.getAction();
                                if (bMultiFlag) {
                                    myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 3] |= (event.getPointerCount()) << 16;
                                    bMultiFlag = false;
                                }

                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 4] = prevX[idx];
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 5] = prevY[idx];

                                myDrawView.g_u8VirtualMacroLen += 6;


                                // Later pointers shift down one slot, since the lifted pointer's
                                // index is freed.
                                for (int j = idx; j < event.getPointerCount() - 1; j++) {
                                    action[j] = action[j + 1];
                                    prevX[j] = prevX[j + 1];
                                    prevY[j] = prevY[j + 1];
                                }
                            } else {
                                Toast.makeText(ButtonSettingService.this, getResources().getString(R.string.string_pop_button_setting_advance_event_max_step), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A longer move keeps its current position as the end point.
                            if (myDrawView.g_u8VirtualMacroLen < 120) {
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen] = action[(event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8];
                                int idx = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8;

                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 1] = prevX[idx];
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 2] = prevY[idx];

                                //多指按键的第一指点获取到多指信息，加入数据。
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 3] = event.getAction();
                                if (bMultiFlag) {
                                    myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 3] |= event.getPointerCount() << 16;
                                    bMultiFlag = false;
                                }

                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 4] = (int) event.getX(idx);
                                myDrawView.g_u32VirtualMacroData[myDrawView.g_u8VirtualMacroLen + 5] = (int) event.getY(idx);

                                myDrawView.g_u8VirtualMacroLen += 6;


                                for (int j = idx; j < event.getPointerCount() - 1; j++) {
                                    action[j] = action[j + 1];
                                    prevX[j] = prevX[j + 1];
                                    prevY[j] = prevY[j + 1];
                                }
                            } else {
                                Toast.makeText(ButtonSettingService.this, getResources().getString(R.string.string_pop_button_setting_advance_event_max_step), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Recording keeps the draw view in virtual mode and redraws it with the
                        // new record.
                        if (!myDrawView.g_bIsVirtualMacroMode)
                            myDrawView.g_bIsVirtualMacroMode = true;
                        myDrawView.externOnDraw();

                    default:
                        break;
                }


                // Returns true, so the view keeps receiving the rest of the gesture.
                return true;
            }
        });



    }

	/**
	 * Compacts the event table. It copies each active button's slice, in button order, to the
	 * front of a new table, rewrites the offsets and sets g_u8AutoEventTblUsed; buttons whose mode
	 * is 0 lose their slice. Button 0 at 10 with 4 bytes and button 1 at 0 with 6 bytes move to 0
	 * and 4, with 10 used.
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
				System.arraycopy(g_u8tAutoEventTbl, g_u8tAttrTable[i][1] & 0xff, newTmpTable, sum & 0xff, g_u8tAttrTable[i][2] & 0xff);
				g_u8tAttrTable[i][1]= (byte)sum;
				sum += g_u8tAttrTable[i][2];
			}
		}
		
		System.arraycopy(newTmpTable, 0, g_u8tAutoEventTbl, 0, sum & 0xff);
		g_u8AutoEventTblUsed = (byte)sum;
	}

	/**
	 * Single clears all three bytes, combo keeps or sets only the flags, and continue writes a
	 * 2-byte slice. Single and combo change the attributes only.
	 */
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
					// Combo off keeps the low six bits and clears both flags; combo on sets 0xC0
					// alone.
					g_u8TempAttrTable[0] &= 0x3f;
				}else{
					g_u8TempAttrTable[0] = (byte)0xc0;
				}

				g_u8TempAttrTable[1] = 0x00;
				g_u8TempAttrTable[2] = 0x00;
				bIsSaveAttrTable = true;
			}
			else if( rb_advance_setting_nor_continue.isChecked() ){
				// The interval byte is in tens of ms, so 150 ms gives 15, followed by the 0xFF
				// end.
				int inv =  sb_advance_setting_continue_inv.getProgress();
				if( inv > 2000 ) inv =2000;
				
				// advanceSettingConfirm does not copy byte [1]; it keeps or assigns the slice
				// offset itself. The fps, moba and swipe apply methods set it to 0 in the same
				// way.
				g_u8TempAttrTable[0] = (byte)0x88;
				g_u8TempAttrTable[1] = 0x00;
				g_u8TempAttrTable[2] = 0x02;
				
				g_u8TempAutoEventTbl[0] = (byte)(inv/10);
				g_u8TempAutoEventTbl[1] = (byte)0xff;
				g_u8ActionTblLen = 2;
				
				bIsSaveAttrTable = true;
				bIsSaveAutoEventTbl = true;

			}
		}

				
	}
	
	
	/**
	 * Writes a 6-byte slice: start, recovery, delta low byte, 0, delta high byte, 0xFF. The mode
	 * is 0x82.
	 */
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
			
			
			// With 27 px on a 1080 px height, (27 * 32767 + 540) / 1080 = 819, stored as 0x33 here
			// and 3 in byte 4; showAdvSetFPSPull turns it back into 27.
			g_u8TempAutoEventTbl[2] = (byte)(delta & 0xff);
			g_u8TempAutoEventTbl[3] = 0x00;
			g_u8TempAutoEventTbl[4] = (byte)(delta/256);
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
		// Link writes direction flags and 0xFF (mode 0x81). Cancel changes only the mode byte, to
		// 0x84, and writes no events. Range writes two little-endian values and 0xFF (mode 0x89).
		if( rb_advance_setting_moba_link.isChecked() ){

			// Left sets 0x80 and right 0x40. Flip sets or clears 0x08, only on menu-key devices.
			g_u8TempAutoEventTbl[0] = (byte)(ckb_adv_set_moba_dir_left.isChecked() ? 0x80 : 0);
			if( ckb_adv_set_moba_dir_right.isChecked() ) g_u8TempAutoEventTbl[0] |= (byte)0x40;
			
			if( mGlobalVar.getIsSupportMenuKey() == true ){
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

			
			// Range 4096 gives 0x00, 0x10.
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
	
	/**
	 * Computes the swipe end in pixels from the button's stored centre, the distance (at least 100
	 * px) and the checked direction, clamped to the panel. It stores a 6-byte slice: speed byte,
	 * end vertical and horizontal (big-endian, 0..32767), then 0xFF. The mode is 0x85.
	 */
	void advanceSettingSwipeApply()
	{
		long x,y;

		//抓 point 並轉換到 panel 的大小
		y = (pttbl_temp[g_u8ButtonID * 2] * panelHeight)/0x7fff;    
		x = (pttbl_temp[g_u8ButtonID * 2 + 1] * panelWidth)/0x7fff;
		
		long subx = sb_advance_setting_swipe_sub.getProgress();
		if( subx < 100 ) subx =100;
		
		// Up from 540 by 200 px ends at 340, never above 0.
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
			float diag = subx/1.414f;
			x = (long) (x - diag);
			if( x < 0 )x = 0;
			y = (long) (y - diag);
			if( y < 0 )y = 0;
		}
		else if( rb_advance_setting_swipe_ld.isChecked() ){
			float diag = subx/1.414f;
			x = (long) (x - diag);
			if( x < 0 )x = 0;
			y = (long) (y + diag);
			if( y > panelHeight )y = panelHeight;
		}
		else if( rb_advance_setting_swipe_ru.isChecked() ){
			float diag = subx/1.414f;
			x = (long) (x + diag);
			if( x > panelWidth )x = panelWidth;
			y = (long) (y - diag);
			if( y < 0 )y = 0;
		}
		else if( rb_advance_setting_swipe_rd.isChecked() ){
			float diag = subx/1.414f;
			x = (long) (x + diag);
			if( x > panelWidth )x = panelWidth;
			y = (long) (y + diag);
			if( y > panelHeight )y = panelHeight;
		}
		
		// Byte 0 is 5 for 100 px or less, otherwise the distance / 20, so 300 gives 15.
		if( subx <= 100 ){
			g_u8TempAutoEventTbl[0] = (byte)5;
		}else{
			g_u8TempAutoEventTbl[0] = (byte)(subx/20);
		}
		
    	y = (y * 0x7fff + panelHeight/2) / panelHeight;
		// Converted back to the 0..32767 scale with rounding; vertical 340 on 1080 px gives 10315,
		// which is bytes 0x28, 0x4B.
		x = (x * 0x7fff + panelWidth/2) / panelWidth;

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
		
	/**
	 * Sets the button or virtual macro mode. On new-macro devices it also sets the down/up/loop
	 * flag in header byte 0: 0x80 up, 0x40 loop, 0 down.
	 */
	void advanceSettingMacroApply()
	{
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
			// With nothing recorded on a new-macro device, the stored events are reused. A stored
			// mode 3 or 6 has no header, so its events are copied in after two header bytes and
			// the length grows by 2. For other stored modes the slice is copied only when the new
			// flag differs from its first byte.
			if( g_u8ActionTblLen == 0x00 ){
				if( ( (g_u8tAttrTable[g_u8ButtonID][0] & 0x3f) == 0x03) || ((g_u8tAttrTable[g_u8ButtonID][0] & 0x3f) == 0x06)  ){
					System.arraycopy(g_u8tAutoEventTbl, g_u8tAttrTable[g_u8ButtonID][1] & 0xff, g_u8TempAutoEventTbl, 2, g_u8tAttrTable[g_u8ButtonID][2] & 0xff);
	
					g_u8TempAutoEventTbl[0] = (byte)temp_macro_setting;					
					g_u8ActionTblLen = (byte)((g_u8tAttrTable[g_u8ButtonID][2]& 0xff) + 2);
					
				}else{
					if( temp_macro_setting != (g_u8tAutoEventTbl[g_u8tAttrTable[g_u8ButtonID][1] & 0xff] & 0xff)){
						System.arraycopy(g_u8tAutoEventTbl, g_u8tAttrTable[g_u8ButtonID][1] & 0xff, g_u8TempAutoEventTbl, 0, g_u8tAttrTable[g_u8ButtonID][2] & 0xff);
	
						g_u8TempAutoEventTbl[0] = (byte)temp_macro_setting;					
						g_u8ActionTblLen = (byte)(g_u8tAttrTable[g_u8ButtonID][2]& 0xff);
					}
				}
			}
			else{
				// A fresh recording already starts after the header, so only the flag byte is set.
				g_u8TempAutoEventTbl[0] = (byte) temp_macro_setting;
			}
		}

		// The mode byte is 0x80 + 0x13 or 0x16 on new-macro devices, and 0x80 + 3 or 6 otherwise,
		// with the second value for virtual. The length is the scratch length.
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

	/**
	 * Applies the checked mode to the scratch tables, then merges them. The write is in place when
	 * the button already has a mode and its slice is at least as long; otherwise the table is
	 * compacted and the slice appended at the end, if 250 bytes allow it.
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
		if ((g_u8tAttrTable[g_u8ButtonID][0] & 0x3f) != 0) {
			// In place: a 6-byte slice replaced by 5 bytes keeps its offset and gets length 5.
			if ((g_u8tAttrTable[g_u8ButtonID][2] & 0xff) >= (g_u8ActionTblLen & 0xff)) {
				g_u8tAttrTable[g_u8ButtonID][0] = g_u8TempAttrTable[0];
				g_u8tAttrTable[g_u8ButtonID][2] = g_u8ActionTblLen;
				System.arraycopy(g_u8TempAutoEventTbl, 0,
						g_u8tAutoEventTbl,
						g_u8tAttrTable[g_u8ButtonID][1] & 0xff,
						g_u8ActionTblLen & 0xff);
			} else {
				// When the slice grows, the old one is freed by clearing the mode and compacting,
				// then the new one is appended. Say 40 bytes are used, 6 of them this button's,
				// and the new length is 10: compaction gives 34, the slice goes to 34, and 44 are
				// used. If that would pass 250, a toast shows and the button keeps mode 0.
				g_u8tAttrTable[g_u8ButtonID][0] = 0;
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
		}else{
			// A button with no mode gets a new slice at the end in the same way.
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
	 * Hides all mode panels and the range preview.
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
	 * Hides all sub panels and the range preview, and resets g_u8ActionTblLen so every sub-option
	 * click starts with an empty scratch length.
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
		g_u8ActionTblLen = 0x00;

		iv_btn_adv_range_bg.setVisibility(View.GONE);

	}

	/**
	 * Lists every external gallery image, ordered by bucket name, as a content URI built from the
	 * base media URI and the image id.
	 */
	public void getImageUriList() {

		// 把所有图片取出放入一个集合中
		Uri uri = Uri.parse("content://media/external/images/media");
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

		cursor.moveToFirst();
		UriList = new ArrayList<Uri>();
		while (!cursor.isAfterLast()) { // 游标未到末尾时继续
			int Pic_Id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Images.Media._ID)); // 找到对应的id号
			Uri picUri = Uri.withAppendedPath(uri, "" + Pic_Id); // 把uri和id号拼接
			UriList.add(picUri); // 把得到的uri存进一个集合中
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * Configures the global ImageLoader with a 2 MB memory cache, 3 threads and an unlimited disk
	 * cache in an Image folder on external storage. It is called each time the background picker
	 * opens.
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

	/**
	 * Builds listData from the scratch table for the editor. Touch macros (6, 0x16) give 5-byte
	 * coordinate rows and button macros (3, 0x13) give 2-byte rows, each loop stopping after the
	 * row whose delay is 0xFF.
	 */
	void parseEvToList() {
		listData = new ArrayList<Map<String, Object>>();
		Map<String, Object> item;
		int i;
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
				// Bit 7 of byte 0 gives act 0 (press), otherwise bit 7 of byte 2 gives act 2
				// (swipe), otherwise act 1 (release).
				if ((g_u8TempAutoEventTbl[i] & 0x80) == 0x80) {
					// 目前來說讀出來的座標值是32767*32767固定解析度下的座標值，所以在這裡需要重新計算
					int x=((g_u8TempAutoEventTbl[i] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+1] & 0xff );
					int y=((g_u8TempAutoEventTbl[i+2] & 0xff & 0x7f)*256)+(g_u8TempAutoEventTbl[i+3] & 0xff);//0 ~ 32767

					// Here x is the vertical value, scaled by panel height, and y the horizontal;
					// cr packs them as (x << 16) + y. Bytes 0x80, 0x00, 0x40, 0x00 on a 1080 by
					// 2400 panel give cr 1200.
					x=((x*panelHeight)+16383)/32767;
					y=((y*panelWidth)+16383)/32767;

					item.put("id", 0);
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
				// time is 0xff for the final row, which is added before the loop ends; otherwise
				// it is the delay in ms.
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
				// Button rows: bit 7 gives press (act 0), bit 6 swipe (act 2), anything else
				// release (act 1). Combo keys (0x20) keep only their low four bits as btn, other
				// keys six. cr is 0xffffffff, which is stored as -1.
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
	 * Describes the scratch touch macro after its two header bytes, printing (horizontal,
	 * vertical). Decoding follows parseVirtualEvent, and the text ends with a plain full stop.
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

    /**
     * Converts myDrawView's recorded touches, 6 ints per record, into 5-byte events after a 2-byte
     * header in g_u8TempAutoEventTbl. Pixels go to the 0..32767 scale without rounding, vertical
     * first, and each event waits 100 ms (0x0a).
     */
    public void touch2AEVTbl() {
        int x_virtual, y_virtual;
        int g_u16TempX;
        int g_u8VirtualRecord;
        g_u8ActionTblLen = 2;

        for (g_u8VirtualRecord = 0; g_u8VirtualRecord < myDrawView.g_u8VirtualMacroLen; ) {//循环录制时间给他转化指令
            // Bits 16-23 of the up action hold the pointer count stored for a multi-finger group.
            int g_u8RecordXYNum = (myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord + 3] & 0xff0000) >> 16;
            // A record flagged 0x10000 starts a multi-finger group. Its presses are written with
            // delay 0 so they start together, and the last delay becomes 0x0a. One release per
            // record follows, advancing 6 ints each.
            if ((0xff0000 & myDrawView.g_u32VirtualMacroData[g_u8VirtualRecord]) == 0x10000) {
                for (x_virtual = 0; x_virtual < g_u8RecordXYNum; x_virtual += 6) //填入老大时间
                {
                    y_virtual = (myDrawView.g_u32VirtualMacroData[x_virtual + g_u8VirtualRecord + 2] * 32767) / panelHeight;
                    g_u16TempX = (myDrawView.g_u32VirtualMacroData[x_virtual + g_u8VirtualRecord + 1] * 32767) / panelWidth;
                    g_u8TempAutoEventTbl[g_u8ActionTblLen] = (byte) (0x80 | ((y_virtual & 0xff00) >> 8));
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 1] = (byte) ((y_virtual & 0xff));
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 2] = (byte) ((g_u16TempX & 0xff00) >> 8);
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 3] = (byte) ((g_u16TempX & 0xff));
                    g_u8TempAutoEventTbl[g_u8ActionTblLen + 4] = 0x0;
                    g_u8ActionTblLen += 5;
                }
                g_u8TempAutoEventTbl[g_u8ActionTblLen - 1] = 0x0a;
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
                // A tap (start equals end) gives a press and then a release at that point. (1200,
                // 540) on a 2400 by 1080 panel gives 0xBF, 0xFF, 0x3F, 0xFF, 0x0a, then 0x3F,
                // 0xFF, 0x3F, 0xFF, 0x0a.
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
                    // A drag gives a press at the start, a swipe event at the end, and then a
                    // release at the end.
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
                // Single records advance 6 ints.
                g_u8VirtualRecord += 6;
                continue;
            }
        }
    }

    /**
     * Opens a dialog to edit row sub_pos of listData: the coordinate and delay of a touch row, or
     * the button and delay of a button row. It writes the bytes back to the scratch table and
     * refreshes the list.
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
        if (mGlobalVar.getDeviceIndex() == 17) {
            ta = getResources().obtainTypedArray(R.array.gm1_button_images);
        } else {
            ta = getResources().obtainTypedArray(R.array.hn1_button_images);
        }
        imgNum = ta.length();
        int drawableId[] = new int[imgNum];

        // Grid items are the button images, with their index as id.
        for (int i = 0; i < imgNum; i++) {
            map = new HashMap<String, Object>();
            drawableId[i] = ta.getResourceId(i, 0);
            map.put("image", drawableId[i]);
            map.put("id", i);
            items.add(map);
        }

        if (g_bIsVirtualEdit) {
            int event_buf = (int) listData.get(sub_pos).get("cr");
            // cr holds the vertical value in its high 16 bits and the horizontal value in the low
            // ones.
            sub_y = event_buf >> 16;
            sub_x = event_buf & 0xffff;
            ll_macro_edit_button.setVisibility(View.GONE);
            tv_macro_edit_pop_coordinate_x.setText("X位置从" + String.valueOf(sub_x));
            tv_macro_edit_pop_coordinate_y.setText("Y位置从" + String.valueOf(sub_y));
            input_macro_edit_pop_coordinate_x.setText(String.valueOf(sub_x));
            input_macro_edit_pop_coordinate_y.setText(String.valueOf(sub_y));
        } else {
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
        // button_sub starts at the entry's button. Picking a grid image replaces it with that grid
        // position.
        final int entry_btn = (int) listData.get(sub_pos).get("btn");
        button_sub = entry_btn;
        SimpleAdapter gv_adapter = new SimpleAdapter(this, items, R.layout.kb_function_select_gv_content, from, to);
        gv_button_setting_macro_edit_pop.setAdapter(gv_adapter);
        gv_button_setting_macro_edit_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Picking an image hides the grid, shows the image and stores its index as the new
            // button.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gv_button_setting_macro_edit_pop_layout.setVisibility(View.GONE);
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
                            // Row k starts at byte 5k for touch rows or 2k for button rows, plus 2
                            // after a header. Its delay sits at 5k + 4 or 2k + 1.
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
                        // 10 ms steps (e.g. 205 becomes 20). 0xff ends the sequence, so longer
                        // times are cut to 254.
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
                            // Pixels go back to the 0..32767 scale with rounding, so horizontal
                            // 1200 on 2400 px gives 16384. The vertical value goes in the first
                            // two bytes and keeps its bit 7 press flag.
                            xR = (xBuf * 32767 + panelWidth / 2) / panelWidth;
                            yR = (yBuf * 32767 + panelHeight / 2) / panelHeight;
                            g_u8TempAutoEventTbl[xPos] = (byte) ((g_u8TempAutoEventTbl[xPos] & 0x80) | ((yR & 0xff00) >> 8));
                            g_u8TempAutoEventTbl[xPos + 1] = (byte) (yR & 0xff);
                            g_u8TempAutoEventTbl[xPos + 2] = (byte) ((xR & 0xff00) >> 8);
                            g_u8TempAutoEventTbl[xPos + 3] = (byte) (xR & 0xff);
                            g_u8TempAutoEventTbl[tPos] = (byte) Math.min(tBuf / 10, 254);
                        } else {
                            // The button byte is rewritten only when button_sub differs from
                            // the entry's button. Its top two bits are kept, and the button index
                            // goes in the low 6 bits.
                            if (button_sub != entry_btn) {
                                g_u8TempAutoEventTbl[btnPos] = (byte) ((g_u8TempAutoEventTbl[btnPos] & 0xc0) | button_sub);
                                g_u8TempAutoEventTbl[btnPos + 1] = (byte) Math.min(tBuf / 10, 254);
                            } else {
                                g_u8TempAutoEventTbl[btnPos + 1] = (byte) Math.min(tBuf / 10, 254);
                            }
                        }
                        // The list is rebuilt from the updated bytes and redrawn.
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
        // API 26 and later, that type is set only if overlay permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(this)) {
                ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        } else {
            ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Touches outside the dialog do not close it.
        ad.setCanceledOnTouchOutside(false);
        ad.show();

        // Tapping the chosen-button image reopens the grid.
        iv_macro_edit_button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv_button_setting_macro_edit_pop_layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Turns off the menu value when needed, unregisters the receiver, removes every window still
     * added, then clears the running flag.
     */
    @Override
    public void onDestroy() {

        // Menu-key devices get tranSet_Value(62, 0, 0) unless stopAndGoBack cleared
        // bIsNeedCloseMenu.
        if (mGlobalVar.getIsSupportMenuKey() && bIsNeedCloseMenu) {
            mGlobalVar.tranSet_Value(62, 0, 0);
        }

        if (bIsBroadcastOn)
            unregisterReceiver(myBroadcastReceive);
        // The macro editor and the virtual macro screens take the settings windows away while
        // they are open, so those are removed only while added (a window's root view has a parent
        // from addView on), and the screens' own windows with them.
        if (bIsShow && button_setting_layout.getParent() != null)
            windowManager.removeView(button_setting_layout);
        if (btnFloatLayout.getParent() != null)
            windowManager.removeView(btnFloatLayout);
        if (bIsDrawViewOn) {
            windowManager.removeView(myDrawView);
        }
        if (bIsAdvanceSettingOn && layout_advance_setting.getParent() != null) {
            windowManager.removeView(layout_advance_setting);
        }
        for (View screen : new View[]{layout_button_setting_macro_edit, usercombin_layout, button_setting_macro_virtual_bg_layout})
            if (screen.getParent() != null)
                windowManager.removeView(screen);
        // Cleared only after the windows are gone.
        mGlobalVar.setIsSettingServiceRunning(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service only runs when started.
        return null;
    }

    /**
     * Handles every registered broadcast. A portrait configuration stops the service. A USB detach
     * clears the device handles in GlobalVar and stops it. The app's content action puts the draw
     * view back under the settings layout.
     */
    class MyBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The orientation is checked on every registered action, not only on configuration
            // changes.
            int mConfiguretion = context.getResources().getConfiguration().orientation;
            if (mConfiguretion == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d("SOEBSS", "横屏 " + String.valueOf(mConfiguretion));
            } else if (mConfiguretion == Configuration.ORIENTATION_PORTRAIT) {
                Log.d("SOEBSS", "竖屏 " + String.valueOf(mConfiguretion));
                stopSelf();
            }
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mGlobalVar.setbIsUsbConnect(false);
                mGlobalVar.setbIsTransferMode(false);
                mGlobalVar.myUsbDevice = null;
                mGlobalVar.myInterface = null;
                mGlobalVar.epOut = null;
                mGlobalVar.epIn = null;
                stopSelf();
            }
            if ("com.syvitro.soeghtool.content".equals(action)) {
                // The settings layout is removed and added again after the draw view, so it lies
                // above it.
                windowManager.removeView(button_setting_layout);
                if (!bIsDrawViewOn) {
                    windowManager.addView(myDrawView, paramsDraw);
                    bIsDrawViewOn = true;
                }
                windowManager.addView(button_setting_layout, paramsButtonSetting);
                btn_btn_setting_guide.setVisibility(View.VISIBLE);
                // A Guide extra of Setting stores the current guide flag under AdvSetGuide in the
                // userdata preferences.
                if ("Setting".equals(intent.getStringExtra("Guide"))) {
                    SharedPreferences share_us = getSharedPreferences("userdata", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = share_us.edit();
                    editor.putBoolean("AdvSetGuide", mGlobalVar.getIsAdvSetNeedGuide());
                    Log.d("SOEBSS", "AdvSetGuide " + String.valueOf(mGlobalVar.getIsAdvSetNeedGuide()));
                    editor.apply();
                }
            }
        }
    }

    /**
     * Exports the edited button's three attribute bytes and its slice as a JSON array to a .kae
     * file, named by the user or after the button.
     */
    void saveAEVData() {
        // On API 26 and later, export needs the write storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int isPmRead = checkSelfPermission(("android.permission.WRITE_EXTERNAL_STORAGE"));
            if (isPmRead != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, this.getResources().getString(R.string.string_pop_float_menu_save_fail_permitted), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The default name is the selected button's name with a title suffix.
        String temp_file_name = Transfer_Con.tButtonName[mBtnEditFlag - 1] + this.getResources().getString(R.string.string_pop_button_advance_title_attr);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        editText.setHint(temp_file_name);
        editText.setSingleLine();
        builder.setTitle(getString(R.string.string_pop_button_advance_export_key_attr))
                .setView(editText)
                .setMessage(getString(R.string.string_pop_data_save_dialog_input_filename))
                .setPositiveButton(getString(R.string.string_pop_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String temp_save_name;
                        if(!TextUtils.isEmpty(editText.getText())) {
                            temp_save_name = editText.getText().toString() + ".kae";
                        }
                        else{
                            temp_save_name = temp_file_name+".kae";
                        }
                        // Bytes go in as signed ints, so fps mode 0x82 becomes -126, and an fps
                        // file can read [-126, 0, 6, 20, 10, 51, 0, 3, -1]. Events are read from
                        // g_u8tAutoEventTbl at the offset in byte [1].
                        JSONArray jsGPArr=new JSONArray();
                        jsGPArr.put(g_u8TempAttrTable[0]);
                        jsGPArr.put(g_u8TempAttrTable[1]);
                        jsGPArr.put(g_u8TempAttrTable[2]);
                        for(int i=0;i<(g_u8TempAttrTable[2] & 0xff);i++) {
                            jsGPArr.put(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xff) + i]);
                        }
                        // A toast confirms only when writeFile reports success.
                        if(mGlobalVar.writeFile(temp_save_name,jsGPArr.toString())){
                            Toast.makeText(ButtonSettingService.this, temp_save_name
                                    + getResources().getString(R.string.string_pop_file_save_success)
                                    , Toast.LENGTH_SHORT).show();
                        }                    }
                })
                .setNegativeButton(getString(R.string.string_pop_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }

                });
        AlertDialog alertDialog = builder.create();
        //设置弹窗的类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(this)) {
                alertDialog.getWindow().setType(
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        } else {
            alertDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        alertDialog.show();
    }

    /**
     * Lets the user pick a saved .kae file, loads it into the scratch tables, then merges it with
     * advanceSettingConfirm.
     */
    void loadAEVData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int isPmRead = checkSelfPermission(("android.permission.WRITE_EXTERNAL_STORAGE"));
            if (isPmRead != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, this.getResources().getString(R.string.string_pop_float_menu_save_fail_permitted), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        ArrayList<String> listkae = mGlobalVar.getFileList("kae");
        final String[] item = new String[listkae.size()];
        for (int i = 0; i < listkae.size(); i++) {
            item[i] = listkae.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ButtonSettingService.this);
        builder.setTitle(getString(R.string.string_pop_data_save_dialog_input_filename))
                .setItems(item, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String temp_file_name=item[which];
                        String jsTxt=mGlobalVar.readFile(temp_file_name);
                        // The first three values are the attribute bytes and the rest are events;
                        // the buffer holds 250.
                        byte[] eventBytes = new byte[250];
                        try {
                            JSONArray js_l = new JSONArray(jsTxt);
                            for (int i = 0; i < 3; i++) {
                                g_u8TempAttrTable[i] = (byte) js_l.getInt(i);
                            }
                            for (int i = 3; i < js_l.length(); i++) {
                                eventBytes[i - 3] = (byte) js_l.getInt(i);
                            }

                            if (mGlobalVar.getIsSupportNewMacro_GP()) {
                                // On new-macro devices, a mode byte of exactly 3 or 6 becomes 0x13
                                // or 0x16, its events move behind two zero header bytes, and the
                                // length grows by 2. A 3 with length 8 becomes 0x13 with length
                                // 10.
                                if (g_u8TempAttrTable[0] == 3 || g_u8TempAttrTable[0] == 6) {
                                    g_u8TempAttrTable[0] |= 1<<4;
                                    System.arraycopy(eventBytes, 0, g_u8TempAutoEventTbl, 2, g_u8TempAttrTable[2] & 0xff);
                                    g_u8TempAttrTable[2] += 2;
                                    g_u8TempAutoEventTbl[0] = 0;
                                    g_u8TempAutoEventTbl[1] = 0;
                                } else {
                                    System.arraycopy(eventBytes, 0, g_u8TempAutoEventTbl, 0, g_u8TempAttrTable[2] & 0xff);
                                }
                            } else {
                                System.arraycopy(eventBytes, 0, g_u8TempAutoEventTbl, 0, g_u8TempAttrTable[2] & 0xff);
                            }
                            // Bit 7 is set on the mode, and the length is taken from the file.
                            g_u8TempAttrTable[0] |= 0x80;
                            g_u8ActionTblLen = g_u8TempAttrTable[2];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // These statements follow the try block, so they also run if parsing
                        // stopped part-way.
                        bIsSaveAttrTable = true;
                        bIsSaveAutoEventTbl = true;
                        advanceSettingConfirm();

                    }
                });
        AlertDialog alertDialog = builder.create();
        //设置弹窗的类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(this)) {
                alertDialog.getWindow().setType(
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        } else {
            alertDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        alertDialog.show();
    }

    /**
     * Lists an asset folder's files into the files field and returns it. On an IOException the
     * field keeps its earlier value.
     */
    public String[] getfileFromAssets(String filename) {
        AssetManager am = getAssets();// 获得该应用的AssetManager
        try {
            files = am.list(filename);// 获取文件名
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Offers preset files from one of two asset folders, chosen by whether the current package
     * name contains the first defPackageName entry. The picked file is loaded the same way as in
     * loadAEVData.
     */
    void loadAEVFixData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int isPmRead = checkSelfPermission(("android.permission.WRITE_EXTERNAL_STORAGE"));
            if (isPmRead != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, this.getResources().getString(R.string.string_pop_float_menu_save_fail_permitted), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String folder = "wzry";
        if (mGlobalVar.curPkgName.contains(Transfer_Con.defPackageName[0])) {
            folder = "hpjy";
        }
        final String strSub = folder;
        files = getfileFromAssets(strSub);//设置调用类数组参数值
        final String[] item = new String[files.length];//给类数组获得的文件列表长度赋值
        System.arraycopy(files, 0, item, 0, files.length);//给类数组赋值
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.string_pop_data_save_dialog_input_filename))
                .setItems(item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String filename_ae = strSub + "/" + item[which];
                        byte[] eventBytes = new byte[250];
                        String filedData = null;
                        AssetManager assetManager = getResources().getAssets();

                        try {
                            // The asset is read fully in 1024-byte chunks and decoded with the
                            // platform default charset.
                            InputStream inputStream = assetManager.open(filename_ae);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int length = 0;
                            while ((length = inputStream.read(buffer)) != -1) {
                                byteArrayOutputStream.write(buffer, 0, length);
                            }
                            filedData = byteArrayOutputStream.toString();
                            inputStream.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONArray jsArr = new JSONArray(filedData);
                            for (int i = 0; i < 3; i++) {
                                g_u8TempAttrTable[i] = (byte) jsArr.getInt(i);
                            }
                            for (int i = 3; i < jsArr.length(); i++) {
                                eventBytes[i - 3] = (byte) jsArr.getInt(i);
                            }

                            if (mGlobalVar.getIsSupportNewMacro_GP()) {
                                if (g_u8TempAttrTable[0] == 3 || g_u8TempAttrTable[0] == 6) {
                                    g_u8TempAttrTable[0] |= 1<<4;
                                    System.arraycopy(eventBytes, 0, g_u8TempAutoEventTbl, 2, g_u8TempAttrTable[2] & 0xff);
                                    g_u8TempAttrTable[2] += 2;
                                    g_u8TempAutoEventTbl[0] = 0;
                                    g_u8TempAutoEventTbl[1] = 0;
                                } else {
                                    System.arraycopy(eventBytes, 0, g_u8TempAutoEventTbl, 0, g_u8TempAttrTable[2] & 0xff);
                                }
                            } else {
                                System.arraycopy(eventBytes, 0, g_u8TempAutoEventTbl, 0, g_u8TempAttrTable[2] & 0xff);
                            }

                            g_u8TempAttrTable[0] |= 0x80;
                            g_u8ActionTblLen = g_u8TempAttrTable[2];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bIsSaveAttrTable = true;
                        bIsSaveAutoEventTbl = true;
                        advanceSettingConfirm();

                    }
                });
        AlertDialog alertDialog = builder.create();
        //设置弹窗的类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(this)) {
                alertDialog.getWindow().setType(
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        } else {
            alertDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        alertDialog.show();
    }

    /**
     * List adapter over listData for the macro editor. Each row shows the step number, a
     * coordinate or button image, the action, the delay and an edit button.
     */
    class MyEditAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TypedArray buttonImages;
            if (mGlobalVar.getDeviceIndex() == 17) {
                buttonImages = getResources().obtainTypedArray(R.array.gm1_button_images);
            } else {
                buttonImages = getResources().obtainTypedArray(R.array.hn1_button_images);
            }
            ViewHolder holder;
            View itemView;
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = LayoutInflater.from(ButtonSettingService.this)
                        .inflate(R.layout.listview_macro_edit_layout, null, true);
                holder.tv_step = (TextView) itemView.findViewById(R.id.tv_macro_edit_step);
                holder.tv_coordinate = (TextView) itemView.findViewById(R.id.tv_macro_edit_coordinate);
                holder.iv_button = (ImageView) itemView.findViewById(R.id.iv_macro_edit_button);
                holder.tv_action = (TextView) itemView.findViewById(R.id.tv_macro_edit_action);
                holder.tv_time = (TextView) itemView.findViewById(R.id.tv_macro_edit_time);
                holder.btn_edit = (Button) itemView.findViewById(R.id.btn_macro_edit_modify);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            holder.tv_step.setText(String.valueOf(position + 1));
            // Rows with btn 255 are touch rows. Their text shows the low 16 bits of cr (the
            // horizontal value), then the high 16 bits.
            if ((Integer) listData.get(position).get("btn") == 255) {
                // low 16 bits hold x, high bits hold y
                int coordinate = (Integer) listData.get(position).get("cr");
                holder.tv_coordinate.setText(String.format("坐标(%d,%d)", coordinate & 0xffff, coordinate >> 16));
            } else {
                // Button rows show the button image at that index.
                int resourceId = buttonImages.getResourceId((Integer) listData.get(position).get("btn"), 0);
                holder.iv_button.setImageResource(resourceId);
            }
            // act 1 shows the release text, 2 the swipe text and anything else the press text.
            // time 255 shows the end text.
            if ((Integer) listData.get(position).get("act") == 1) {
                holder.tv_action.setText("松开");
            } else if ((Integer) listData.get(position).get("act") == 2) {
                holder.tv_action.setText("滑至");
            } else {
                holder.tv_action.setText("按下");
            }
            if ((Integer) listData.get(position).get("time") == 255) {
                holder.tv_time.setText("结束");
            } else {
                holder.tv_time.setText(String.valueOf((int) listData.get(position).get("time")) + "毫秒");
            }
            buttonImages.recycle();
            // The edit button opens the dialog for this row's position. It is set on every bind,
            // so recycled rows get the new position.
            holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMacroEditSetting(position);
                }
            });
            return itemView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            Button btn_edit;
            ImageView iv_button;
            TextView tv_action;
            TextView tv_coordinate;
            TextView tv_step;
            TextView tv_time;
        }
    }

    /**
     * Grid adapter over UriList for the background picker. The image loader fills each cell, and
     * tapping one sets it as the virtual macro background at full alpha.
     */
    class MyAdapter extends BaseAdapter {
        private Context context = null;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return UriList.size();
        }

        @Override
        public Object getItem(int position) {
            return UriList.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = LayoutInflater.from(context).inflate(R.layout.gridview_img_list, null, true);
                holder.imageView = (ImageView) itemView.findViewById(R.id.iv_gridview_icon);
                itemView.setTag(holder);
                itemView.setPadding(15, 15, 15, 15);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loading goes through the shared ImageLoader configured by initImageLoader.
            imageLoader.displayImage(UriList.get(position).toString(), holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_button_setting_macro_virtual_bg.setAlpha(255);
                    iv_button_setting_macro_virtual_bg.setImageURI(UriList.get(position));
                    sv_usercombin_bg_list.setVisibility(View.GONE);
                }
            });
            return itemView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView imageView;
        }
    }

}
