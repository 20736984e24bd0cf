/*
 * Base class for the board's touch devices. It finds a supported USB device by vendor and product
 * ID, keeps the hotkey and reversal settings in Config, and sends numeric codes to the Handler
 * passed in at construction. Subclasses override the open, close, parameter and calibration hooks,
 * which here do nothing or return defaults.
 */
package com.belvodex.board.device;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvodex.board.core.Config;
import com.belvodex.board.core.DonviewApp;
import com.belvodex.board.core.LogUtils;
import com.belvodex.board.core.ShouldBeClose;

import java.util.Iterator;

public abstract class Device implements ShouldBeClose {

    /**
     * vid and pid are parallel arrays, so index i pairs vid[i] with pid[i]; both must keep the
     * same length and order.
     */
    protected static int[] vid = new int[] { 0x483, 0x0EEF };// VendorID
    protected static int[] pid = new int[] { 0x5751, 0xC000 };// ProductID

    /**
     * CheckDevice sets this, so getDevice can only run after CheckDevice.
     */
    protected static UsbManager UM;

    private Handler communicateHandler;// receives CodeId messages

    private char series;

    protected DonviewApp theApp;

    protected final String TOANDROID = "change.whiteboard.android";
    protected final String TOOTHER= "change.whiteboard.other";

    public Device(final Context context, Handler handler) {
        communicateHandler = handler;
        theApp = (DonviewApp) context.getApplicationContext();
    }

    public boolean getIsHotkeyOn() {
        // Only a stored "false", in any case, turns hotkeys off; a missing key reads as "true".
        return new Config(theApp).getValue("hotkeyOn", "true")
                                 .equalsIgnoreCase("false") ? false : true;
    }

    public void setHotkeyOn(boolean isOn) {
        Config config = new Config(theApp);
        if (isOn) {
            config.setValue("hotkeyOn", "true");
        } else {
            config.setValue("hotkeyOn", "false");
        }
    }

    /**
     * Returns the 1-based index of the first matching pair, or 0 when no match is found; for
     * example, VID 0x0EEF with PID 0xC000 matches index 1 and returns 2.
     */
    private static int getDevice() {
        for (UsbDevice mDevice : UM.getDeviceList().values()) {
            int deviceVID = mDevice.getVendorId();
            int devicePID = mDevice.getProductId();

            for (int i = 0; i != vid.length; ++i) {
                if ((deviceVID == vid[i]) && (devicePID == pid[i])) {
                    return i + 1;
                }
            }
        }

        return 0;
    }

    /**
     * Returns -1 when the lookup throws, 0 when no listed device is attached, and 1 or more for a
     * match.
     */
    public static int CheckDevice(Context context) {
        int num = -1;
        try {
            UM = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            num = getDevice();
        } catch (Exception e) {
            LogUtils.write("CheckDevice", e.toString());
        }
        return num;
    }

    public void setReversal(boolean value) {
        Config config = new Config(theApp);
        if (value) {
            config.setValue("reversal", "true");
        } else {
            config.setValue("reversal", "false");
        }
    }

    public boolean getReversal() {
        return false;
    }

    public char getSeries() {
        return series;
    }

    protected void setSeries(char series) {
        this.series = series;
    }

    /**
     * The code travels in the Bundle under "CodeId"; a failure while sending is logged and not
     * rethrown.
     */
    protected void communication(int codeId) {
        try {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("CodeId", codeId);

            Log.i("communication", codeId + "");

            msg.setData(b);
            communicateHandler.sendMessage(msg);
        } catch (Exception e) {
            LogUtils.write("communication", e.toString());
        }
    }

    public boolean openDevice() {
        return false;
    }

    public void closeDevice() {
    }

    public void StopCal() {
    }

    @Override
    public abstract void close() ;

    public void reset() {
    }

    public void setDeviceParams(int value) {
    }

    /**
     * -1 is the default for devices that expose no parameters.
     */
    public int getDeviceParams(int code) {
        return -1;
    }

    @Override
    public abstract void reboot();
}
