package com.syvitro.soeghtool;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class ButtonSettingService extends Service {
    byte[] g_u8tAutoEventTbl;
    byte[] g_u8TempAutoEventTbl;
    byte[] g_u8TempAttrTable;
    byte g_u8ActionTblLen;
    String[] files;

    GlobalVar mGlobalVar;
    WindowManager windowManager;
    WindowManager.LayoutParams paramsDraw;
    WindowManager.LayoutParams paramsButtonSetting;
    MyDrawView myDrawView;
    AbsoluteLayout button_setting_layout;
    Button btn_btn_setting_guide;

    int mBtnEditFlag;

    boolean bIsDrawViewOn;
    boolean bIsSaveAutoEventTbl;
    boolean bIsSaveAttrTable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    ImageView iv_button_setting_macro_virtual_bg;

    private ImageLoader imageLoader;
    ArrayList<Uri> UriList;
    ArrayList<Map<String, Object>> listData;
    ScrollView sv_usercombin_bg_list;

    class MyBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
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
                windowManager.removeView(button_setting_layout);
                if (!bIsDrawViewOn) {
                    windowManager.addView(myDrawView, paramsDraw);
                    bIsDrawViewOn = true;
                }
                windowManager.addView(button_setting_layout, paramsButtonSetting);
                btn_btn_setting_guide.setVisibility(View.VISIBLE);
                if (intent.getStringExtra("Guide").equals("Setting")) {
                    SharedPreferences share_us = getSharedPreferences("userdata", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = share_us.edit();
                    editor.putBoolean("AdvSetGuide", mGlobalVar.getIsAdvSetNeedGuide());
                    Log.d("SOEBSS", "AdvSetGuide " + String.valueOf(mGlobalVar.getIsAdvSetNeedGuide()));
                    editor.apply();
                }
            }
        }
    }

    void saveAVEData() {
        if (Build.VERSION.SDK_INT >= 26) {
            int isPmRead = checkSelfPermission(("android.permission.WRITE_EXTERNAL_STORAGE"));
            if (isPmRead != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, this.getResources().getString(R.string.string_pop_float_menu_save_fail_permitted), Toast.LENGTH_SHORT).show();
                return;
            }
        }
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
                        JSONArray jsGPArr=new JSONArray();
                        jsGPArr.put(g_u8TempAttrTable[0]);
                        jsGPArr.put(g_u8TempAttrTable[1]);
                        jsGPArr.put(g_u8TempAttrTable[2]);
                        for(int i=0;i<g_u8TempAttrTable[2];i++) {
                            jsGPArr.put(g_u8tAutoEventTbl[(g_u8TempAttrTable[1] & 0xff) + i]);
                        }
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
        if (Build.VERSION.SDK_INT >= 23) {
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

    void loadAEVData() {
        if (Build.VERSION.SDK_INT >= 26) {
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
                        byte[] btemp2 = new byte[250];
                        try {
                            JSONArray js_l = new JSONArray(jsTxt);
                            for (int i = 0; i < 3; i++) {
                                g_u8TempAttrTable[i] = (byte) js_l.getInt(i);
                            }
                            for (int i2 = 3; i2 < js_l.length(); i2++) {
                                btemp2[i2 - 3] = (byte) js_l.getInt(i2);
                            }

                            if (mGlobalVar.getIsSupportNewMacro_GP()) {
                                if (g_u8TempAttrTable[0] == 3 || g_u8TempAttrTable[0] == 6) {
                                    g_u8TempAttrTable[0] |= 1<<4;
                                    System.arraycopy(btemp2, 0, g_u8TempAutoEventTbl, 2, g_u8TempAttrTable[2]);
                                    g_u8TempAttrTable[2] += 2;
                                    g_u8TempAutoEventTbl[0] = 0;
                                    g_u8TempAutoEventTbl[1] = 0;
                                } else {
                                    System.arraycopy(btemp2, 0, g_u8TempAutoEventTbl, 0, g_u8TempAttrTable[2]);
                                }
                            } else {
                                System.arraycopy(btemp2, 0, g_u8TempAutoEventTbl, 0, g_u8TempAttrTable[2]);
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
        if (Build.VERSION.SDK_INT >= 23) {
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

    public String[] getfileFromAssets(String filename) {
        AssetManager am = getAssets();// 获得该应用的AssetManager
        try {
            files = am.list(filename);// 获取文件名
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    void loadAEVFixData() {
        if (Build.VERSION.SDK_INT >= 26) {
            int isPmRead = checkSelfPermission(("android.permission.WRITE_EXTERNAL_STORAGE"));
            if (isPmRead != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, this.getResources().getString(R.string.string_pop_float_menu_save_fail_permitted), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String xfa = "wzry";
        if (mGlobalVar.curPkgName.contains(Transfer_Con.defPackageName[0])) {
            xfa = "hpjy";
        }
        final String strSub = xfa;
        files = getfileFromAssets(strSub);//设置调用类数组参数值
        final String[] item = new String[files.length];//给类数组获得的文件列表长度赋值
        System.arraycopy(files, 0, item, 0, files.length);//给类数组赋值
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.string_pop_data_save_dialog_input_filename))
                .setItems(item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String filename_ae = strSub + "/" + item[which];
                        byte[] btemp2 = new byte[250];
                        String filedData = null;
                        AssetManager assetManager = getResources().getAssets();

                        try {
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
                            for (int i2 = 3; i2 < jsArr.length(); i2++) {
                                btemp2[i2 - 3] = (byte) jsArr.getInt(i2);
                            }

                            if (mGlobalVar.getIsSupportNewMacro_GP()) {
                                if (g_u8TempAttrTable[0] == 3 || g_u8TempAttrTable[0] == 6) {
                                    g_u8TempAttrTable[0] |= 1<<4;
                                    System.arraycopy(btemp2, 0, g_u8TempAutoEventTbl, 2, g_u8TempAttrTable[2]);
                                    g_u8TempAttrTable[2] += 2;
                                    g_u8TempAutoEventTbl[0] = 0;
                                    g_u8TempAutoEventTbl[1] = 0;
                                } else {
                                    System.arraycopy(btemp2, 0, g_u8TempAutoEventTbl, 0, g_u8TempAttrTable[2]);
                                }
                            } else {
                                System.arraycopy(btemp2, 0, g_u8TempAutoEventTbl, 0, g_u8TempAttrTable[2]);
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
        if (Build.VERSION.SDK_INT >= 23) {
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
            if ((Integer) listData.get(position).get("btn") == 255) {
                // low 16 bits hold x, high bits hold y
                int coordinate = (Integer) listData.get(position).get("cr");
                holder.tv_coordinate.setText(String.format("坐标(%d,%d)", coordinate & 0xffff, coordinate >> 16));
            } else {
                int resourceId = buttonImages.getResourceId((Integer) listData.get(position).get("btn"), 0);
                holder.iv_button.setImageResource(resourceId);
            }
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
                holder.tv_time.setText(String.valueOf((int) (Integer) listData.get(position).get("time")) + "毫秒");
            }
            buttonImages.recycle();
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
