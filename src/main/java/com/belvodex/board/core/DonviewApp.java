/*
 * Application object that owns the page, draw and tool managers and the pen device, and turns
 * device key codes into drawing and tool actions. initInService must run first: it builds the
 * three managers, asks Device.CheckDevice which hardware is present, and for a positive id creates
 * a device that posts messages to a Handler, each carrying a "CodeId". The handler maps each code
 * to pen settings on DrawManager or button events on ToolManager. The pen array and isDown hold a
 * saved pen so that a temporary eraser can be undone. exit tears down the device, the service and
 * the managers, then broadcasts a hide intent.
 */
package com.belvodex.board.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvodex.board.core.draw.DrawManager;
import com.belvodex.board.device.Device;
import com.belvodex.board.device.EETIDevice;
import com.belvodex.board.device.HIRDevice;
import com.belvodex.board.ui.ToolManager;

public class DonviewApp extends Application implements Manager {

    private PageManager pageManager;
    private DrawManager drawManager;
    private ToolManager toolManager;
    private Device curDevice;
    /**
     * Activity stored by setInstance and handed back by getInstance; nothing else here assigns it.
     */
    private Activity caliActivity;
    private Handler handler;
    /**
     * Set true in onCreate; nothing in this class reads it.
     */
    public boolean isInAndroid;
    private boolean running;
    private MainService mainService;
    /**
     * True between an eraser-block down code and the next up code, so repeated down codes cannot
     * overwrite the saved pen with the eraser itself.
     */
    private boolean isDown = false;
    /**
     * Pen saved during a temporary eraser: index 0 is pen status, 1 is pen shape, 2 is a size
     * (text size, eraser size or pen size, chosen from status and shape).
     */
    private int[] pen = new int[]{0,0,5};

    @Override
    public void onCreate() {
        super.onCreate();
        // running stays false until initInService sets it; getRunnig reports it.
        running = false;
        isInAndroid = true;
    }

    @Override
    public void setRelevance() {
        // Uses the manager fields, which stay null until initInService creates them; that method
        // calls this right after creating them.
        pageManager.setRelevance();
        drawManager.setRelevance();
        toolManager.setRelevance();
    }

    @Override
    public void afterRelevance() {
        // Second pass, in the same page, draw, tool order, run only after all three managers have
        // finished setRelevance.
        pageManager.afterRelevance();
        drawManager.afterRelevance();
        toolManager.afterRelevance();
    }

    @Override
    public void exit() {
        // Each part is null-checked, so exit also works when initInService never ran or no device
        // was found; an exception stops the remaining steps and is only logged.
        try {
            if (curDevice != null)
                curDevice.closeDevice();
            if (mainService != null)
                mainService.stopSelf();
            if (drawManager != null)
                drawManager.exit();
            if (pageManager != null)
                pageManager.exit();
            if (toolManager != null)
                toolManager.exit();
            sendBroadcast(new Intent("action.external.note.hide"));
        } catch (Exception ex) {
            Log.i("exit", ex.toString());
        }
    }

    /**
     * Must run before the getters return managers; running is set first, so getRunnig is true even
     * if a later step throws.
     */
    public void initInService(MainService _MainService) {
        running = true;
        pageManager = new PageManager(this);
        drawManager = new DrawManager(this);
        toolManager = new ToolManager(this);
        mainService = _MainService;
        int deviceId = Device.CheckDevice(mainService);
        // Only a positive id sets up the handler and a device; otherwise both stay null and only
        // the managers are initialised and linked.
        if (deviceId > 0) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        super.handleMessage(msg);
                        // Called for every message, including codes that are then dropped while
                        // drawing is moving.
                        toolManager.setXY();
                        if (pageManager == null || drawManager == null || toolManager == null)
                            return;
                        int CodeId = msg.getData().getInt("CodeId");
                        Log.i("getMoving tue", String.format("%d", CodeId));
                        // While DrawManager reports moving, only the two eraser-block codes get
                        // through, so the temporary eraser can still be switched on and off; every
                        // other code is ignored.
                        if (drawManager.getMoving()) {
                            Log.i("getMoving tue", String.format("%d", CodeId));
                            if (CodeId != ConstVar.VKey.ERASERBLOCKDWON && CodeId != ConstVar.VKey.ERASERBLOCKUP) {
                                return;
                            }
                        }
                        switch (CodeId) {
                            case ConstVar.VKey.WRITE_CHANGE:
                                // On 'H' or 'R' series devices the write-change key starts
                                // calibration and the move key acts as change; other series map
                                // them to change and move.
                                if (curDevice.getSeries() == 'H' || curDevice.getSeries() == 'R') {
                                    toolManager.ProcessEvent(ConstVar.ButtonTarget.CALIBRATION);
                                } else
                                    toolManager.ProcessEvent(ConstVar.ButtonTarget.CHANGE);
                                break;
                            case ConstVar.VKey.MOVE:
                                if (curDevice.getSeries() == 'H' || curDevice.getSeries() == 'R') {
                                    toolManager.ProcessEvent(ConstVar.ButtonTarget.CHANGE);
                                } else
                                    toolManager.ProcessEvent(ConstVar.ButtonTarget.MOVE);
                                break;
                            case ConstVar.VKey.ADDPAGE:
                                toolManager.ProcessEvent(ConstVar.ButtonTarget.ADDPAGE);
                                break;
                            case ConstVar.VKey.PAGEUP:
                                toolManager.ProcessEvent(ConstVar.ButtonTarget.PAGEUP);
                                break;
                            case ConstVar.VKey.PAGEDOWN:
                                toolManager.ProcessEvent(ConstVar.ButtonTarget.PAGEDOWN);
                                break;
                            case ConstVar.VKey.BLUEPEN:
                                // Each colour key sets its colour and a solid curve pen, then
                                // highlights the matching tool button.
                                drawManager.setPenColor(Color.BLUE);
                                drawManager.setPenStatus(ConstVar.PenStatus.SOLID);
                                drawManager.setPenShape(ConstVar.PenShape.CURVE);
                                toolManager.changeBackground(ConstVar.VKey.BLUEPEN);
                                break;
                            case ConstVar.VKey.REDPEN:
                                drawManager.setPenColor(Color.RED);
                                drawManager.setPenStatus(ConstVar.PenStatus.SOLID);
                                drawManager.setPenShape(ConstVar.PenShape.CURVE);
                                toolManager.changeBackground(ConstVar.VKey.REDPEN);
                                break;
                            case ConstVar.VKey.BLACKPEN:
                                drawManager.setPenColor(Color.BLACK);
                                drawManager.setPenStatus(ConstVar.PenStatus.SOLID);
                                drawManager.setPenShape(ConstVar.PenShape.CURVE);
                                toolManager.changeBackground(ConstVar.VKey.BLACKPEN);
                                break;
                            case ConstVar.VKey.YELLOWPEN:
                                // Sets the pen like the other colour keys but does not call
                                // changeBackground.
                                drawManager.setPenColor(Color.YELLOW);
                                drawManager.setPenStatus(ConstVar.PenStatus.SOLID);
                                drawManager.setPenShape(ConstVar.PenShape.CURVE);
                                break;
                            case ConstVar.VKey.AUTOPEN:
                                // Only the shape changes; colour and status stay as they were.
                                drawManager.setPenShape(ConstVar.PenShape.TRIGON);
                                break;
                            case ConstVar.VKey.ERASER:
                                drawManager.setPenStatus(ConstVar.PenStatus.ERASER);
                                // Size 40 is the same size that the eraser-block down code uses
                                // for the temporary eraser.
                                drawManager.setEraseSize(40);
                                toolManager.changeBackground(ConstVar.VKey.ERASER);
                                break;
                            case ConstVar.VKey.REBACK:
                                toolManager.ProcessEvent(ConstVar.ButtonTarget.REBACK);
                                break;
                            case ConstVar.VKey.CLEAR:
                                toolManager.ProcessEvent(ConstVar.ButtonTarget.CLEAR);
                                break;
                            case ConstVar.VKey.TEXTPEN:
                                drawManager.setPenShape(ConstVar.PenShape.TEXT);
                                drawManager.setEraseSize(50);
                                toolManager.changeBackground(ConstVar.VKey.TEXTPEN);
                                break;
                            case ConstVar.VKey.OPENFILE:
                                toolManager.ProcessEvent(ConstVar.ButtonTarget.OPEN);
                                break;
                            case ConstVar.VKey.ERASERBLOCKDWON:
                                // Switch to the eraser temporarily, remembering the current pen
                                if (!isDown) {
                                    // The saved size depends on the current pen: text shape saves
                                    // text size, eraser status saves eraser size, anything else
                                    // saves pen size, e.g. a solid curve pen of size 5 is saved as
                                    // {solid, curve, 5}.
                                    pen[0] = drawManager.getCurPenStatus();
                                    pen[1] = drawManager.getCurPenShape();
                                    if (pen[1] == ConstVar.PenShape.TEXT) {
                                        pen[2] = drawManager.getTextSize();
                                    } else {
                                        if (pen[0] == ConstVar.PenStatus.ERASER)
                                            pen[2] = drawManager.getCurEraserSize();
                                        else pen[2] = drawManager.getCurPenSize();
                                    }
                                    drawManager.setPenStatus(ConstVar.PenStatus.ERASER);
                                    drawManager.setEraseSize(40);
                                    isDown = true;
                                }
                                break;
                            case ConstVar.VKey.ERASERBLOCKUP:
                                // Restore the pen remembered on code 90
                                drawManager.setPenStatus(pen[0]);
                                // Mirrors the save: an eraser only gets its size back, otherwise
                                // the shape is restored and then the text size or the pen size.
                                if (pen[0] == ConstVar.PenStatus.ERASER) {
                                    drawManager.setEraseSize(pen[2]);
                                } else {
                                    drawManager.setPenShape(pen[1]);
                                    if (pen[1] == ConstVar.PenShape.TEXT) {
                                        drawManager.setTextSize(pen[2]);
                                    } else {
                                        drawManager.setPenSize(pen[2]);
                                    }
                                }
                                // Clearing the flag lets the next down code save the pen afresh.
                                isDown = false;
                                break;
                        }
                    } catch (Exception ex) {
                        // Exceptions from any manager call are logged and swallowed, so one bad
                        // message does not end message handling.
                        Log.i("handleMessage", ex.toString());
                        LogUtils.write("handleMessage", ex.toString());
                    }
                }
            };
            // Id 1 selects HIRDevice and id 2 EETIDevice; both receive the handler, so their
            // events arrive as the messages handled above.
            if (deviceId == 1) {
                curDevice = new HIRDevice(this, handler);
            } else if (deviceId == 2) {
                curDevice = new EETIDevice(this, handler);
            }
            curDevice.openDevice();
        }
        // Managers are linked after device setup, with setRelevance on all of them before any
        // afterRelevance.
        setRelevance();
        afterRelevance();
        // Passes the version string to the remote logo check; the boolean it returns is not used
        // here.
        new InternetFunction(this).GetLogoShow(Version(), true);
    }

    public DrawManager getDrawManager() {
        return drawManager;
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    public ToolManager getToolManager() {
        return toolManager;
    }

    public Device getCurDevice() {
        return curDevice;
    }

    public boolean getRunnig() {
        return running;
    }

    public void setRunning(boolean value) {
        running = value;
    }

    public void askPermission() {
        // askPermission and confirmPermission differ only in the flag passed to
        // ToolManager.viewChange, true and false.
        getToolManager().viewChange(true);
    }

    public void confirmPermission() {
        getToolManager().viewChange(false);
    }

    public void setInstance(Activity activity) {
        caliActivity = activity;
    }

    public Activity getInstance() {
        return caliActivity;
    }

    public String Version() {
        // Fixed string that initInService passes to GetLogoShow, which searches the downloaded
        // page for it.
        return "Donview";
    }
}
