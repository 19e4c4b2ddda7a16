package com.syvitro.soeghtool;
import android.app.Service;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ButtonSettingService extends Service{

    byte[] u8DataBuffer;
    byte[][] g_u8tAttrTable;
    GlobalVar mGlobalVar;
    MyDrawView myDrawView;
    WindowManager windowManager;
    WindowManager.LayoutParams paramsAdvance;
    AbsoluteLayout button_setting_layout;

    /**
     * Set by any drag past the threshold, whether of a normal or a combo button.
     */
    boolean bIsChanged = false;
    boolean bIsRecordMacro = false;
    boolean bIsDrawViewOn = false;
    boolean bIsAdvanceSettingOn = false;
    boolean bIsImageAlreadyCreate;
    boolean bIsTestOn = false;

    // gen coordinate table
    private int[] pttbl_temp;

    /**
     * Per-set copies of the combo coordinates, laid out as y then x for each button, and edited by
     * drags like pttbl_temp.
     */
    private int[][] combo_pttbl_temp;

    ImageView[] iv_normal_btn;
    ImageView[][] iv_combo_btn;
    ImageView iv_btn_setting_ring;
    ImageView iv_button_setting_remove;

    LinearLayout layout_button_setting_add_remove;
    TextView tv_btn_set_add_rmv_nor;
    TextView tv_btn_set_add_rmv_combo;
    AbsoluteLayout layout_advance_setting;
    ImageView iv_advance_setting_btn;
    Button btn_btn_setting_advance_next;

    int panelHeight;
    int panelWidth;

    private int mImgRingSize;
    private int mImageHalfSize;
    int g_u8EVKey = 0;

    int mMacroBtnStep;
    int mAdvSettingStep2Index;
    int mBtnEditFlag = 0;
    int mBtnEditRecordingFlag = 0;

    void showFloatImage() {

        // Only the normal-button block is copied here. Drags edit this copy, not
        // mGlobalVar.coorTbl.
        System.arraycopy(mGlobalVar.coorTbl, 0, pttbl_temp, 0, mGlobalVar.getDeviceMaxButton() * 2);
        final TypedArray ta;
        TypedArray ta_combo;

        if( mGlobalVar.getDeviceIndex() == 17 )
            ta = getResources().obtainTypedArray( R.array.gm1_button_images );
        else
            ta = getResources().obtainTypedArray( R.array.hn1_button_images );

        int resource_number = ta.length();
        int[] btn_resource = new int[resource_number];
        int bIsAdvSetBtnAvailable = 1;
        // Normal Button
        for (int i= 0 ; i < resource_number ; i++ ) {

            // Views are created and added only on the first call. Later calls reuse them and only
            // refresh the images, positions, visibility and listeners.
            if( !bIsImageAlreadyCreate ) {
                iv_normal_btn[i] = new ImageView(this);
            }
            // GM1 Slide switch handle
            if( i==8 && mGlobalVar.getDeviceIndex() == 17 ) {
                // Button 8 is hidden when bit 0x10 of the reply is set. If the transfer fails, the
                // button stays available.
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
            final ViewGroup.LayoutParams button_img = new ViewGroup.LayoutParams( mImageHalfSize * 2, mImageHalfSize * 2);

            // The stored alpha is in tenths, so a value of 7 gives 0.7.
            iv_normal_btn[i].setAlpha(mGlobalVar.getPt_Tbl_View_Alpha() / 10.0f);
            // An unplaced button stays hidden whatever the check above decided.
            if( pttbl_temp[i*2] == 32767
                    && pttbl_temp[i*2+1] == 32767 )
                bIsAdvSetBtnAvailable = 0;
            if( bIsAdvSetBtnAvailable==1 )
                iv_normal_btn[i].setVisibility(View.VISIBLE);
            else
                iv_normal_btn[i].setVisibility(View.GONE);

            if( !bIsImageAlreadyCreate )
                button_setting_layout.addView(iv_normal_btn[i], button_img);
            // A per-iteration copy, so each listener keeps its own button index.
            final int f_i = i;

            // OnClickListener
            iv_normal_btn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In test mode with the draw view on and no guide needed, taps are ignored and
                    // the touch listener forwards events to the draw view.
                    if( !mGlobalVar.getIsAdvSetNeedGuide() && bIsDrawViewOn && bIsTestOn )
                        return;
                    if( bIsRecordMacro ) {
                        // Places the ring mImgRingSize to the left of and above the button centre.
                        iv_btn_setting_ring.setX(v.getX() - (mImgRingSize - mImageHalfSize));
                        iv_btn_setting_ring.setY(v.getY() - (mImgRingSize - mImageHalfSize));
                        // && binds tighter than ||, so recording allows 10 steps while
                        // mAdvSettingStep2Index is 0 and 20 steps otherwise.
                        if( mMacroBtnStep > 10 && mAdvSettingStep2Index == 0 || mMacroBtnStep > 20 )
                            Toast.makeText(ButtonSettingService.this, getString(R.string.string_pop_button_setting_advance_step_over), Toast.LENGTH_SHORT).show();
                        else {
                            // Stored as index plus one so that 0 means no button.
                            mBtnEditRecordingFlag = f_i + 1;
                            g_u8EVKey = f_i;
                            btn_btn_setting_advance_next.performClick();
                        }

                    }
                    else {
                        // The first tap only selects the button. Tapping an already selected
                        // button opens the advanced panel, and only for indices below the left
                        // rocker index.
                        if( mBtnEditFlag == f_i + 1 && f_i < mGlobalVar.getDeviceLeftRockerIndex()) {
                            iv_btn_setting_ring.setVisibility(View.GONE);
                            TypedArray ta_adv = null;
                            if( mGlobalVar.getDeviceIndex() == 17 )
                                ta_adv = getResources().obtainTypedArray( R.array.gm1_button_images );
                            else
                                ta_adv = getResources().obtainTypedArray( R.array.hn1_button_images );

                            // Uses the same resource array as the button image, so the advanced
                            // panel shows the same picture.
                            int btn_adv_resource=  ta_adv.getResourceId(f_i, 0);
                            iv_advance_setting_btn.setImageResource(btn_adv_resource);
                            windowManager.addView(layout_advance_setting, paramsAdvance);
                            bIsAdvanceSettingOn = true;
                            advanceSettingShow(f_i);
                            layout_button_setting_add_remove.setVisibility(View.GONE);
                            // Recycled only after the resource ID has been read.
                            ta_adv.recycle();
                        }
                        else
                            mBtnEditFlag = f_i + 1;
                    }
                }
            });

            // Drag button to move
            iv_normal_btn[i].setOnTouchListener(new View.OnTouchListener() {
                int originalPos_x = 0, originalPos_y = 0;
                // Keeps the last two touch timestamps. After the shift at ACTION_UP, hints[0] is
                // the ACTION_DOWN time, so the check below measures how long the button was held.
                long[]  hints = new long[2];
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    boolean ret = false;
                    // Returning false lets the click listener handle the tap, and that listener
                    // does the recording.
                    if( bIsRecordMacro ) {
                        Log.d("SOEBSS", "Recording");
                        ret = false;
                    }
                    else if( !mGlobalVar.getIsAdvSetNeedGuide() && bIsDrawViewOn && bIsTestOn ) {
                        myDrawView.onTouchEvent(event);
                        ret = false;
                    }
                    else {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                System.arraycopy(hints, 1, hints, 0, hints.length - 1);
                                hints[hints.length - 1] = SystemClock.uptimeMillis();
                                originalPos_x = (int) event.getRawX();
                                originalPos_y = (int) event.getRawY();
                                iv_btn_setting_ring.setX(v.getX() - (mImgRingSize - mImageHalfSize));
                                iv_btn_setting_ring.setY(v.getY() - (mImgRingSize - mImageHalfSize));
                                iv_btn_setting_ring.setVisibility(View.VISIBLE);
                                ret = false;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Movement of 10 pixels or less on either axis counts as a tap and
                                // does not move the button.
                                if (Math.abs(originalPos_x - (int) event.getRawX()) > 10 || Math.abs(originalPos_y - (int) event.getRawY()) > 10) {
                                    bIsChanged = true;
                                    // Keeps the image centred under the finger.
                                    int x_cord = (int) event.getRawX() - mImageHalfSize;
                                    int y_cord = (int) event.getRawY() - mImageHalfSize;
                                    v.setX(x_cord);
                                    v.setY(y_cord);
                                    // Inverse of the scaling in showFloatImage, using the button
                                    // centre. For example, a centre y of 540 on a 1080-pixel panel
                                    // is stored as 540 * 32767 / 1080 = 16383.
                                    pttbl_temp[f_i * 2] = (y_cord + mImageHalfSize) * 32767 / panelHeight;
                                    pttbl_temp[f_i * 2 + 1] = (x_cord + mImageHalfSize) * 32767 / panelWidth;

                                    iv_btn_setting_ring.setX(v.getX() - (mImgRingSize - mImageHalfSize));
                                    iv_btn_setting_ring.setY(v.getY() - (mImgRingSize - mImageHalfSize));
                                    layout_button_setting_add_remove.setVisibility(View.GONE);
                                    showNormalEmptyBtn(false);
                                    iv_button_setting_remove.setVisibility(View.VISIBLE);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                System.arraycopy(hints, 1, hints, 0, hints.length - 1);
                                hints[hints.length - 1] = SystemClock.uptimeMillis();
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
                                layout_button_setting_add_remove.setVisibility(View.VISIBLE);
                                iv_button_setting_remove.setVisibility(View.GONE);
                                tv_btn_set_add_rmv_nor.performClick();

                                // Held for at least 300 ms: mark the button as selected for editing
                                if (SystemClock.uptimeMillis() - hints[0] < 300) {
                                    // A short tap returns false so the view's own handling still
                                    // delivers the click to onClick. A long hold returns true and
                                    // only marks the button as selected.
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
        // Recycled only after every normal button has read its resource ID.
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
            // A combo set counts as enabled only when both of the top two bits of its attribute
            // byte are set.
            bEnableCombo = ((g_u8tAttrTable[8+i][0]&0xC0) == 0xC0 ) ? 1 : 0;
            for( int j=0 ; j<mGlobalVar.getDeviceMaxButton() ; j++ ) {
                // Normal buttons fill the first block of coorTbl and combo set i fills block i +
                // 1. For example, with 20 buttons, set 0 starts at index (1 * 20 + 0) * 2 = 40.
                combo_pttbl_temp[i][j*2] = mGlobalVar.coorTbl[((i+1)*mGlobalVar.getDeviceMaxButton()+j)*2];
                combo_pttbl_temp[i][j*2+1] = mGlobalVar.coorTbl[((i+1)*mGlobalVar.getDeviceMaxButton()+j)*2+1];
            }
            for (int ii= 0 ; ii < resource_number_combo ; ii++ ) {
                boolean b_bIsDisplayNumber = true;
                // Unplaced button
                if( combo_pttbl_temp[i][2*ii] ==  32767 && combo_pttbl_temp[i][2*ii+1] ==  32767 )
                    b_bIsDisplayNumber = false;
                // In combo set i the image at index 8 + i is always hidden.
                if( ii == 8 + i )
                    b_bIsDisplayNumber = false;

                // x is read from the odd slot and y from the even slot, as for normal buttons.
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
                iv_combo_btn[i][ii].setOnTouchListener(new View.OnTouchListener() {
                    int originalPos_x = 0, originalPos_y = 0;

                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        // This listener consumes every event except during recording, so combo
                        // buttons have no tap-to-select step.
                        boolean ret = true;
                        // While recording, the touch itself records the combo button, because no
                        // click listener is attached to it.
                        if( bIsRecordMacro ) {
                            iv_btn_setting_ring.setX(v.getX() - (mImgRingSize - mImageHalfSize));
                            iv_btn_setting_ring.setY(v.getY() - (mImgRingSize - mImageHalfSize));
                            if( mMacroBtnStep > 10 && mAdvSettingStep2Index == 0 || mMacroBtnStep > 20 )
                                Toast.makeText(ButtonSettingService.this, getString(R.string.string_pop_button_setting_advance_step_over), Toast.LENGTH_SHORT).show();
                            else {
                                // Precedence makes this (temp_ii + 1) | (temp_i << 4): the low
                                // four bits hold the button index plus one and the set index sits
                                // above them. For example, set 2, button 3 gives 4 | 32 = 36.
                                mBtnEditRecordingFlag = temp_ii + 1 | temp_i << 4;
                                // Key code for a combo button: 0x20 plus the set index shifted
                                // left by four plus the button index. For example, set 1, button 3
                                // gives 0x20 | 0x10 | 3 = 0x33.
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
        // Set after both loops so the next call updates the existing views instead of adding
        // duplicates to the layout.
        bIsImageAlreadyCreate = true;
    }


}
