// Robolectric shadow of UsbDeviceConnection (host side of the stand-in adapter): bulkTransfer
// hands OUT frames to AdapterStandIn and takes its replies on the IN endpoint.
package com.syvitro.soeghtool.stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowAdapterConnection extends ShadowUsbDeviceConnection {
    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    /**
     * The timeout is ignored: a real UsbDeviceConnection waits up to timeout ms for the device,
     * but here a read returns at once, giving -1 when no reply is pending.
     */
    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        AdapterStandIn adapter = AdapterStandIn.current();
        if (adapter == null) return -1;
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) return adapter.receive(buffer, offset, length);
        return adapter.reply(buffer, offset, length);
    }
}
