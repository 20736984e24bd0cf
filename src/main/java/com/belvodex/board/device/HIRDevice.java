/*
 * Runs a USB board through a background thread that finds and opens it, sets it up, reads its
 * reports and runs two calibration routines. ServiceThread.run loops on two shared volatile
 * fields. status picks scanning, connected, waiting for permission or paused. While connected,
 * task picks set-up, polling, point calibration or hotkey calibration. The outer methods only
 * change these fields or send one-byte commands, and the thread acts on them at its next pass.
 * getSult turns each report into a code that is passed to communication, and calibration averages
 * pen samples into calPosSet or hotkeySet, then writes them back to the board in 13-byte packets.
 */
package com.belvodex.board.device;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.belvodex.board.core.Config;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.LogUtils;
import com.belvodex.board.core.NativeKit;

import java.util.HashMap;

/**
 * The caller must invoke openDevice before anything else, because it starts the service thread,
 * and a Java Thread object can be started only once.
 */
public class HIRDevice extends Device {
    /**
     * The caller's thread writes this field through setDeviceParams and StopCal, and the service
     * thread also writes it. It matters only while status is 1: 0 set up the board, 1 poll
     * reports, 2 run point calibration, 3 run hotkey calibration.
     */
    private volatile int task;
    /**
     * The service thread reads this field on every pass: 0 scan and connect, 1 connected, 2
     * waiting for USB permission, 3 paused by close() until reboot() or reset(). Any other value
     * ends the thread's loop.
     */
    private volatile int status;
    private int size;

    //////////////////////////////////////////////Usb interfaces//////
    private UsbDevice UD = null;
    private UsbInterface UI = null;
    private UsbDeviceConnection conn = null;
    private UsbEndpoint epOut = null;
    private UsbEndpoint epIn = null;
    private final int readlength = 14;
    private final int writelength = 13;
    /**
     * getDevice compares these two ids with each attached device, and the first device that
     * matches both is kept in UD.
     */
    private final int vid = 1155;
    private final int pid = 22353;
    //////////////////////////////////////////////Calibration////
    private int curX;
    private int curY;
    private int oldX;
    private int oldY;
    private int addX;
    private int addY;
    /**
     * This counts the samples accepted for the current target. A pen lift or a rejected jump sets
     * it back to 0, so a target needs an unbroken run of samples.
     */
    private int collectedCount;
    /**
     * The UI reads this through getDeviceParams: 0 idle, 1 collecting, 2 point target just
     * finished, 3 all hotkey targets finished.
     */
    private int penStatus;
    /**
     * allStep is the number of targets in the run, and curStep is the 1-based target being
     * collected. A target's x,y pair is stored at index curStep*2-2 of calPosSet or hotkeySet.
     */
    private int allStep;
    private int curStep;
    /**
     * allTimes is the limit and times is the counter for the count that getDeviceParams(TIMES)
     * steps forward on each call.
     */
    private double allTimes;
    private double times;
    private int lastX;
    private int lastY;
    /**
     * Holds up to 16 x,y pairs, one pair for each point target.
     */
    private int[] calPosSet = new int[32];
    /**
     * Holds 8 x,y pairs, one pair for each hotkey target.
     */
    private int[] hotkeySet = new int[16];
    /**
     * A point target finishes on the sample that takes collectedCount above this value, so it
     * needs 201 accepted samples.
     */
    private final int okpoints = 200;
    private final int doupoints = 200;
    private final int nextpoints = 500;
    /**
     * This value is passed to NativeKit.getCalData along with the screen size, and
     * getDeviceParams(OFFSET) reports it.
     */
    private final int offset = 50;
    /**
     * StopCal sets this flag, and the calibration routines then end without sending anything to
     * the board.
     */
    private volatile boolean breakCal = false;

    private ServiceThread thread;

    /**
     * The thread is only created here. Its constructor sets status and task to 0, and openDevice
     * starts it.
     */
    public HIRDevice(Context context, Handler handler) {
        super(context, handler);
        thread = new ServiceThread();
    }

    public int getSize() {
        return size;
    }


    @Override
    public boolean openDevice() {
        // Always returns true. The board is found and opened later, on the service thread, so a
        // true result does not mean a board is connected.
        status = 0;
        task = 0;
        thread.start();

        return true;
    }

    @Override
    public void closeDevice() {
        // end() only clears the running flag and waits 500 ms. The thread finishes its current
        // pass, leaves the loop and closes the connection through delDevice.
        thread.end();
        status = 0;
        task = 0;
    }

    @Override
    public void reset() {
        // With status 0 the thread scans again. getDevice closes any connection it still holds
        // before it opens a new one.
        status = 0;
        task = 0;
    }


    @Override
    public void close() {
        // Pauses the thread in 1-second sleeps. The USB connection stays open.
        status = 3;
    }

    @Override
    public void reboot() {
        // Acts only on a paused device, and then reconnects through reset().
        if (status == 3) {
            reset();
        }
    }

    @Override
    public void setHotkeyOn(boolean isHotkeyOn) {
        // If no connection is open, epOut is null and write returns 0 without sending. initDevice
        // sends this setting again after each connect, based on getIsHotkeyOn.
        super.setHotkeyOn(isHotkeyOn);
        byte buf = (byte) (isHotkeyOn ? 'D' : 'J');
        sendCmd(buf);
    }

    @Override
    public void setReversal(boolean isReversal) {
        super.setReversal(isReversal);
        byte buf = (byte) (isReversal ? 'K' : 'L');
        sendCmd(buf);
    }

    @Override
    public boolean getReversal() {
        // This reads the stored "reversal" setting, not the superclass state, and treats a missing
        // value as false. The comparison ignores case, so "TRUE" also counts as true.
        Config config = new Config(theApp);
        String reversalConfig = config.getValue("reversal", "false");
        if (reversalConfig.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getDeviceParams(int key) {

        switch (key) {

            case ConstVar.DeiviceParams.TASK:
                return task;

            case ConstVar.DeiviceParams.CURSTEP:
                return curStep;

            case ConstVar.DeiviceParams.ALLSTEP:
                return allStep;

            case ConstVar.DeiviceParams.PENSTATUS:
                return penStatus;

            case ConstVar.DeiviceParams.ALLTIMES:
                return (int) (allTimes);

            // Each call moves times up by one until it passes allTimes, and returns the value from
            // before the increment. With times reset to 0 and allTimes 12, calls return 0, 1, …
            // 12, then keep returning 12.
            case ConstVar.DeiviceParams.TIMES:
                if (times <= allTimes) {
                    times = times + 1;
                }
                return (int) (times - 1);

            case ConstVar.DeiviceParams.OFFSET:
                return offset;

            case ConstVar.DeiviceParams.COLLECTCOUNT:
                return collectedCount;

            case ConstVar.DeiviceParams.OKPOINTS:
                return okpoints;

            default:
                break;
        }

        return 0;
    }

    @Override
    public void setDeviceParams(int key) {

        // Keys 1–4 start point calibration with 4, 5, 9 or 16 targets, key 5 starts hotkey
        // calibration, and key 15 restarts the TIMES count. Other keys are ignored.
        switch (key) {
            case 1:
                startCalibration(4);
                break;

            case 2:
                startCalibration(5);
                break;

            case 3:
                startCalibration(9);
                break;

            case 4:
                startCalibration(16);
                break;

            case 5:
                startCalHotKey();
                break;

            case 15:
                times = 0;
                break;

            default:
                break;
        }
    }

    @Override
    public void StopCal() {
        task = 1;
        breakCal = true;
    }

    /**
     * Sends a two-byte report whose first byte is 1, followed by the keycode. It returns the write
     * result minus one, so a full write gives 1. The 180 ms sleep after each command spaces out
     * back-to-back commands.
     */
    private int sendCmd(byte keycode) {
        try {
            int ret = 0;
            byte[] bt = {1, keycode};

            ret = write(bt);
            ret--;
            Thread.sleep(180);

            return ret;
        } catch (Exception e) {
            LogUtils.write("sendCmd", e.toString());
        }

        return 0;
    }

    /**
     * Returns 0 with no endpoint or an empty buffer, and otherwise returns the last bulkTransfer
     * result. A write can therefore block for up to about 4.5 s across three 1500 ms timeouts.
     */
    private int write(byte[] bt) {
        int ret = 0;
        try {
            if (epOut == null) {

                return 0;
            }
            if (bt.length == 0) {
                return 0;
            }
            // try the transfer up to three times
            for (int i = 0; i < 3 && ret <= 0; i++) {
                ret = conn.bulkTransfer(epOut, bt, bt.length, 1500);
            }

        } catch (Exception e) {
            return ret;
        }

        return ret;
    }

    /**
     * The buffer is zeroed first, so a short or failed read leaves zeros rather than the previous
     * report. This matters because calPosition decodes x and y from the buffer without checking
     * the length.
     */
    private int read(byte[] bt) {
        if (epIn == null) {
            return 0;
        }
        if (bt.length == 0) {
            return 0;
        }
        for (int i = 0; i != bt.length; i++) {
            bt[i] = 0;
        }
        return conn.bulkTransfer(epIn, bt, bt.length, 600);
    }

    /**
     * Clears the collection state and selects task 2, which the service thread picks up on its
     * next pass. allTimes shrinks as targets increase: 4 targets get 12, 5 get 10, 9 get 8, and
     * any other count gets 6.
     */
    private void startCalibration(int step) {
        allStep = step;
        curStep = 1;
        penStatus = 0;
        collectedCount = 0;
        lastX = -1;
        lastY = -1;
        curX = -1;
        curY = -1;
        oldX = -1;
        oldY = -1;
        addX = -1;
        addY = -1;
        task = 2;
        breakCal = false;
        if (allStep == 4) {
            allTimes = 12;
        } else if (allStep == 5) {
            allTimes = 10;
        } else if (allStep == 9) {
            allTimes = 8;
        } else {
            allTimes = 6;
        }
        times = 0;

        // Clears all 32 entries, which covers every pair of the largest 16-target run.
        for (int i = 0; i != 32; i++) {
            calPosSet[i] = 0;
        }
    }

    /**
     * Uses the same reset as startCalibration, but with 8 targets and task 3, and it leaves the
     * TIMES count alone.
     */
    private void startCalHotKey() {
        allStep = 8;
        curStep = 1;
        penStatus = 0;
        collectedCount = 0;
        task = 3;
        lastX = -1;
        lastY = -1;
        curX = -1;
        curY = -1;
        oldX = -1;
        oldY = -1;
        addX = -1;
        addY = -1;
        breakCal = false;

        for (int i = 0; i != 16; i++) {
            hotkeySet[i] = 0;
        }
    }

    private class ServiceThread extends Thread {
        private volatile boolean running;
        private final String ACTION_USB_PERMISSION = "com.DonivewSoft.UI.USB_PERMISSION";
        /**
         * hot and lastKeyTime debounce hotkeys. The same key code is passed on again only after
         * 500 ms, while a different code is passed on at once.
         */
        private int hot;
        private long lastKeyTime;

        /**
         * Runs on the caller's thread when HIRDevice is built, and sets the outer status and task
         * before the thread exists.
         */
        public ServiceThread() {
            status = 0;
            task = 0;
            running = true;
        }

        @Override
        public void run() {
            try {
                while (running) {

                    if (status == 0) {
                        try {
                            BoardConnect();
                        } catch (Exception e) {
                            LogUtils.write("BoardConnect", e.toString());
                        }

                    } else if (status == 1) {
                        //connected
                        if (task == 0) {
                            try {
                                // task moves to 1 even if set-up throws, so polling starts in
                                // either case.
                                initDevice();
                            } catch (Exception e) {
                                LogUtils.write("initDevice", e.toString());
                            }

                            task = 1;
                        } else if (task == 1) {
                            byte[] bp = new byte[14];
                            int ret = read(bp);
                            int sult = getSult(bp, ret);
                            // Hotkey codes are above 1000 and are passed on without the offset.
                            // For example, 1003 becomes communication(3). They are dropped when
                            // hotkeys are off.
                            if (sult > 1000) {
                                if (getIsHotkeyOn()) {
                                    if (sult != hot || System.currentTimeMillis() - lastKeyTime >= 500) {
                                        communication(sult - 1000);
                                        hot = sult;
                                        lastKeyTime = System.currentTimeMillis();
                                    }
                                }
                                continue;
                            }
                            if (sult == 2) {
                                communication(ConstVar.VKey.ERASERBLOCKDWON);
                                continue;

                            }
                            if (sult == 3) {
                                communication(ConstVar.VKey.ERASERBLOCKUP);
                                continue;
                            }
                            // A code of 0 means a timeout, no data or an unknown report, and the
                            // thread waits 50 ms. Codes 1 and 4 fall through to the next pass
                            // without a pause.
                            if (sult == 0) {
                                try {
                                    Thread.sleep(50);

                                } catch (Exception e) {

                                }
                                continue;
                            }

                        } else if (task == 2) {

                            // calPosition blocks until task leaves 2. The thread then finishes the
                            // app's current activity, if there is one, whether calibration
                            // succeeded or not.
                            calPosition();
                            if (theApp.getInstance() != null) {
                                theApp.getInstance().finish();
                            }

                            continue;
                        } else if (task == 3) {
                            caliHotkey();
                            if (theApp.getInstance() != null) {
                                theApp.getInstance().finish();
                            }
                            continue;
                        }
                    } else if (status == 2) {
                        // Waits in 500 ms steps. Nothing in this loop leaves status 2; reset() or
                        // another writer of status must change it.
                        try {
                            //asking permission
                            Thread.sleep(500);
                        } catch (Exception e) {
                            LogUtils.write("run", e.toString());
                        }
                        continue;
                    } else if (status == 3) {
                        try {
                            Thread.sleep(1000);

                        } catch (Exception e) {

                        }
                        continue;
                    } else {
                        break;
                    }
                }

                // Runs once the loop ends, either from end() or from an unknown status, and closes
                // the connection.
                delDevice();
            } catch (Exception e) {
            }
        }

        public void end() {
            try {

                running = false;
                Thread.sleep(500);
            } catch (Exception e) {
            }
        }

        /**
         * Needs a matching device with more than one interface, where interface 0 has the HID
         * class. The endpoints are taken by index, 0 as input and 1 as output. Each failure path
         * clears the fields. UD keeps the matched device even on failure, and BoardConnect uses it
         * to ask for permission.
         */
        private boolean getDevice() {
            HashMap<String, UsbDevice> deviceList = UM.getDeviceList();

            if (deviceList.isEmpty()) {
                return false;
            }
            for (UsbDevice device : deviceList.values()) {
                int vID = device.getVendorId();
                int pID = device.getProductId();
                if (vID == vid && pID == pid) {
                    UD = device;
                    break;
                }
            }

            if (UD != null) {
                if (UD.getInterfaceCount() > 1) {
                    UsbInterface tmpUI = UD.getInterface(0);
                    if (tmpUI.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                        // a connection left open by close() or reset() is closed first
                        delDevice();
                        UI = tmpUI;
                        conn = UM.openDevice(UD);
                    }
                } else {
                    return false;
                }
                if (conn == null) {
                    release();
                    return false;
                }

                // Passing true as the force argument asks Android to detach any kernel driver from
                // the interface before claiming it.
                if (!conn.claimInterface(UI, true)) {
                    conn.close();
                    release();
                    return false;
                }

                if (UI.getEndpointCount() < 2) {
                    delDevice();
                    return false;
                }

                epIn = UI.getEndpoint(0);
                epOut = UI.getEndpoint(1);

                if (epIn != null && epOut != null) {
                    return true;
                } else {
                    delDevice();
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Closes the connection only if one exists, then clears the interface and endpoints. This
         * makes repeated calls harmless.
         */
        private void delDevice() {
            if (conn != null) {
                conn.close();
                release();
            }
        }

        private void release() {
            UI = null;
            conn = null;
            epIn = null;
            epOut = null;
        }

        /**
         * If a matching device exists but has no permission, this sends a permission request and
         * moves to status 2. Any exception is swallowed and status stays 0, so the next pass
         * retries.
         */
        private void BoardConnect() {
            try {
                if (!getDevice()) {
                    //no device

                    if (UD != null && !hasPermission()) {
                        //no permission
                        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(theApp, 0, new Intent(ACTION_USB_PERMISSION), 0);
                        requestPermission(mPermissionIntent);
                        theApp.askPermission();
                        status = 2;
                    } else {
                        // no board, or it could not be opened: scan again after a pause
                        Thread.sleep(1000);
                    }

                } else {
                    //found device
                    status = 1;
                }
            } catch (Exception e) {
            }
        }

        private boolean hasPermission() {
            if (UM != null && UD != null)
                return UM.hasPermission(UD);
            else
                return false;
        }

        private void requestPermission(PendingIntent pi) {
            UM.requestPermission(UD, pi);
        }

        /**
         * Each wait gives up after 1500 ms, and set-up continues without the reply, so this never
         * fails; it only takes longer. The first wait looks for the reply that getSult codes as 4.
         * The second takes the series character from byte 1 of the first report whose byte 0 is
         * 0xf1.
         */
        private void initDevice() {
            byte[] bt = new byte[14];
            int ret = 0;
            long tck = 0;
            long ck;

            sendCmd((byte) 72);

            sendCmd((byte) 67);

            // wait for the power-on reply
            tck = System.currentTimeMillis();
            while (true) {
                if (System.currentTimeMillis() - tck > 1500) {
                    break;
                }
                ret = read(bt);
                ret = getSult(bt, ret);
                if (ret == 4) {
                    break;
                }
            }

            sendCmd((byte) 65);


            ck = System.currentTimeMillis();
            while (true) {
                if (System.currentTimeMillis() - ck > 1500) {
                    break;
                }

                ret = read(bt);
                if (ret > 0) {
                    if ((bt[0] & 0xff) == 0xf1) {
                        setSeries((char) bt[1]);
                        break;
                    }
                }
            }

            // Sends the stored hotkey and reversal settings, so the board matches them after every
            // connect.
            byte hotKeyEnabledCmd = (byte) (getIsHotkeyOn() ? 68 : 74);
            sendCmd(hotKeyEnabledCmd);
            byte reversalCmd = (byte) (getReversal() ? 75 : 76);
            sendCmd(reversalCmd);

            sendCmd((byte) 85);
            sendCmd((byte) 88);
        }

        /**
         * Reads until task leaves 2, then drains queued reports until a read returns nothing. It
         * returns false without uploading if StopCal was called, if getCalData fails, or if an
         * exception occurs, and in that last case it sends the command again first.
         */
        private boolean calPosition() {
            try {
                byte[] bt = new byte[140];
                byte[] vt = null;
                byte[] pt = null;
                int len = 0;
                int x = 0;
                int y = 0;
                int sult;

                sendCmd((byte) 71);
                while (task == 2) {
                    len = read(bt);
                    // x and y are little-endian 16-bit values from bytes 2–5. For example,
                    // bt[2]=0x34 and bt[3]=0x12 give x=0x1234=4660.
                    x = ((bt[3] & 0xff) << 8) + (bt[2] & 0xff);
                    y = ((bt[5] & 0xff) << 8) + (bt[4] & 0xff);
                    sult = getSult(bt, len);
                    if (sult > 0) {
                        calPosition(sult, x, y);
                    }

                }
                //empty buffer
                while (true) {
                    len = read(bt);
                    if (len > 0) {
                        continue;
                    } else {
                        break;
                    }
                }
                sendCmd((byte) 72);
                if (breakCal) {
                    return false;
                }

                vt = getCalData();
                if (vt == null) {
                    return false;
                }

                sendCmd((byte) 73);
                // Nine packets of 13 bytes: byte 0 is 1, byte 1 is 0x93, byte 2 is the packet
                // index 0–8, bytes 3–12 are the next ten bytes of vt. Sending all nine reads 90
                // bytes of vt.
                pt = new byte[13];
                pt[0] = 1;
                pt[1] = (byte) 0x93;
                for (int i = 0; i <= 8; i++) {
                    pt[2] = (byte) i;
                    for (int j = 0; j < 10; j++) {
                        pt[j + 3] = vt[j + i * 10];
                    }
                    pt[12] = (byte) (pt[0] ^ pt[1] ^ pt[2] ^ pt[3] ^ pt[4] ^ pt[5] ^ pt[6] ^ pt[7] ^ pt[8] ^ pt[9] ^ pt[10] ^ pt[11] ^ pt[12]);
                    len = write(pt);
                    Thread.sleep(180);
                    LogUtils.write("2759", "send:" + String.format("len=%d,%x,%x,%x,%x,%x,%x,%x,%x,%x,%x,%x,%x,%x",
                            len, pt[0], pt[1], pt[2], pt[3], pt[4], pt[5], pt[6], pt[7], pt[8], pt[9], pt[10], pt[11], pt[12]));
                }
            } catch (Exception e) {

                sendCmd((byte) 72);
                return false;
            }
            return true;
        }

        /**
         * Here status is the getSult code and hides the outer connection field. Only code 1 counts
         * as a pen sample; any other nonzero code counts as a lift and restarts the count. It
         * returns 1 only after the last target, when it also sets task to 1, which ends
         * calPosition's loop.
         */
        private int calPosition(int status, int x, int y) {
            double ad = 0;
            double ax = 0;
            if (status == 1) {
                curX = x;
                curY = y;

                if (collectedCount == 0) {
                    addX = curX;
                    addY = curY;
                    oldX = curX;
                    oldY = curY;
                } else {
                    ax = Math.abs((double) (curX - oldX));
                    ad = Math.abs((double) (curY - oldY));
                    double cx = Math.abs((double) (lastX - curX));
                    double cd = Math.abs((double) (lastY - curY));

                    // A sample restarts the target in two cases. From the second target on, it is
                    // within 500 of the previous target's average on both axes, so the pen is
                    // likely still there. Or it moved more than 200 from the last accepted sample.
                    if ((curStep > 1 && cx < 500 && cd < 500) || ax > 200 || ad > 200) {
                        collectedCount = 0;
                        return 0;
                    }
                    penStatus = 1;
                    addX = addX + curX;
                    addY = addY + curY;
                    oldX = curX;
                    oldY = curY;
                }

                collectedCount++;

                if (collectedCount > okpoints) {
                    // The average is taken over collectedCount samples, which is 201 here. For
                    // example, 201 samples of x=1000 store 1000 at index curStep*2-2.
                    calPosSet[curStep * 2 - 2] = (int) ((double) addX / collectedCount);
                    calPosSet[curStep * 2 - 1] = (int) ((double) addY / collectedCount);

                    lastX = calPosSet[curStep * 2 - 2];
                    lastY = calPosSet[curStep * 2 - 1];
                    curStep++;
                    collectedCount = 0;
                    penStatus = 2;
                    // Resetting times restarts the countdown that getDeviceParams(TIMES) reports for
                    // the next target.
                    times = 0;
                    if (curStep > allStep) {
                        task = 1;
                        return 1;
                    }
                }


            } else {
                collectedCount = 0;
                if (penStatus == 1)
                    penStatus = 0;
            }

            return 0;
        }

        /**
         * getRealMetrics gives the full display size in pixels, including system bars. Any
         * exception returns null, and calPosition treats null as failure.
         */
        private byte[] getCalData() {
            try {

                Display display = ((WindowManager) theApp.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getRealMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                return NativeKit.getCalData(calPosSet, allStep, width, height, offset);

            } catch (Exception e) {
                return null;
            }
        }


        /**
         * Empty or failed reads are skipped without a pause, and exceptions inside the loop are
         * logged so the loop keeps going. The loop ends when calHotkey returns true or task leaves
         * 3. The command after the drain is sent on every path.
         */
        private void caliHotkey() {
            byte[] bt = new byte[14];
            byte[] pt = null;
            int len = 0;
            int x = 0;
            int y = 0;
            int sult;

            sendCmd((byte) 66);
            while (task == 3) {
                try {
                    len = read(bt);
                    if (len <= 0) {
                        continue;
                    }
                    x = ((bt[3] & 0xff) << 8) + (bt[2] & 0xff);
                    y = ((bt[5] & 0xff) << 8) + (bt[4] & 0xff);
                    sult = getSult(bt, len);

                    if (calHotkey(sult, x, y)) {
                        break;
                    }
                } catch (Exception e) {
                    LogUtils.write("748", e.toString());
                }
            }
            //empty buffer
            while (true) {
                len = read(bt);
                if (len > 0) {
                    continue;
                } else {
                    break;
                }
            }

            byte[] vt = getHotKeyData();
            if (vt == null || vt.length <= 1 || breakCal) {

                sendCmd((byte) 68);
                return;
            }

            // Upload happens only when calHotkey finished all targets and set task to 1. If it
            // stopped because curStep was out of range, task is still 3 and nothing is sent. Each
            // packet is 1, 0x91, ten bytes of vt, then the XOR of bytes 0–11, followed by a 200 ms
            // pause.
            if (task == 1) {
                sendCmd((byte) 70);
                pt = new byte[13];
                pt[0] = 1;
                pt[1] = (byte) 0x91;
                for (int i = 0; i < 10; i++) {
                    pt[i + 2] = vt[i + 0];
                }
                pt[12] = (byte) (pt[0] ^ pt[1] ^ pt[2] ^ pt[3] ^ pt[4] ^ pt[5] ^ pt[6] ^ pt[7] ^ pt[8] ^ pt[9] ^ pt[10] ^ pt[11]);

                write(pt);
                try {

                    Thread.sleep(200);
                } catch (Exception e) {
                }

                for (int i = 0; i < 10; i++) {
                    pt[i + 2] = vt[i + 10];
                }
                pt[12] = (byte) (pt[0] ^ pt[1] ^ pt[2] ^ pt[3] ^ pt[4] ^ pt[5] ^ pt[6] ^ pt[7] ^ pt[8] ^ pt[9] ^ pt[10] ^ pt[11]);

                write(pt);

                try {

                    Thread.sleep(200);
                } catch (Exception e) {
                }

                for (int i = 0; i < 10; i++) {
                    pt[i + 2] = vt[i + 20];
                }
                pt[12] = (byte) (pt[0] ^ pt[1] ^ pt[2] ^ pt[3] ^ pt[4] ^ pt[5] ^ pt[6] ^ pt[7] ^ pt[8] ^ pt[9] ^ pt[10] ^ pt[11]);

                write(pt);
                try {

                    Thread.sleep(200);
                } catch (Exception e) {
                }

                for (int i = 0; i < 10; i++) {
                    pt[i + 2] = vt[i + 30];
                }
                pt[12] = (byte) (pt[0] ^ pt[1] ^ pt[2] ^ pt[3] ^ pt[4] ^ pt[5] ^ pt[6] ^ pt[7] ^ pt[8] ^ pt[9] ^ pt[10] ^ pt[11]);

                write(pt);

                try {

                    Thread.sleep(200);
                } catch (Exception e) {
                }

            }
            sendCmd((byte) 68);

        }

        /**
         * Returns true when the run is over: either after the last target, or when curStep is
         * outside 1..allStep. Uses the same averaging as calPosition(int, int, int) with tighter
         * limits and 8 targets.
         */
        private boolean calHotkey(int status, int x, int y) {

            if (status == 1) {
                curX = x;
                curY = y;

                if (curStep <= 0 || curStep > allStep) {
                    return true;
                }

                if (collectedCount == 0) {
                    addX = curX;
                    addY = curY;
                    oldX = curX;
                    oldY = curY;
                } else {
                    double ax = Math.abs((double) (curX - oldX));
                    double ad = Math.abs((double) (curY - oldY));
                    double cx = Math.abs((double) (lastX - curX));
                    double cd = Math.abs((double) (lastY - curY));

                    // This rejects a jump of more than 100 on either axis. From the second target
                    // on, it also rejects a sample within 100 in x and 200 in y of the previous
                    // target, and then sets penStatus to 0.
                    if ((curStep > 1 && cx < 100 && cd < 200) || ax > 100 || ad > 100) {
                        collectedCount = 0;
                        penStatus = 0;
                        return false;
                    }
                    penStatus = 1;
                    addX = addX + curX;
                    addY = addY + curY;
                    oldX = curX;
                    oldY = curY;
                }

                collectedCount++;

                if (collectedCount > 200) {
                    lastX = (int) ((double) addX / collectedCount);
                    lastY = (int) ((double) addY / collectedCount);
                    hotkeySet[curStep * 2 - 2] = lastX;
                    hotkeySet[curStep * 2 - 1] = lastY;

                    curStep++;
                    collectedCount = 0;
                    if (curStep > allStep) {
                        task = 1;
                        penStatus = 3;
                        return true;
                    }
                    penStatus = 0;
                }


            } else {
                collectedCount = 0;
                if (penStatus == 1)
                    penStatus = 0;
            }

            return false;
        }

        /**
         * Gives up when more than 4 of the 16 coordinates are still 0. It packs each of the 8
         * targets into 5 bytes: a 1-based index, x low, x high, y low, y high. For example, target
         * 3 with x=0x0210 fills pt[10]=3, pt[11]=0x10, pt[12]=0x02. The byte casts keep only the
         * low 16 bits.
         */
        private byte[] getHotKeyData() {
            int count = 0;
            for (int i = 0; i != 16; i++) {
                if (hotkeySet[i] == 0) {
                    count++;
                }
            }
            if (count > 4) {
                return null;
            }

            byte[] pt = new byte[40];
            count = 0;
            for (int i = 0; i < 4; i++) {
                pt[i * 10 + 0] = (byte) (++count);

                int x = hotkeySet[(count - 1) * 2];
                int y = hotkeySet[(count - 1) * 2 + 1];

                pt[i * 10 + 1] = (byte) (x & 0xff);
                pt[i * 10 + 2] = (byte) (x >> 8);
                pt[i * 10 + 3] = (byte) (y & 0xff);
                pt[i * 10 + 4] = (byte) (y >> 8);

                pt[i * 10 + 5] = (byte) (++count);
                x = hotkeySet[(count - 1) * 2];
                y = hotkeySet[(count - 1) * 2 + 1];

                pt[i * 10 + 6] = (byte) (x & 0xff);
                pt[i * 10 + 7] = (byte) (x >> 8);
                pt[i * 10 + 8] = (byte) (y & 0xff);
                pt[i * 10 + 9] = (byte) (y >> 8);
            }

            return pt;
        }


        /**
         * Codes: 0 for no data or an unknown report, 1 for a 0x84 pen sample, 2 and 3 for the 0x90
         * and 0x88 eraser events, 4 for the greeting, and 1000 plus a key number for 0x91. A
         * 9-byte 0x91 report such as f1 91 05 gives 1005, and longer ones take the key from byte
         * 3. Reports too short for a check throw an index error, which is logged and returns 0.
         */
        private int getSult(byte[] bt, int ret) {
            try {
                if (ret <= 0) {
                    return 0;
                }

                int[] ui = new int[ret];
                for (int i = 0; i != ret; i++) {
                    ui[i] = bt[i] & 0xff;
                }
                if (ui[0] == 0xf1) {
                    if (ui[1] == 0x91) {
                        if (ret == 9) {
                            return ui[2] + 1000;
                        } else {
                            return ui[3] + 1000;
                        }
                    }
                    if (ui[1] == 0x84) {
                        return 1;
                    }
                    if (ui[1] == 0x90) {
                        return 2;
                    }
                    if (ui[1] == 0x88) {
                        return 3;
                    }

                    // "hello" reply
                    if (ui[1] == 0x68 && ui[2] == 0x65 && ui[3] == 0x6c && ui[4] == 0x6c && ui[5] == 0x6f) {
                        return 4;
                    }
                }
            } catch (Exception e) {
                Log.i("getsult", e.toString());
            }
            return 0;
        }

    }
}
