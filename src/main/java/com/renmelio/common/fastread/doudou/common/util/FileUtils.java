package com.renmelio.common.fastread.doudou.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.renmelio.common.fastread.doudou.app.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;

/**
 * Files of the app: creating, writing, deleting, measuring and the app's storage folders.
 */
public class FileUtils {

    /**
     * Creates the file with its missing parent folders; false when it could not be created.
     */
    public static boolean createFile(File file) {
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void writeFile(String path, String content, boolean append) {
        File file = new File(path);
        createFile(file);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8")) {
            writer.write(content == null ? "" : content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes everything under the path; the folder itself too when deleteThisPath.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath && file.exists()) {
            file.delete();
        }
    }

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * The size of the downloaded chapters (files named "..._download.txt") under a book folder;
     * chapters cached by reading are not counted.
     */
    public static long getDownloadSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.getName().endsWith("_download.txt") ? file.length() : 0;
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getDownloadSize(child);
            }
        }
        return size;
    }

    /**
     * A byte count in the largest fitting unit with two decimals: 0 gives "0.00B",
     * 1536 gives "1.50KB", 1048576 gives "1.00MB".
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's own files folder, on the SD card when there is one.
     */
    public static String createRootPath(Context context) {
        File dir = isSdCardAvailable() ? context.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The app's cache folder, on the SD card when there is one.
     */
    public static String getCacheDir(Context context) {
        File dir = isSdCardAvailable() ? context.getExternalCacheDir() : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The free space of the app's data partition, formatted.
     */
    public static String getReadSystem() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return getFormatSize(statFs.getAvailableBytes());
    }

    /**
     * Where a downloaded hot-fix patch is kept.
     */
    public static File getPatchFile() {
        File file = new File(MainApplication.getAppContext().getFilesDir(), "patch/patch_signed.apk");
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }
}
