/*
 * Static file helpers for zip packing and unpacking, recursive delete and copying. zipFolder opens
 * a ZipOutputStream and hands the folder to the recursive zipFiles, which names entries relative
 * to the folder's parent. upZipFile extracts every entry under folderPath, renaming the entry's
 * top folder to mainName and rejecting any entry whose canonical path lies outside folderPath;
 * Unzip streams entries out with the same check. The copy methods send single files through
 * CopySdcardFile and return -1 if any copy failed, while still trying the rest.
 */
package com.belvodex.board.core;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    /**
     * A new array of this size is allocated for each file entry that upZipFile extracts.
     */
    private static final int BUFF_SIZE = 1024 * 1024; // 1M Byte

    /**
     * Left-pads number with zeros to length digits and prefixes "src": Formart(7, 3) gives
     * "src007"; a longer number is not cut, so Formart(1234, 2) gives "src1234".
     */
    public static String Formart(int number, int length) {
        String numberStr = "" + number;
        while (numberStr.length() < length)
            numberStr = "0" + numberStr;
        return "src" + numberStr;
    }

    /**
     * Returns true only when zipFiles reports every file added; any exception, including failing
     * to create destZipFile, gives false.
     */
    public static boolean zipFolder(String srcFolder, String destZipFile) {
        boolean flag = false;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(destZipFile));
            File srcFile = new File(srcFolder);
            // Splitting into parent path and folder name makes every entry name start with the
            // folder name, e.g. zipping /a/b adds /a/b/c.txt as b/c.txt.
            flag = FileUtils.zipFiles(srcFile.getParent() + File.separator, srcFile.getName(), zos);

            zos.finish();
            zos.close();
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Throws ZipException on an entry that would land outside folderPath; files written for
     * earlier entries are left in place.
     */
    public static void upZipFile(File zipFileName, String folderPath,String mainName) throws ZipException, IOException {
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        ZipFile zf = new ZipFile(zipFileName);
        Log.i("FilePrint", "zf=" + zf.getName());

        for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ){
            ZipEntry entry = ((ZipEntry)entries.nextElement());

            // E.g. folderPath /x, mainName note and entry old/p1.png give /x/note/p1.png.
            String str = folderPath + File.separator + getRealName(entry.getName(),mainName);
            str = new String(str.getBytes("UTF-8"), "UTF-8");

            File desFile = new File(str);
            // Canonical paths resolve ".." and links, so an entry such as ../../x is refused
            // before anything is created for it.
            if (!isInsideFolder(new File(folderPath + File.separator), desFile)) {
                throw new ZipException("Entry outside target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                desFile.mkdirs();
                continue;
            }
            InputStream in = zf.getInputStream(entry);

            Log.i("FilePrint", "str=" + str+",folderPath="+folderPath+",name="+ entry.getName());
            // Parent folders are made here because a zip may list a file without, or before, its
            // directory entry.
            if(!desFile.exists()){
                File fileParentDir = desFile.getParentFile();
                if(!fileParentDir.exists()){
                    fileParentDir.mkdirs();
                }
                desFile.createNewFile();
            }
            OutputStream out = new FileOutputStream(desFile);
            byte  buffer[ ]=new byte[BUFF_SIZE ];
            int realLength;
            while ((realLength = in.read(buffer)) >0 ){
                out.write(buffer, 0, realLength);
            }
            in.close();
            out.close();
        }
        zf.close();
    }
    // Replaces the entry's top-level folder with mainName; an entry at the root goes into mainName
    private static String getRealName(String name,String mainName){
        // E.g. a/b/c.png with mainName m gives m/b/c.png; c.png has no slash, indexOf returns -1,
        // and the result is m/c.png.
        return  mainName+"/"+name.substring(name.indexOf("/")+1,name.length());
    }
    private static boolean isInsideFolder(File base, File target) throws IOException {
        // Appending the separator before the prefix test stops a sibling such as /data/notes2 from
        // passing as inside /data/notes; the base folder itself fails the test.
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath += File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }
    /**
     * Deletes depth first; with selfDeleted false, every file is removed but the directories at
     * every level remain, because the flag is passed down the recursion.
     */
    public static void deleteFile(File file, boolean selfDeleted) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i], selfDeleted);
            }
            if (selfDeleted)
                file.delete();
        } else {
            if (file.exists())
                file.delete();
        }
    }

    /**
     * Writes toPath/fileName, overwriting any existing file, and returns 0 on success or -1 on any
     * exception.
     */
    public static int copyFile(String sourceFileName, String toPath, String fileName) {
        File dir = new File(toPath);
        if(!dir.exists()){
            boolean result = dir.mkdirs();
            Log.e("DonviewPrint","make="+result);
        }
        Log.e("DonviewPrint","toFile="+toPath+",file="+dir.getAbsolutePath());
        try {
            InputStream inStream = new FileInputStream(sourceFileName);
            FileOutputStream fs = new FileOutputStream(dir+"/"+fileName);
            int byteread = 0;
            byte[] buffer = new byte[1024];
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DonviewPrint","ex="+e.getMessage());
            return -1;
        }
    }
    /**
     * Each target is toPath plus the name with no separator added, so toPath needs a trailing
     * slash; a failed file sets -1 but later files are still copied.
     */
    public static int copy(List<File> files, String toPath) {
        File tofile = new File(toPath);
        if (!tofile.exists())
            tofile.mkdirs();
        int result = 0;
        for (File f : files)
            if (CopySdcardFile(f.getPath(), toPath + f.getName()) != 0)
                result = -1;
        return result;
    }

    /**
     * Sub-folders recurse with a trailing slash on both paths, which the plain name joins rely on;
     * returns -1 if fromPath is missing or any file fails.
     */
    public static int copy(String fromPath, String toPath) {
        File file = new File(fromPath);
        if (!file.exists())
            return -1;
        File[] currentFiles;
        File root = new File(fromPath);
        currentFiles = root.listFiles();
        File tofile = new File(toPath);
        if (!tofile.exists()) {
            tofile.mkdirs();
        }
        int result = 0;
        for (int i = 0; i < currentFiles.length; i++) {
            if (currentFiles[i].isDirectory()) {
                if (copy(currentFiles[i].getPath() + "/", toPath + currentFiles[i].getName() + "/") != 0)
                    result = -1;
            } else if (CopySdcardFile(currentFiles[i].getPath(), toPath + currentFiles[i].getName()) != 0)
                result = -1;
        }
        return result;
    }

    /**
     * Entry names are appended straight to outputDirectory, so it needs a trailing separator; any
     * failure in an entry, including the outside-folder check, is only printed and the next entry
     * is tried.
     */
    private static void Unzip(String zipFileName, String outputDirectory) {
        try {
            FileInputStream fi = new FileInputStream(zipFileName);
            ZipInputStream zi = new ZipInputStream(new BufferedInputStream(fi));
            ZipEntry ei = null;
            while ((ei = zi.getNextEntry()) != null) {
                try {
                    byte[] buffer = new byte[4096];
                    int i = 0;

                    String fileName = ei.getName();
                    File file = new File(outputDirectory + fileName);
                    if (!isInsideFolder(new File(outputDirectory), file)) {
                        throw new ZipException("Entry outside target folder: " + fileName);
                    }
                    File parent = new File(file.getParent());

                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    FileOutputStream fo = new FileOutputStream(file);

                    BufferedOutputStream dest = new BufferedOutputStream(fo, buffer.length);
                    while ((i = zi.read(buffer, 0, buffer.length)) != -1) {
                        dest.write(buffer, 0, i);
                    }
                    dest.flush();
                    dest.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            zi.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static boolean zipFiles(String folderString, String fileString, ZipOutputStream zipOutputSteam)
            throws Exception {
        // Adds folderString+fileString under the entry name fileString and returns false when a
        // file cannot be read or written.
        if (zipOutputSteam == null)
            return false;

        File file = new File(folderString + fileString);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileString);
            try {
                FileInputStream inputStream = new FileInputStream(file);
                zipOutputSteam.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[100000];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                }
                inputStream.close();
                zipOutputSteam.closeEntry();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String fileList[] = file.list();
            if (fileList.length <= 0) {
                // An empty directory gets its own entry ending in a separator, so it is recreated
                // on extraction.
                ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }

            // Keeps zipping the remaining entries after a failed one
            boolean allZipped = true;
            for (int i = 0; i < fileList.length; i++) {
                try {
                    // Because &= does not short-circuit, the recursive call still runs after
                    // allZipped has turned false.
                    allZipped &= zipFiles(folderString, fileString + File.separator + fileList[i], zipOutputSteam);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return allZipped;
        }
        return true;
    }

    /**
     * Copies one file, overwriting toFile; returns 0, or -1 with the exception dropped.
     */
    private static int CopySdcardFile(String fromFile, String toFile) {
        try {
            InputStream fosfrom = new FileInputStream(fromFile);
            OutputStream fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
            return 0;
        } catch (Exception ex) {
            return -1;
        }
    }
}
