package com.belvodex.board.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.DonviewApp;
import com.belvodex.board.core.LogUtils;
import com.belvodex.board.device.Device;
import com.belvodex.board.device.HIRDevice;

public class CalibrationActivity extends Activity {

    private DonviewApp theApp;
    private Device dev;
    private View mView;
    private ViewStatus mVS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            theApp = (DonviewApp) getApplication();
            theApp.setInstance(this);
            theApp.getToolManager().removeView();

            dev = theApp.getCurDevice();
    
            // Only HIRDevice shows a view; other devices close this screen at once.
            if (dev.getClass().equals(HIRDevice.class)) {
                // Param 0 selects the view: 2 for calibration, 3 for hotkeys; any other value
                // leaves mView null, setContentView throws and the catch closes this screen.
                if (dev.getDeviceParams(ConstVar.DeiviceParams.TASK) == 2) {
                    mView = new DrawCalibrationView(this);
                    mVS = (DrawCalibrationView) mView;
                }
                else if (dev.getDeviceParams(ConstVar.DeiviceParams.TASK) == 3) {
                    mView = new DrawHotKeyView(this);
                    mVS = (DrawHotKeyView) mView;
                }
                
                setContentView(mView);
            } else {
                finish();
            }
        } catch (Exception e) {
            LogUtils.write("MainActivity", e.toString());
            finish();
        }
    }

    /**
     * Shows the screen of the task set on the device: calibration or hotkey capture. NEW_TASK is
     * required because the activity is started from the application context and not from an
     * Activity.
     */
    public static void start(DonviewApp theApp) {
        Intent intent = new Intent();
        intent.setClass(theApp, CalibrationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        theApp.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or Home ends calibration; onDestroy then stops it and restores the tool view.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        ((DonviewApp) getApplication()).setInstance(null);
        // Uses theApp from onCreate, which is null if getApplication failed there.
        theApp.getCurDevice().StopCal();
        theApp.getToolManager().addView();
        super.onDestroy();
    }

}
