/*
 * Holds one whiteboard page's state: background colour, an optional underlay image key, a map of
 * actions keyed by int with a current action index, and split-screen settings. save records the
 * colour and action index and can draw divider lines onto the supplied bitmap. It then writes that
 * bitmap and a thumbnail into the cache on a background thread, and the saving flag stays true
 * while that write runs. getUnderBitmap reloads the underlay from the shared static underPath
 * directory.
 */
package com.belvodex.board.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.belvodex.board.core.action.Action;
import com.belvodex.board.core.draw.DrawManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class Page {
    /**
     * Shared by every page and must be set before getUnderBitmap is called with a non-negative
     * key; otherwise the path begins with "null".
     */
    public static String underPath;
    private int backColor = 0;
    /**
     * A value of -1 (or any negative value) means no underlay, and getUnderBitmap then returns
     * null.
     */
    private int underBitmapKey = -1;
    private int curAction = 0;
    /**
     * Set true when savePage starts and reset only in the worker thread's finally block; callers
     * poll it through getPageSaving.
     */
    private boolean saving = false;
    private boolean isSplit = false;
    private int count;
    private boolean drawLine = true;
    private HashMap<Integer, Action> pageAction;

    public Page() {
        this.pageAction = new HashMap<>();
    }

    public Page(int backColor, int underBitmapKey) {
        this.pageAction = new HashMap<>();
        this.backColor = backColor;
        this.underBitmapKey = underBitmapKey;
    }

    /**
     * The split check reads the page argument while the drawLine flag is this page's own. Lines
     * are drawn into paletteBitmap itself, so the caller's bitmap is changed as well as the saved
     * image.
     */
    public void save(int curAction, int backColor, Bitmap paletteBitmap, String cachePath, int tmpPage, Page page, DrawManager dm) {
        this.backColor = backColor;
        this.curAction = curAction;


        if (page.isSplit()) {
            if (drawLine)
                drawLine(paletteBitmap, page, dm);
        }
        Log.e("ScrollPrint", "save:drawLine=" + drawLine + ",isSplit=" + isSplit);
        savePage(paletteBitmap, cachePath, tmpPage);
    }

    private void drawLine(Bitmap paletteBitmap, Page page, DrawManager dm) {
        Canvas canvas = new Canvas(paletteBitmap);
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setTextSize(40f);
        linePaint.setSubpixelText(true);
        linePaint.setMaskFilter(
                new BlurMaskFilter(.5f, BlurMaskFilter.Blur.SOLID));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(Color.GRAY);

        Log.e("ScrollPrint", "drawLine:drawLine=" + drawLine + ",isSplit=" + isSplit);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // A count of 2 puts the divider at width/2; any other positive count puts it at width/3,
        // and only count 3 adds a second line at 2/3. For a 1920x1080 screen with count 3, the
        // lines run from (643,0) to (640,1080) and from (1284,0) to (1280,1080). The top end is
        // offset by 3 or 4 pixels.
        if (page.getCount() > 0) {
            canvas.drawLine(3 + (page.getCount() == 2 ? dm.getScreenWidth() / 2 : dm.getScreenWidth() / 3), 0,
                    page.getCount() == 2 ? dm.getScreenWidth() / 2 : dm.getScreenWidth() / 3, dm.getScreenHeight(), linePaint);
            if (page.getCount() == 3) {
                canvas.drawLine(4 + (dm.getScreenWidth() / 3) * 2, 0, (dm.getScreenWidth() / 3) * 2, dm.getScreenHeight(), linePaint);
            }
        } else {
            return;
        }
    }

    public boolean getPageSaving() {
        return saving;
    }

    public int getBackColor() {
        return this.backColor;
    }

    public void setPageAction(HashMap<Integer, Action> action) {
        this.pageAction = action;
    }

    public HashMap<Integer, Action> getActions() {
        return this.pageAction;
    }

    public void setCurAction(int curAction) {
        this.curAction = curAction;
    }

    public int getCurAction() {
        return this.curAction;
    }

    /**
     * The file is underPath/ followed by the key formatted by FileUtils.Formart(key, 3) and
     * ".png". decodeFile returns null if the file is missing or cannot be decoded.
     */
    public Bitmap getUnderBitmap() {
        if (underBitmapKey >= 0) {
            String path = underPath + File.separator + FileUtils.Formart(underBitmapKey, 3) + ".png";
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            return bitmap;
        }
        return null;
    }

    /**
     * Writes cachePath/src/<n>.png and cachePath/nail/<n>.png, deleting any old files first. The
     * bitmap is read on the worker thread after save has returned, so the caller must not recycle
     * or redraw it until getPageSaving turns false.
     */
    private void savePage(final Bitmap paletteBitmap, final String cachePath, final int tmpPage) {
        Log.i("DonviewPrint", "savePage");
        saving = true;
        try {
            new Thread() {
                @Override
                public void run() {
                    try {

                        File tmpSrcFile = new File(cachePath + "/src/" + FileUtils.Formart(tmpPage, 3) + ".png");
                        if (tmpSrcFile.exists())
                            tmpSrcFile.delete();

                        File tmpNailFile = new File(cachePath + "/nail/" + FileUtils.Formart(tmpPage, 3) + ".png");
                        if (tmpNailFile.exists())
                            tmpNailFile.delete();

                        // If the src or nail directory is missing, FileOutputStream throws. The
                        // error is only printed, and any file not yet reached is left unwritten.
                        FileOutputStream out = new FileOutputStream(tmpSrcFile.getAbsolutePath());
                        paletteBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();

                        FileOutputStream outNail = new FileOutputStream(tmpNailFile
                                .getAbsolutePath());

                        // Landscape images get a thumbnail 240 wide with the height scaled; for
                        // example, 1920x1080 gives 240x135. Square and portrait images get one 120
                        // high with the width scaled; for example, 1080x1920 gives 67x120 by
                        // integer division.
                        if (paletteBitmap.getWidth() > paletteBitmap.getHeight()) {
                            ThumbnailUtils.extractThumbnail(paletteBitmap, 240, paletteBitmap.getHeight() * 240 / paletteBitmap.getWidth()).compress(Bitmap.CompressFormat.PNG, 100, outNail);
                        } else {
                            ThumbnailUtils.extractThumbnail(paletteBitmap, paletteBitmap.getWidth() * 120 / paletteBitmap.getHeight(), 120).compress(Bitmap.CompressFormat.PNG, 100, outNail);
                        }
                        outNail.flush();
                        outNail.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        saving = false;
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSplit() {
        return isSplit;
    }

    public void setSplit(boolean split) {
        isSplit = split;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isDrawLine() {
        return drawLine;
    }

    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
    }
}
