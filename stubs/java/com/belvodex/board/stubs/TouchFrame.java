package com.belvodex.board.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a USB touch frame, which can't be had here. attach(HIR) puts an HIR frame (USB ids
 * 0x0483/0x5751; two interfaces, the first a HID one with an IN and an OUT endpoint) on
 * Robolectric's UsbManager with permission: ShadowFrameConnection answers its connection with the
 * reports queued here and keeps what the app sends. attach(EETI) puts an EETI frame (0x0EEF/0xC000)
 * there, whose driver calls ShadowNativeKit answers with the keys queued here; attach(EETI_UNOPENED)
 * puts one there that the driver can't open.
 */
public class TouchFrame {
    public static final int HIR = 1;
    public static final int EETI = 2;
    public static final int EETI_UNOPENED = 3;
    private static final Map<String, TouchFrame> frames = new HashMap<String, TouchFrame>();

    private final int kind;
    private final LinkedBlockingQueue<byte[]> reports = new LinkedBlockingQueue<byte[]>();
    private final LinkedBlockingQueue<Integer> keys = new LinkedBlockingQueue<Integer>();
    private final List<byte[]> sent = new ArrayList<byte[]>();
    private volatile boolean refusing;

    private TouchFrame(int kind) {
        this.kind = kind;
    }

    public static synchronized TouchFrame attach(int kind) {
        UsbInterface hid = new UsbInterface(0, 0, "touch", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "frame", 0, 50);
        configuration.setInterfaces(new UsbInterface[] {hid, new UsbInterface(1, 0, "mouse", UsbConstants.USB_CLASS_HID, 1, 2)});
        String name = "/dev/bus/usb/001/" + (frames.size() + 2);
        UsbDevice device = new UsbDevice.Builder(name, kind == HIR ? 0x0483 : 0x0EEF, kind == HIR ? 0x5751 : 0xC000,
                0, 0, 0, "frame", "touch frame", "1.0", new UsbConfiguration[] {configuration}, "1", false, false,
                false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        TouchFrame frame = new TouchFrame(kind);
        frames.put(name, frame);
        return frame;
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    static synchronized TouchFrame of(UsbDevice device) {
        return frames.get(device.getDeviceName());
    }

    /** The EETI frame on the UsbManager, or null. */
    static synchronized TouchFrame eeti() {
        for (UsbDevice device : usbManager().getDeviceList().values()) {
            TouchFrame frame = frames.get(device.getDeviceName());
            if (frame != null && frame.kind == EETI) {
                return frame;
            }
        }
        return null;
    }

    /** Queues a report of the HIR frame; the app reads it from the IN endpoint. */
    public void report(int... bytes) {
        byte[] report = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            report[i] = (byte) bytes[i];
        }
        reports.add(report);
    }

    /** A hotkey of the HIR frame: its code goes to the app's handler as it is. */
    public void hotkey(int code) {
        report(0xf1, 0x91, 0, code, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /** A touch of the HIR frame at x, y (the frame's units). */
    public void touch(int x, int y) {
        report(0xf1, 0x84, x & 0xff, x >> 8, y & 0xff, y >> 8);
    }

    /** Queues a key of the EETI frame, as its driver numbers it. */
    public void key(int key) {
        keys.add(key);
    }

    /** The commands the app wrote to the HIR frame, each without the leading 1. */
    public List<byte[]> sent() {
        synchronized (sent) {
            return new ArrayList<byte[]>(sent);
        }
    }

    /** From now on the HIR frame takes no command: each OUT transfer fails. */
    public void refuseCommands() {
        refusing = true;
    }

    /** Answers an IN transfer: the next report, or -1 when none comes within the timeout. */
    int read(byte[] buffer, int offset, int length, int timeout) throws InterruptedException {
        byte[] report = reports.poll(timeout, TimeUnit.MILLISECONDS);
        if (report == null) {
            return -1;
        }
        int count = Math.min(length, report.length);
        System.arraycopy(report, 0, buffer, offset, count);
        return count;
    }

    /** Takes an OUT transfer: a command, answered as the frame does (hello after 67, series after 65). */
    int write(byte[] buffer, int offset, int length) {
        if (refusing) {
            return -1;
        }
        byte[] command = new byte[length - 1];
        System.arraycopy(buffer, offset + 1, command, 0, length - 1);
        synchronized (sent) {
            sent.add(command);
        }
        if (length == 2 && command[0] == 67) {
            report(0xf1, 'h', 'e', 'l', 'l', 'o');
        } else if (length == 2 && command[0] == 65) {
            report(0xf1, 'H');
        }
        return length;
    }

    /** The next EETI key, or -1 when none is queued. */
    int nextKey() {
        Integer key = keys.poll();
        return key == null ? -1 : key;
    }
}
