/*
 * Manages the whiteboard's ordered list of pages, which page is on screen, and the BoardCache
 * folder whose src, nail and under subfolders hold the pages' cached files, named by each page's
 * key. Moving between pages saves the page being left through Page.save and then rebuilds the
 * DrawManager board for the new one, so setRelevance must run before any of these methods. Exports
 * to PNG or PDF and saves to a .donv archive first save the current page, then copy cache files
 * into a temporary folder and do the slow work on a new thread; the result is shown through the
 * ShowMessage activity, and the saving flag marks the work. Page keys come from a static counter
 * and name the cached files, so file order is mapped back to page order through the keys.
 * openFiles unpacks a .donv archive, rebuilds the list from its XML config and renames the
 * unpacked folder to the cache path.
 */
package com.belvodex.board.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.Xml;

import com.belvodex.board.R;
import com.belvodex.board.core.draw.DrawManager;
import com.belvodex.board.ui.ShowMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PageManager implements Manager {

    /**
     * The application object, used to reach the other managers, the cache and files folders and
     * string resources, and to start the ShowMessage activity.
     */
    private DonviewApp theApp;
    /**
     * Pages in display order; each entry pairs a Page with its key and its position. removePage
     * and reset put a blank page back when the last one goes.
     */
    private PageList allPages;
    /**
     * Position of the page on screen, 0-based, within allPages; edits to the list adjust it so the
     * same page stays current where it can.
     */
    private int curIndex;
    /**
     * Next page key, shared by every instance because it is static. reset starts it again from 0
     * and readConfig sets it one past the largest key it reads, so new pages get keys not held by
     * a loaded page.
     */
    private static int key = 0;
    /**
     * Set in setRelevance, not in the constructor; every method that saves or shows a page uses
     * it.
     */
    private DrawManager drawManager;
    /**
     * Absolute path of the BoardCache folder made by DirCheck; openFiles renames the unpacked
     * archive folder to this path.
     */
    private String cachePath;
    private final String srcPath = "src";
    private final String nailPath = "nail";
    /**
     * Set to true when an export or archive save begins and set to false by the code that ends it;
     * read from outside through getSaving.
     */
    private boolean saving;

    /**
     * 页面管理器
     */
    public PageManager(Context context) {
        // The application context is cast to DonviewApp, so this works only when that is the app's
        // Application class.
        theApp = (DonviewApp) context.getApplicationContext();
        allPages = new PageList();
        // curIndex still holds its default 0 here, so the first page goes at position 0 with the
        // current counter value as key, and the counter is then bumped; the board is not built
        // until setRelevance.
        allPages.add(curIndex, new PageList.MyPage(new Page(), key++, curIndex));
        curIndex = 0;
        saving = false;
        // DirCheck makes the cache folder and its src and nail subfolders, and sets
        // Page.underPath, which Page objects share.
        cachePath = DirCheck();
    }

    @Override
    public void setRelevance() {
        // The draw manager is fetched here rather than in the constructor, and the first board is
        // built from the page at curIndex.
        drawManager = theApp.getDrawManager();
        drawManager.createNewDrawBoard(allPages.valueAtIndex(curIndex));
    }

    @Override
    public void afterRelevance() {

    }

    /**
     * 退出，清理缓存
     */
    @Override
    public void exit() {
        // Deletes the whole cache folder, with every page image and thumbnail; the pages in memory
        // are left as they are.
        File file = new File(cachePath);
        FileUtils.deleteFile(file, true);
    }

    public boolean getSaving() {
        // Polled by callers to tell whether a background export or save is still running.
        return saving;
    }

    /**
     * 获取当前页码
     *
     * @return 0开始
     */
    public int getCurIndex() {
        return curIndex;
    }

    /**
     * 获取页总数
     *
     * @return 页总数
     */
    public int getPageCount() {
        // Counts the entries in allPages, which is also the number of paths returned by
        // getNailPath and getSrcPath.
        return allPages.size();
    }

    /**
     * 删除指定页
     *
     * @param index 从0开始
     */
    public void removePage(int index) {
        // Does nothing different for an empty list: it just resets. After a removal the list is
        // rebuilt by reset only when no page is left.
        if (curIndex > 0 || allPages.size() != 0) {
            // Removes by position, not by key; curIndex is adjusted below so it still points to
            // the same page when an earlier page goes.
            allPages.remove(index);
            // When the current page is removed, the previous page is shown, or the next one when
            // it was the first. Removing the only page resets the board.
            if (index == curIndex) {
                // Example: with pages A, B, C and curIndex 0, removing index 0 leaves curIndex 0
                // and shows B; with curIndex 2, removing C moves curIndex to 1 and shows B.
                if (allPages.size() == 0) {
                    reset();
                } else {
                    if (curIndex > 0) {
                        curIndex--;
                    }
                    drawManager.createNewDrawBoard(allPages.valueAtIndex(curIndex));
                }
            } else if (index < curIndex) {
                // A page before the current one went, so positions shift down by one: with
                // curIndex 3 and index 1, curIndex becomes 2 and the same page stays on screen
                // without rebuilding the board.
                curIndex--;
            }
        } else {
            // Reached only when curIndex is 0 and allPages is empty.
            reset();
        }
    }

    private void reset() {
        // Needs drawManager, so this must not run before setRelevance.
        allPages.clear();
        curIndex = 0;
        // Keys restart from 0 only because the list is cleared too; two pages sharing a key would
        // share the same cached file names.
        key = 0;
        allPages.add(curIndex, new PageList.MyPage(new Page(), key++, curIndex));
        drawManager.createNewDrawBoard(allPages.valueAtIndex(curIndex));
        saving = false;
        // DirCheck runs again on the existing BoardCache folder, passing it to
        // FileUtils.deleteFile and remaking src and nail.
        cachePath = DirCheck();
    }

    /**
     * 获取缩略图路径列表
     */
    public ArrayList<String> getNailPath() {
        // Paths are built from keys in list order and are not checked to exist, so a page never
        // saved has a path but no file yet. Example: keys 0 and 4 give names from
        // FileUtils.Formart(0, 3) and FileUtils.Formart(4, 3).
        String floder = cachePath + File.separator + nailPath + File.separator;
        ArrayList<String> array = new ArrayList<String>();
        for (int i = 0; i < allPages.size(); i++) {
            array.add(floder + FileUtils.Formart(allPages.keyAtIndex(i), 3) + ".png");
        }
        return array;
    }

    /**
     * 获取页路径
     */
    public ArrayList<String> getSrcPath() {
        // Same naming as getNailPath but under src, the path needSave checks to tell whether a
        // page has a cached image.
        String floder = cachePath + File.separator + srcPath + File.separator;
        ArrayList<String> array = new ArrayList<String>();
        for (int i = 0; i < allPages.size(); i++) {
            array.add(floder + FileUtils.Formart(allPages.keyAtIndex(i), 3) + ".png");
        }
        return array;
    }

    /**
     * 获取背景颜色
     */
    public ArrayList<Integer> getBackColor() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < allPages.size(); i++) {
            // One entry per page in list order, so index i lines up with getNailPath and
            // getSrcPath.
            list.add(allPages.valueAtIndex(i).getBackColor());
        }
        return list;
    }

    /**
     * 下一页
     */
    public void pageDown() {
        // On the last page this does nothing, so it never adds a page.
        if (curIndex >= allPages.size() - 1) {
            return;
        }
        // The save must come before curIndex changes, because it is given the key and Page at
        // curIndex together with the board's current bitmap and actions.
        if (needSave() && (allPages.valueAtIndex(curIndex) != null)) {
            allPages.valueAtIndex(curIndex).save(drawManager.getCurAction(), drawManager.getBackgroundColor(), drawManager.getBitmap(), cachePath, allPages.keyAtIndex(curIndex), allPages.valueAtIndex(curIndex), drawManager);
        }
        curIndex++;
        // Builds the board from the next page's Page object.
        drawManager.createNewDrawBoard(allPages.valueAtIndex(curIndex));
    }

    /**
     * 上一页
     */
    public void pageUp() {
        // On the first page this does nothing.
        if (curIndex <= 0) {
            return;
        }
        // Same order as pageDown: save at the old index, then move; here the page is not checked
        // for null.
        if (needSave()) {
            allPages.valueAtIndex(curIndex).save(drawManager.getCurAction(), drawManager.getBackgroundColor(), drawManager.getBitmap(), cachePath, allPages.keyAtIndex(curIndex), allPages.valueAtIndex(curIndex), drawManager);
        }
        curIndex--;
        drawManager.createNewDrawBoard(allPages.valueAtIndex(curIndex));
    }

    /**
     * 添加新页
     */
    public void addPage() {
        try {
            if (needSave()) {
                allPages.valueAtIndex(curIndex).save(drawManager.getCurAction(), drawManager.getBackgroundColor(), drawManager.getBitmap(), cachePath, allPages.keyAtIndex(curIndex), allPages.valueAtIndex(curIndex), drawManager);
            }
            // readConfig passes a background color and a key in the same two places; a new blank
            // page gets -1 for both.
            Page page = new Page(-1, -1);
            // Called with the slot the new page will take, before the add.
            allPages.moveIndex(curIndex + 1);
            // Arguments are evaluated left to right, so ++curIndex runs before the third argument
            // is read: with curIndex 2 the page is added at 3 with position 3 and the next key,
            // and curIndex ends at 3. The new page always goes right after the current one.
            allPages.add(++curIndex, new PageList.MyPage(page, key++, curIndex));
            drawManager.createNewDrawBoard(page);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DonviewPrint", e.getMessage());
        }
    }

    /**
     * 添加新页
     */
    public void addPage(Page page) {
        try {
            // For a Page built elsewhere; the page being left is not saved first, so callers save
            // it if needed.
            allPages.moveIndex(curIndex + 1);
            allPages.add(++curIndex, new PageList.MyPage(page, key++, curIndex));
            drawManager.createNewDrawBoard(page);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DonviewPrint", "addPage:" + e.getMessage());
        }
    }

    /**
     * 导出单张PNG图片
     */
    public void exportPNG() {
        // Saves the current page so its cache image is fresh; the PNG itself is drawn from the
        // board bitmap read below.
        if (needSave()) {
            allPages.valueAtIndex(curIndex).save(drawManager.getCurAction(), drawManager.getBackgroundColor(), drawManager.getBitmap(), cachePath, allPages.keyAtIndex(curIndex), allPages.valueAtIndex(curIndex), drawManager);
        }
        // The board bitmap and Page are read on the calling thread and handed to the worker.
        final Bitmap bmp = drawManager.getBitmap();
        final Page page = allPages.valueAtIndex(curIndex);
        Thread th = new Thread() {
            @Override
            public void run() {
                saving = true;
                // Waits in 200 ms steps until the Page reports that its own save is done, so the
                // export does not start while Page.save is still in progress.
                while (page.getPageSaving() == true) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                }
                // The board bitmap is drawn over a fill of the page's background color, so
                // transparent areas take that color in the PNG.
                Bitmap newBit = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBit);
                canvas.drawColor(page.getBackColor());
                canvas.drawBitmap(bmp, 0, 0, null);
                canvas.save();
                canvas.restore();
                // Goes to the shared Pictures folder; if it is missing and cannot be made, the
                // app's private files folder is used.
                File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);   //save to picture dir
                if (!fileDir.exists()) {
                    if (!fileDir.mkdirs()) {
                        fileDir = theApp.getFilesDir();
                    }
                }

                // Named by the current time to the second, so two exports in the same second use
                // the same name and the later one overwrites the file.
                String timeStr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                timeStr = timeStr.replaceAll(" ", "");
                String fileName = timeStr + ".png";
                File file = new File(fileDir, fileName);
                // Starts as the failure message and is replaced only after the write and the media
                // scan broadcast succeed, so an exception leaves the failure text.
                String toast = savedToast(false, file.getAbsolutePath());
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    newBit.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    // The media scanner broadcast makes the new picture visible to gallery apps.
                    theApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    toast = String.format("%s %s,%s", theApp.getResources().getString(R.string.savedpre), file.getAbsolutePath(), theApp.getResources().getString(R.string.savedsuf));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(theApp, ShowMessage.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("toast", toast);
                theApp.startActivity(intent);
                saving = false;
            }
        };
        th.start();
    }

    /**
     * 导出PDF或图片
     *
     * @param notify     有提示
     * @param exportPath 导出路径
     * @param saveFile   文件名或文件夹名
     * @param type       文件类型,pdf/png
     */
    public void savePDFOrPicture(boolean notify, final String exportPath, final String saveFile,
                                 final String type) {
        try {
            // Set on the calling thread before the save, and set false by the worker after the
            // export ends.
            saving = true;
            if (needSave()) {
                allPages.valueAtIndex(curIndex).save(drawManager.getCurAction(), drawManager.getBackgroundColor(), drawManager.getBitmap(), cachePath, allPages.keyAtIndex(curIndex), allPages.valueAtIndex(curIndex), drawManager);
            }
            // Blocks the calling thread in 200 ms steps until the page's save finishes, so the
            // copies below read a complete image.
            while (allPages.valueAtIndex(curIndex).getPageSaving() == true) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            }
            String timeStr = "";
            // A null or empty name falls back to a timestamp.
            if (saveFile == null || saveFile.length() == 0) {
                timeStr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                timeStr = timeStr.replaceAll(" ", "");
            } else {
                timeStr = saveFile;
            }
            final String saveName = timeStr;
            // Temporary working folder inside the cache, named after the export; one left from an
            // earlier export with the same name is deleted first.
            String temp = cachePath + "/" + timeStr;
            final File file = new File(temp);
            if (file.exists()) {
                FileUtils.deleteFile(file, true);
            }
            file.mkdirs();
            Thread th = new Thread() {
                @Override
                public void run() {
                    // Files from both under and src go into the temp folder's under, so it holds
                    // the page images from both; thumbnails go to nail.
                    FileUtils.copy(cachePath + "/under", file.getAbsolutePath() + "/under/");
                    FileUtils.copy(cachePath + "/src", file.getAbsolutePath() + "/under/");
                    FileUtils.copy(cachePath + "/nail", file.getAbsolutePath() + "/nail/");
                    String exPath = exportPath;
                    // Without a path, the app's external files folder is used when storage is
                    // mounted, otherwise its internal files folder.
                    if (exportPath == null || exportPath.length() == 0) {
                        if (Environment.MEDIA_MOUNTED.equals(Environment
                                .getExternalStorageState())) {
                            exPath = theApp.getExternalFilesDir(null).getAbsolutePath()
                                    + File.separator;
                        } else {
                            exPath = theApp.getFilesDir().getAbsolutePath() + File.separator;
                        }
                    }
                    if (exPath.length() != 0) {
                        if (!exPath.endsWith(File.separator)) {
                            exPath += File.separator;
                        }
                        // exPath becomes the target without an extension: exportFile adds ".pdf"
                        // for PDF, and for PNG it is the folder the images go into. Example:
                        // "/sdcard/out" and the name "notes" give "/sdcard/out/notes".
                        exPath += saveName;
                        // 导出
                        boolean saved = exportFile(type, exPath, new File(file.getAbsolutePath() + "/under/"), false);
                        // The temp folder is removed whether or not the export succeeded.
                        FileUtils.deleteFile(file, true);
                        if (notify) {
                            Intent intent = new Intent(theApp, ShowMessage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("toast", savedToast(saved, exPath));
                            theApp.startActivity(intent);
                        }
                        saving = false;
                    }
                }
            };
            th.start();
        } catch (Exception e) {
            // Exceptions raised on the calling thread, before or while starting the worker, are
            // passed to LogUtils.write.
            LogUtils.write("savaFiles", e.toString());
        }
    }

    /**
     * 导出PDF或PNG
     *
     * @param type       文件类型，pdf/png
     * @param exportPath 导出路径
     * @param file       文件或目录
     * @param showSaved  是否显示保存信息
     * @return 是否已保存
     */
    private boolean exportFile(String type, String exportPath, File file, final boolean showSaved) {
        if (type == null) {
            // A null type writes nothing and reports failure.
            return false;
        }
        List<File> list = null;
        // The file list is read only by the PDF case; when file is not a folder, list stays null.
        if (file.isDirectory()) {
            list = Arrays.asList(file.listFiles());
        }
        switch (type.toLowerCase()) {
            case "png":
                // PNG export ignores the given folder and list: it deletes whatever is at the
                // target path, then takes the page images straight from the cache's src folder.
                File dstFile = new File(exportPath);
                if (dstFile.exists()) {
                    FileUtils.deleteFile(dstFile, true);
                }
                return moveFiles(new File(cachePath + "/src"), exportPath);
            case "pdf":
                // The PDF goes to the target path plus ".pdf" and is built from the files in the
                // given folder.
                return toPdf(list, exportPath + ".pdf", showSaved);
            default:
                break;
        }
        // Any other type returns false without writing.
        return false;
    }

    /**
     * 批量保存文件或夹到指定目录
     *
     * @param file    文件或文件夹
     * @param dstPath 保存目录
     * @return 是否已保存
     */
    public boolean moveFiles(File file, String dstPath) {
        FileInputStream input = null;
        boolean saved = true;
        try {
            // For a folder, every image is handled in page order; for a single file, only that
            // page.
            if (file.isDirectory()) {
                List<File> list = Arrays.asList(file.listFiles());
                // Puts the images into the order of allPages before they are redrawn and copied.
                list = sortFiles(list);
                for (File item : list) {
                    input = new FileInputStream(item);
                    // The page key is read from the file name, between "src" and the extension,
                    // and used to look up that page's background color.
                    int key = keyOf(item);
                    Bitmap bit = BitmapFactory.decodeStream(input);
                    input.close();
                    // The decoded image is redrawn over the page's background color, looked up by
                    // key, so exported PNGs are not transparent.
                    bit = redrawBitmap(allPages.valueAtKey(key).getBackColor(), bit);
                    // savePage gets the folder path, so it writes folder/<FileUtils.Formart(key,
                    // 3)>.png, replacing that page's cached image.
                    savePage(bit, file.getAbsolutePath(), key);
                    // A non-zero result from FileUtils.copy counts as failure; the IOException
                    // lands in the catch and the result becomes false. The copy is given the
                    // folder path, not the item.
                    if (FileUtils.copy(file.getAbsolutePath(), dstPath + "/") != 0) {
                        throw new IOException("not copied to " + dstPath);
                    }
                }
            } else {
                input = new FileInputStream(file);
                int key = keyOf(file);
                Bitmap bit = BitmapFactory.decodeStream(input);
                input.close();
                bit = redrawBitmap(allPages.valueAtKey(key).getBackColor(), bit);
                savePage(bit, file.getAbsolutePath(), key);
                // For a single file, the copy in the target folder is named FileUtils.Formart(key,
                // 3) + ".png".
                if (FileUtils.copyFile(file.getAbsolutePath(), dstPath, FileUtils.Formart(key, 3) + ".png") != 0) {
                    throw new IOException("not copied to " + dstPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DonviewPrint", "FileNotFoundException:" + e.getMessage());
            saved = false;
        }
        // The message is shown in every case, success or not, whatever showSaved or notify the
        // callers passed.
        Intent intent = new Intent(theApp, ShowMessage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("toast", savedToast(saved, dstPath));
        theApp.startActivity(intent);
        // Clears the saving flag, and tells of the failure when an exception ended the loop early.
        saving = false;
        return saved;
    }

    /**
     * 保存页面
     */
    private void savePage(Bitmap bit, String path, int key) {
        // Marks saving; moveFiles sets the flag false after this returns.
        saving = true;
        FileOutputStream output = null;
        try {
            File file = new File(path);
            // A folder path means: write into this folder under the key's file name, removing any
            // old file first. A file path is written directly.
            if (file.isDirectory()) {
                file = new File(path + "/" + FileUtils.Formart(key, 3) + ".png");
                if (file.exists() == true) {
                    file.delete();
                }
            }
            // FileOutputStream replaces the contents of an existing file.
            output = new FileOutputStream(file.getAbsolutePath());
            bit.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();
        } catch (Exception e) {
            // Failures are only printed; the caller goes on to copy.
            e.printStackTrace();
        }
    }

    /**
     * 导出PDF
     *
     * @param list       【可选】根据保存的文件按页面顺序生成PDF
     * @param exportPath PDF保存目录
     * @param showSaved  显示保存信息
     * @return 是否已保存
     */
    public boolean toPdf(List<File> list, String exportPath, boolean showSaved) {
        // Progress is shown here and hidden below, both after the catches and when nothing is
        // written on older Android versions.
        theApp.getToolManager().showProgress();
        // Files are put into page order first, so the PDF pages follow the board's order, not the
        // order listFiles returned.
        List<File> fileAfterSort = sortFiles(list);
        boolean saved = false;
        //> android4.4中支持PDF保存方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            try {
                // The output file is opened before any page is drawn, so it is created even when a
                // later step fails.
                FileOutputStream fileOutputStream = new FileOutputStream(new File(exportPath));
                FileInputStream desInput = null;
                PdfDocument pdfDocument = new PdfDocument();
                PdfDocument.Page page;
                for (int i = 0; i < fileAfterSort.size(); i++) {
                    if (fileAfterSort.get(i) == null) {
                        continue;
                    }
                    desInput = new FileInputStream(fileAfterSort.get(i));
                    int key = keyOf(fileAfterSort.get(i));
                    // Skips images whose key no longer belongs to any page in allPages.
                    if (allPages.indexAtKey(key) < 0) {
                        desInput.close();
                        continue;
                    }
                    Bitmap srcBit = BitmapFactory.decodeStream(desInput);
                    // Fills the page's background color behind the image, or white when the color
                    // is 0.
                    Bitmap bit = redrawBitmap(allPages.valueAtKey(key).getBackColor(), srcBit);

                    // A failed decode gives null here. It is raised as an exception so the catch
                    // below logs it, stops the whole document and tells of the failure.
                    if (bit == null) {
                        throw new NullPointerException();
                    }
                    // Each PDF page is sized to its image; the page number is i, the position in
                    // the sorted list, so skipped files leave gaps in the numbering.
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bit.getWidth(), bit.getHeight(), i).create();
                    page = pdfDocument.startPage(pageInfo);
                    Canvas canvas = page.getCanvas();
                    canvas.drawBitmap(bit, 0, 0, paint);
                    pdfDocument.finishPage(page);
                    // Both bitmaps are recycled once drawn, so only one page's bitmaps are held at
                    // a time.
                    if (!bit.isRecycled()) {
                        bit.recycle();
                    }
                    if (!srcBit.isRecycled()) {
                        srcBit.recycle();
                    }
                    desInput.close();
                }
                // Written only after every page is added; saved becomes true only if writing and
                // closing succeed.
                pdfDocument.writeTo(fileOutputStream);
                pdfDocument.close();
                fileOutputStream.close();
                saved = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("DonviewPrint", "FileNotFoundException:" + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("DonviewPrint", "IOException:" + e.getMessage());
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e("DonviewPrint", "NullPointerException:" + e.getMessage());
            } catch (ClassCastException e) {
                e.printStackTrace();
                Log.e("DonviewPrint", "ClassCastException:" + e.getMessage());
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                Log.e("DonviewPrint", "IndexOutOfBoundsException:" + e.getMessage());
            }
        }
        theApp.getToolManager().hideMessage();
        if (showSaved) {
            Intent intent = new Intent(theApp, ShowMessage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("toast", savedToast(saved, exportPath));
            theApp.startActivity(intent);
        }
        return saved;
    }

    /**
     * 按key值重新排序
     *
     * @param list 待排序文件列表
     * @return 文件列表
     */
    private List<File> sortFiles(List<File> list) {
        // Sorts the list in place by where each file's key sits in allPages, so the list must
        // allow set, as the Arrays.asList lists passed here do. Example: keys ordered 5, 2, 9 in
        // allPages and files src9, src5 give positions 2 and 0, so they swap to src5, src9. Pairs
        // with a null entry are not compared.
        for (int i = 1; i < list.size(); i++) {
            for (int j = i; j > 0; j--) {
                if (list.get(j) == null || list.get(j - 1) == null) {
                    continue;
                }
                int key = keyOf(list.get(j));
                int prevKey = keyOf(list.get(j - 1));
                // A key with no page gives a negative indexAtKey, which toPdf treats as no page,
                // so such files move toward the front.
                if (allPages.indexAtKey(key) < allPages.indexAtKey(prevKey)) {
                    File temp = list.get(j);
                    list.set(j, list.get(j - 1));
                    list.set(j - 1, temp);
                }
            }
        }
        return list;
    }

    /**
     * The page key of a cached image, from its name: "src" + key + ".png".
     */
    private static int keyOf(File file) {
        // Skips the first three characters of the name and parses up to the first dot. Example:
        // "src12.png" gives "12" and key 12. A name without a dot throws
        // StringIndexOutOfBoundsException, and non-digits there throw NumberFormatException.
        return Integer.parseInt(file.getName().substring(3, file.getName().indexOf(".")));
    }

    /**
     * The message after an export: where it was saved, or that it could not be saved.
     */
    private String savedToast(boolean saved, String path) {
        // Success reads prefix then path; failure reads path then the error text.
        return saved ? String.format("%s %s", theApp.getResources().getString(R.string.savedpre), path)
                : String.format("%s %s", path, theApp.getResources().getString(R.string.savefileerror));
    }

    /**
     * 按页码排序
     *
     * @param c 源数据
     */
    private void sortPosition(SparseIntArray c) {
        // Null means "all pages" to initConfig, so there is nothing to sort.
        if (c == null) {
            return;
        }
        // Sorts the values into ascending order while the keys stay in place, because put on an
        // existing key only replaces its value. Example: {0:5, 1:2, 2:7} becomes {0:2, 1:5, 2:7},
        // so the selected pages come out in page order.
        for (int i = 1; i < c.size(); i++) {
            for (int j = i; j > 0; j--) {
                if (c.valueAt(j) < c.valueAt(j - 1)) {
                    int temp = c.valueAt(j);
                    c.put(c.keyAt(j), c.valueAt(j - 1));
                    c.put(c.keyAt(j - 1), temp);
                }
            }
        }
    }

    private void printList(SparseIntArray c) {
        if (c == null) {
            return;
        }
        for (int i = 0; i < c.size(); i++) {
            // Logs each value under the CheckPrint tag, in key order.
            Log.i("CheckPrint", "c=" + c.valueAt(i));
        }
    }

    /**
     * 给图片填充背景色
     *
     * @param color 背景色，0时用白色
     * @param bit   图片
     * @return 新图片
     */
    private Bitmap redrawBitmap(int color, Bitmap bit) {
        // 0 is fully transparent, so such pages come out white rather than clear.
        if (color == 0) {
            color = Color.WHITE;
        }
        // The color is checked first, but a null bitmap still gives null, which toPdf turns into
        // an error.
        if (bit == null) {
            return null;
        }
        Paint p = new Paint();
        p.setColor(color);
        // A new bitmap of the input's size is filled with the color and the input is drawn over
        // it; the input is neither changed nor recycled here.
        Bitmap tmepBit = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmepBit);
        canvas.drawRect(0, 0, bit.getWidth(), bit.getHeight(), p);
        canvas.drawBitmap(bit, 0, 0, p);
        return tmepBit;
    }

    /**
     * 多选页保存为Donview文件
     *
     * @param fileSelected    选择的文件列表
     * @param fileSelectedNal 选择的缩略图
     * @param savePath        保存地址
     * @param fileName        文件名
     * @param checkPosition   选择页的保存顺序，key值是顺序，value值是页码
     */
    public void saveDonview(final List<File> fileSelected, final List<File> fileSelectedNal, final String savePath,
                            String fileName, final SparseIntArray checkPosition) {
        try {
            // Set on the calling thread; the worker sets it false once the archive is written.
            saving = true;
            final String exportName;
            if (fileName == null || fileName.length() == 0) {
                String timeStr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                timeStr = timeStr.replaceAll(" ", "");
                exportName = timeStr;
            } else {
                exportName = fileName;
            }
            // Unlike the other saves, the temp folder is made inside savePath itself, next to
            // where the archive goes, and is deleted after zipping.
            String temp = savePath + "/" + exportName;
            final File tmpFile = new File(temp);
            if (tmpFile.exists()) {
                FileUtils.deleteFile(tmpFile, true);
            }
            tmpFile.mkdirs();
            Thread th = new Thread() {
                @Override
                public void run() {
                    File file = new File(tmpFile, "config");
                    // The config lists only the pages in checkPosition, in page order; the file
                    // lists are copied as given, so they and checkPosition must describe the same
                    // pages.
                    initConfig(file, checkPosition);
                    FileUtils.copy(fileSelectedNal, tmpFile.getAbsolutePath() + "/nail/");
                    FileUtils.copy(fileSelected, tmpFile.getAbsolutePath() + "/under/");
                    String exPath = savePath;
                    if (exPath == null || exPath.length() == 0) {
                        if (Environment.MEDIA_MOUNTED.equals(Environment
                                .getExternalStorageState())) {
                            exPath = theApp.getExternalFilesDir(null).getAbsolutePath()
                                    + File.separator;
                        } else {
                            exPath = theApp.getFilesDir().getAbsolutePath() + File.separator;
                        }
                    }
                    if (exPath.length() != 0) {
                        if (!exPath.endsWith(File.separator)) {
                            exPath += File.separator;
                        }
                        exPath += exportName;
                        // The archive is the temp folder zipped as <name>.donv, holding config,
                        // nail and under; openFiles reads the same layout.
                        String str = exPath + ".donv";
                        FileUtils.zipFolder(tmpFile.getAbsolutePath(), str);
                        FileUtils.deleteFile(tmpFile, true);
                        Intent intent = new Intent(theApp, ShowMessage.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The message names the archive path, str.
                        intent.putExtra("toast", String.format("%s %s", theApp.getResources().getString(R.string.savedpre), str));
                        theApp.startActivity(intent);
                        saving = false;
                    }
                }
            };
            th.start();
        } catch (Exception e) {
            LogUtils.write("savaFiles", e.toString());
        }
    }

    /**
     * 保存为Donview文件
     *
     * @param notify     有提示
     * @param exportPath 保存目录
     * @param exportName 文件名
     */
    public void savaFiles(boolean notify, String exportPath, String exportName) {
        try {
            saving = true;
            // The current page is saved first so its cache image goes into the archive.
            if (needSave() && allPages.valueAtIndex(curIndex) != null) {
                allPages.valueAtIndex(curIndex).save(drawManager.getCurAction(), drawManager.getBackgroundColor(), drawManager.getBitmap(), cachePath, allPages.keyAtIndex(curIndex), allPages.valueAtIndex(curIndex), drawManager);
            }
            // Waits on the calling thread until that save finishes.
            while (allPages.valueAtIndex(curIndex).getPageSaving() == true) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            }
            String timeStr = "";
            if (exportName == null || exportName.length() == 0) {
                timeStr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                timeStr = timeStr.replaceAll(" ", "");
            } else {
                timeStr = exportName;
            }
            final String saveName = timeStr;
            // Temp folder inside the cache, named after the archive and rebuilt if one is left
            // from before.
            String temp = cachePath + "/" + timeStr;
            final File tmpFile = new File(temp);
            if (tmpFile.exists()) {
                FileUtils.deleteFile(tmpFile, true);
            }
            tmpFile.mkdirs();
            Thread th = new Thread() {
                @Override
                public void run() {
                    File file = new File(tmpFile, "config");
                    // null means every page, in list order.
                    initConfig(file, null);
                    FileUtils.copy(cachePath + "/under", tmpFile.getAbsolutePath() + "/under/");
                    // As in savePDFOrPicture, images from under and src both end up in the
                    // archive's under folder, which openFiles later copies back to src.
                    FileUtils.copy(cachePath + "/src", tmpFile.getAbsolutePath() + "/under/");
                    FileUtils.copy(cachePath + "/nail", tmpFile.getAbsolutePath() + "/nail/");
                    String savePath = exportPath;
                    if (savePath == null || savePath.length() == 0) {
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            // The default target differs from savePDFOrPicture: it uses the
                            // default save folder, Android/whiteboard on external storage.
                            savePath = Environment.getExternalStorageDirectory() + ConstVar.FileName.defaultFile + File.separator;
                            new File(savePath).mkdirs();
                        } else {
                            savePath = theApp.getFilesDir().getAbsolutePath() + File.separator;
                        }
                    }
                    if (savePath.length() != 0) {
                        if (!savePath.endsWith(File.separator)) {
                            savePath += File.separator;
                        }
                        savePath += saveName;
                        String str = savePath + ".donv";
                        // Zips the folder to <name>.donv; the name "notes" gives "notes.donv" in
                        // the chosen folder.
                        FileUtils.zipFolder(tmpFile.getAbsolutePath(), str);
                        FileUtils.deleteFile(tmpFile, true);
                        if (notify == true) {
                            Intent intent = new Intent(theApp, ShowMessage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("toast", String.format("%s %s", theApp.getResources().getString(R.string.savedpre), str));
                            theApp.startActivity(intent);
                            // Only a notified save clears the change flag; a silent save leaves it
                            // as it was, so needSave can still report changes.
                            drawManager.setChange(false);
                        }
                        saving = false;
                    }
                }
            };
            th.start();
        } catch (Exception e) {
            // Exceptions raised on the calling thread are written to the log file and to the
            // system log.
            LogUtils.write("savaFiles", e.toString());
            e.printStackTrace();
            Log.e("ScrollPrint", "e=" + e.getMessage());
        }
    }

    /**
     * 打开Donview文件
     *
     * @param dir  文件路径
     * @param name 文件名
     */
    public void openFiles(String dir, String name) {
        String path = dir + File.separator + name;
        String filePath = new String(path);
        File fileZIP = new File(filePath);
        // A missing file returns without any message.
        if (!fileZIP.exists()) {
            return;
        }
        try {
            // Unzips into the folder that holds the cache, in a subfolder named by the file name
            // up to its first dot: "lesson.donv" gives "lesson". A name starting with a dot, or
            // one without a dot, uses the whole name.
            FileUtils.upZipFile(fileZIP, cachePath.substring(0, cachePath.lastIndexOf(File.separator)), name.substring(0, name.indexOf(".") > 0 ? name.indexOf(".") : name.length()));
            File file = new File(cachePath.substring(0, cachePath.lastIndexOf(File.separator)) + File.separator + name.substring(0, name.indexOf(".") > 0 ? name.indexOf(".") : name.length()) + "/config");
            // Without a config the archive is not opened and the current pages stay; the unpacked
            // folder is left as is.
            if (file.exists()) {
                // From here the old document is dropped: the cache is deleted and the list cleared
                // before the config is read.
                FileUtils.deleteFile(new File(cachePath), true);
                allPages.clear();
                // Throws on a config that cannot be parsed, which the catch below handles.
                readConfig(file);
                File parentFile = file.getParentFile();
                new File(parentFile.getAbsolutePath() + "/src/").mkdirs();
                // Page images come from the archive's under folder into src, where needSave and
                // the exports look for them.
                FileUtils.copy(parentFile.getAbsolutePath() + "/under", parentFile.getAbsolutePath() + "/src/");
                // Renaming the unpacked folder to the cache path makes it the new cache; this is
                // why the old cache is deleted first.
                parentFile.renameTo(new File(cachePath));
                // Opens on the last page of the file; loadPage sets curIndex.
                loadPage(allPages.size() - 1);
            }
        } catch (Exception e) {
            Log.i("openFile", e.toString());
            // A config that could not be read leaves the old pages and cache already dropped: the
            // board starts again with one empty page.
            if (!new File(cachePath).exists()) {
                reset();
            }
            Intent intent = new Intent(theApp, ShowMessage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("toast", String.format("%s %s", filePath, theApp.getResources().getString(R.string.openfileerror)));
            theApp.startActivity(intent);
        }
    }

    /**
     * 选择完成
     *
     * @param fileOper 文件操作类型:1: 打开，2：跳转到指定页，3：保存
     * @param dir      文件路径
     * @param name     文件名，类型2时为页码
     */
    public void completeFileSelect(int fileOper, String dir, String name) {
        // The codes are the ConstVar.FileSelectOP constants.
        if (fileOper == ConstVar.FileSelectOP.OPENFILE) {    // 打开
            openFiles(dir, name);
        } else if (fileOper == ConstVar.FileSelectOP.OPENPAGE) {   // 跳转到指定页
            // Saves the page being left, as pageDown does.
            if (needSave() && allPages.valueAtIndex(curIndex) != null) {
                allPages.valueAtIndex(curIndex).save(drawManager.getCurAction(), drawManager.getBackgroundColor(), drawManager.getBitmap(), cachePath, allPages.keyAtIndex(curIndex), allPages.valueAtIndex(curIndex), drawManager);
            }
            // Here name is a 0-based page position; Integer.parseInt throws for non-digits, and
            // loadPage ignores positions out of range.
            loadPage(Integer.parseInt(name));
        } else if (fileOper == ConstVar.FileSelectOP.SAVEFILE) {   // 保存
            // A save through the file picker always shows the message and clears the change flag.
            savaFiles(true, dir, name);
        }
    }

    /**
     * 保存当前页
     */
    public void saveCurrentPage() {
        try {
            if (needSave()) {
                // The change flag is cleared before save runs, so it is false afterwards even if
                // save throws.
                drawManager.setChange(false);
                allPages.valueAtIndex(curIndex).save(drawManager.getCurAction(), drawManager.getBackgroundColor(), drawManager.getBitmap(), cachePath, allPages.keyAtIndex(curIndex), allPages.valueAtIndex(curIndex), drawManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否有需要要保存的文件
     *
     * @return true 有需保存文件
     */
    public boolean isNeedSave() {
        // Public wrapper so callers outside can ask before leaving or closing.
        return needSave();
    }

    private boolean needSave() {
        // A page whose src image is not in the cache yet always counts as needing a save; once the
        // image exists, the draw manager's change flag decides.
        File f = new File(cachePath + "/" + srcPath + "/" + FileUtils.Formart(allPages.keyAtIndex(curIndex), 3) + ".png");
        Log.e("SavePrint", "f.exists()=" + f.exists());
        if (f.exists() == false) {
            return true;
        } else {
            boolean result = drawManager.getChange();
            Log.e("SavePrint", "result=" + result);
            return result;
        }
    }

    private void loadPage(int index) {
        // Out-of-range positions and null pages are ignored; the page being left is not saved
        // here, so callers do that first.
        if (index < 0 || index >= allPages.size()) {
            return;
        }
        if (allPages.valueAtIndex(index) == null) {
            return;
        }
        curIndex = index;
        drawManager.createNewDrawBoard(allPages.valueAtIndex(curIndex));
    }

    private String DirCheck() {
        // Uses the external cache folder when storage is mounted, otherwise the internal one.
        String dir = Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState()) ? theApp
                .getExternalCacheDir().getAbsolutePath() : theApp
                .getCacheDir().getAbsolutePath();
        String localPath = dir + File.separator + "BoardCache";
        // Page.underPath is a static path shared by all Page objects, pointing at
        // BoardCache/under; it is set both before and after the folder work.
        Page.underPath = localPath + File.separator + "under";
        File file = new File(localPath);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            // An existing BoardCache is handed to FileUtils.deleteFile with false, where exit
            // passes true.
            FileUtils.deleteFile(file, false);
        }
        Page.underPath = localPath + File.separator + "under";
        // src and nail are made on every call, whether the folder is new or reused.
        new File(localPath + File.separator + srcPath).mkdirs();
        new File(localPath + File.separator + nailPath).mkdirs();
        return localPath;
    }

    /**
     * 生成config配置文件
     */
    private void initConfig(File file, SparseIntArray checkPosition) {
        PageList temp = new PageList();
        // Sorting changes checkPosition itself, so the caller's array comes back sorted.
        sortPosition(checkPosition); //排序，保存顺序排列
        if (checkPosition != null) {
            for (int i = 0; i < checkPosition.size(); i++) {
                // Each selected page keeps its key but gets position i in the new list, so the
                // saved index runs 0, 1, 2 in page order.
                temp.add(new PageList.MyPage(allPages.valueAtIndex(checkPosition.valueAt(i)), allPages.keyAtIndex(checkPosition.valueAt(i)), i));
            }
        } else {
            // With no selection all pages are written, and temp is then allPages itself.
            temp = allPages;
        }
        FileOutputStream outstream = null;
        try {
            // Opened in append mode; the callers make a fresh temp folder first, so the file
            // starts empty.
            outstream = new FileOutputStream(file, true);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(outstream, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "config");

            // Each page becomes one category element with five item elements, index, key, split,
            // count and backcolor, each with an id and then a value attribute; readConfig depends
            // on that attribute order.
            for (int i = 0; i != temp.size(); i++) {
                serializer.startTag(null, "category");
                serializer.attribute(null, "name", "page");

                serializer.startTag(null, "item");
                serializer.attribute(null, "id", "index");
                serializer.attribute(null, "value", i + "");
                serializer.endTag(null, "item");

                serializer.startTag(null, "item");
                serializer.attribute(null, "id", "key");
                serializer.attribute(null, "value", temp.keyAtIndex(i) + "");
                serializer.endTag(null, "item");

                serializer.startTag(null, "item");
                serializer.attribute(null, "id", "split");
                serializer.attribute(null, "value",
                        (temp.valueAtIndex(i).isSplit() ? 1 : -1) + "");
                serializer.endTag(null, "item");

                serializer.startTag(null, "item");
                serializer.attribute(null, "id", "count");
                serializer.attribute(null, "value", temp.valueAtIndex(i).getCount() + "");
                serializer.endTag(null, "item");

                serializer.startTag(null, "item");
                serializer.attribute(null, "id", "backcolor");
                // The color is written as eight hex digits, alpha first: -1 (opaque white) becomes
                // "FFFFFFFF", which readConfig reads back with Color.parseColor("#FFFFFFFF").
                String arg = String.format("%08X", temp.valueAtIndex(i).getBackColor());
                serializer.attribute(null, "value", arg);
                serializer.endTag(null, "item");
                serializer.endTag(null, "category");
            }


            serializer.endTag(null, "config");
            serializer.endDocument();
            serializer.flush();

        } catch (java.io.FileNotFoundException e) {
            // Errors are only printed; the callers still zip whatever config was written.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outstream != null) {
                    outstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取Donview配置文件
     */
    private void readConfig(File file) throws Exception {
        // The static counter is reset here and raised below as keys are read.
        key = 0;
        FileInputStream inState = null;
        try {
            inState = new FileInputStream(file);
            // 获得pull解析器对象
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inState, "utf-8");
            int eventType = parser.getEventType();
            // These hold the values of the current category and are not reset between categories,
            // so an item missing from one page keeps the previous page's value.
            int backColor = 0;
            // This local shadows the static key field, which is why the static one is written as
            // PageManager.key below.
            int key = 0;
            int split = 0;
            int count = 0;
            int index = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("category")) {

                        } else if (parser.getName().equals("item")) {
                            // Items are read by attribute position: attribute 0 must be the id and
                            // attribute 1 the value, as initConfig writes them.
                            if (parser.getAttributeValue(0).equals("index")) {
                                // The stored index is parsed but not kept; page order comes from
                                // the order of the categories.
                                Integer.parseInt(parser.getAttributeValue(1));
                            } else if (parser.getAttributeValue(0).equals("key")) {
                                key = Integer.parseInt(parser.getAttributeValue(1));
                            } else if (parser.getAttributeValue(0).equals("backcolor")) {
                                // Color.parseColor accepts #AARRGGBB, so the eight digits from
                                // initConfig keep their alpha.
                                backColor = Color.parseColor("#" + parser.getAttributeValue(1));
                            } else if (parser.getAttributeValue(0).equals("split")) {
                                split = Integer.parseInt(parser.getAttributeValue(1));
                            } else if (parser.getAttributeValue(0).equals("count")) {
                                count = Integer.parseInt(parser.getAttributeValue(1));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("category")) {
                            // 在这里将读取的数据保存
                            Page page = new Page(backColor, key);
                            page.setSplit((split > 0 ? true : false));
                            page.setDrawLine(false);
                            page.setCount(count);
                            // Pages are appended in file order, with positions 0, 1, 2 taken from
                            // index.
                            allPages.add(new PageList.MyPage(page, key, index++));
                            // Example: keys 0, 3 and 1 leave PageManager.key at 4, so the next new
                            // page gets a key no loaded page holds.
                            if (key + 1 > PageManager.key) {
                                PageManager.key = key + 1;
                            }
                        }
                        break;
                }
                // 读取下一个解析事件
                eventType = parser.next();
            }
        } finally {
            // The stream is closed whether or not parsing fails; any exception still goes to the
            // caller.
            if (inState != null) {
                inState.close();
            }
        }
    }
}
