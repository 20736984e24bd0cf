package com.belvodex.board.core;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's error log: each entry goes to logcat and is appended, with its time, to log.txt in
 * the default save folder.
 */
public class LogUtils {

    /**
     * Synchronized, so entries written from several threads reach log.txt one whole line at a
     * time.
     */
    public static synchronized void write(String tag, String text) {
        Log.e(tag, text);
        try {
            File dir = new File(Environment.getExternalStorageDirectory() + ConstVar.FileName.defaultFile);
            dir.mkdirs();
            FileWriter writer = new FileWriter(new File(dir, "log.txt"), true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + tag + ": " + text + "\n");
            writer.close();
        } catch (Exception e) {
            // A failed file write is reported to logcat only; the caller never sees an exception.
            Log.e("LogUtils", e.toString());
        }
    }
}
