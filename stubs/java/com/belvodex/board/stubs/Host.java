package com.belvodex.board.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.belvodex.board.core.DonviewApp;
import com.belvodex.board.core.MainService;
import com.belvodex.board.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Stand-in for the device that runs the app, on Robolectric: it launches MainActivity as the
 * launcher does, with its storage mounted and the overlay and storage permissions granted, and,
 * since runs begin behind
 * the licence check, starts MainService the way MainActivity.startProgram does.
 */
public class Host {
    private static ActivityController<MainActivity> launched;

    public static MainActivity launch() throws Exception {
        VendorServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return launched.get();
    }

    /**
     * Does what startProgram does, while the form stays locked: starts the service, marks the
     * app running and closes the form; then runs the service.
     */
    public static DonviewApp startProgram(MainActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MainService.class);
        activity.startService(intent);
        app().setRunning(true);
        activity.finish();
        launched.pause().stop().destroy();
        Robolectric.buildService(MainService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        idle();
        return app();
    }

    public static DonviewApp app() {
        return (DonviewApp) RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of the windows on screen, bottom first. */
    public static List<View> windows() {
        WindowManager windowManager = (WindowManager) app().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** Draws a view, or every window when it is null, into a PNG file. */
    public static void screenshot(View only, File file) throws Exception {
        int width = app().getResources().getDisplayMetrics().widthPixels;
        int height = app().getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        for (View view : only != null ? List.of(only) : windows()) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            view.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
