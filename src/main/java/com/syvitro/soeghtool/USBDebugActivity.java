/*
 * Shows a one-time USB status screen when the activity is created. It reads the USB manager and
 * selected device from the shared application object, then lists every attached device with a
 * numbered label. Separate text views show the selected device's name and hex IDs, its permission
 * state and its interface count, and nothing refreshes afterwards.
 */
package com.syvitro.soeghtool;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;

public class USBDebugActivity extends Activity {

	GlobalVar mGlobalVar;
	
	TextView tv_usb_debug_permit,tv_usb_debug_ep,tv_usb_debug_device_list,tv_usb_debug_my_device;
	
	int mCounter = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usb_debug_layout);
        // This cast only works if the app's application class is GlobalVar; otherwise it throws
        // ClassCastException.
        mGlobalVar = (GlobalVar)this.getApplication();
        
        tv_usb_debug_permit = (TextView)findViewById(R.id.tv_usb_debug_permit);
        tv_usb_debug_device_list = (TextView)findViewById(R.id.tv_usb_debug_device_list);
        tv_usb_debug_ep = (TextView)findViewById(R.id.tv_usb_debug_ep);
        tv_usb_debug_my_device = (TextView)findViewById(R.id.tv_usb_debug_my_device);
        
        // Reset here so numbering restarts at 01 on each creation; three devices become USB01,
        // USB02, USB03.
        mCounter = 0;
        if(mGlobalVar.myUsbManager != null)
        {
        	HashMap<String, UsbDevice> deviceList = mGlobalVar.myUsbManager.getDeviceList();
        	// With no devices attached, the list view keeps its layout text.
        	if(! deviceList.isEmpty())
        	{
        		StringBuffer strb = new StringBuffer();
        		for(UsbDevice device : deviceList.values())
        		{
        			strb.append(String.format("USB%02d: ",++mCounter));
        			strb.append("\n");
        			strb.append(device.toString());
        			strb.append("\n");
        		}
        		tv_usb_debug_device_list.setText(strb);
        	}
        
        	if(mGlobalVar.myUsbDevice != null)
        	{
        		// The IDs print as unpadded lowercase hex, so vendor 4660 shows as 1234.
        		String myUsbDeviceInfo = "当前设备: " + mGlobalVar.myUsbDevice.getProductName() + "  " + String.format("ID=%x,%x",mGlobalVar.myUsbDevice.getVendorId(),mGlobalVar.myUsbDevice.getProductId());
        		tv_usb_debug_my_device.setText(myUsbDeviceInfo);
        		if(mGlobalVar.myUsbManager.hasPermission(mGlobalVar.myUsbDevice))
        			tv_usb_debug_permit.setText("当前设备: " + "已授权");
        		else
        			tv_usb_debug_permit.setText("当前设备: " + "未授权");
        		
        		tv_usb_debug_ep.setText("接口数目: " + String.valueOf(mGlobalVar.myUsbDevice.getInterfaceCount()));
        	}
        	else
        	{
        		tv_usb_debug_my_device.setText("没有找到匹配设备");
        	}
        }
        else
        {
        	tv_usb_debug_device_list.setText("没有找到USB管理器");
        }
	}
	
	

	
	
}
