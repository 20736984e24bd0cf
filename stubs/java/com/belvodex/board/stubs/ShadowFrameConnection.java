package com.belvodex.board.stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the USB connection to the HIR touch frame (see TouchFrame): a Robolectric shadow,
 * registered in robolectric.properties, whose IN transfers read the frame's queued reports and
 * whose OUT transfers hand the app's commands to the frame.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowFrameConnection {
    @RealObject
    private UsbDeviceConnection realConnection;

    private TouchFrame frame() {
        return TouchFrame.of((UsbDevice) ReflectionHelpers.getField(realConnection, "mDevice"));
    }

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        // Always true and ignores force, while UsbDeviceConnection returns false when claiming
        // fails.
        return true;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                return frame().read(buffer, offset, length, timeout);
            }
            return frame().write(buffer, offset, length);
        } catch (InterruptedException e) {
            return -1;
        }
    }
}
