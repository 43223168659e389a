/*
 * Maps books and chapters to text files under a per-user folder and manages the app's cache. Paths
 * are getPathData (the root's cache folder) plus /book/ plus the user id, so each signed-in user
 * has a separate tree. Each chapter has a read-cache file <id>.txt and a downloaded file
 * <id>_download.txt. Lookups create missing files, prefer the read cache, and treat an empty file
 * as absent. The size, count and clear methods are synchronized on the shared instance; path and
 * file lookups are not.
 */
package com.renmelio.common.fastread.doudou.common.business.manager;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.FileUtils;

import java.io.File;

/**
 * 缓存管理类
 */
public class CacheManager {
    private static CacheManager manager;
    private String pathData;
    private String pathDataTxt;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean canCache = true;

    public static CacheManager getInstance() {
        if (null == manager) {
            synchronized (CacheManager.class) {
                if (null == manager) {
                    manager = new CacheManager();
                }
            }
        }
        return manager;
    }

    /**
     * Both lookups create a missing file, so length, not existence, decides: a 0-byte read cache
     * and a 2 KB download return the download file.
     */
    public File getChapterFile(String book_id, int chapter_id) {
        File cur = getCurChapterFile(book_id, chapter_id);
        if (cur != null && cur.length() > 0) {
            return cur;
        }
        cur = getCurDownloadChapterFile(book_id, chapter_id);
        if (cur != null && cur.length() > 0) {
            return cur;
        }
        return null;
    }

    /**
     * Unlike getChapterFile, ignores the read cache and returns only a non-empty download file.
     */
    public File getDownloadChapterFile(String book_id, int chapter_id) {
        File cur = getCurDownloadChapterFile(book_id, chapter_id);
        if (cur != null && cur.length() > 0) {
            return cur;
        }
        return null;
    }

    public static String getChapterPath(String book_id, int chapter_id) {
        // E.g. user 9, book 42, chapter 7 gives <root>/cache/book/9/42/7.txt.
        return getInstance().getPathDataTxt() + book_id + File.separator + chapter_id + ".txt";
    }

    public static String getBookPath(String book_id) {
        return getInstance().getPathDataTxt() + book_id;
    }

    /**
     * Removes the whole book folder for the current user, read cache and downloads alike.
     */
    public void deleteBook(String bookId) {
        FileUtils.deleteFolderFile(getBookPath(bookId), true);
    }

    public static String getDownloadChapterPath(String book_id, int chapter_id) {
        return getInstance().getPathDataTxt() + book_id + File.separator + chapter_id + "_download.txt";
    }

    /**
     * Creates the file when absent, so callers test its length rather than its existence to find
     * content.
     */
    public static File getCurChapterFile(String book_id, int chapter_id) {
        File file = new File(getChapterPath(book_id, chapter_id));
        if (!file.exists()) {
            FileUtils.createFile(file);
        }
        return file;
    }

    public static File getCurDownloadChapterFile(String book_id, int chapter_id) {
        File file = new File(getDownloadChapterPath(book_id, chapter_id));
        if (!file.exists()) {
            FileUtils.createFile(file);
        }
        return file;
    }

    public void setCanCache(boolean canCache) {
        this.canCache = canCache;
    }

    public boolean isCanCache() {
        return this.canCache;
    }

    public void saveChapterFile(String book_id, int chapter_id, String content) {
        // Goes through getCurChapterFile so the file exists before it is written.
        FileUtils.writeFile(getCurChapterFile(book_id, chapter_id).getAbsolutePath(), content, false);
    }

    public void saveDownloadChapterFile(String book_id, int chapter_id, String content) {
        FileUtils.writeFile(getCurDownloadChapterFile(book_id, chapter_id).getAbsolutePath(), content, false);
    }


    /**
     * 获取缓存大小
     *
     * @return 格式化后的缓存大小
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public synchronized String getCacheSize() {
        long ImageFolderSize = 0;
        try {
            // Sums the internal and, when an SD card is reported, external cache dirs; an
            // exception keeps the sum so far, e.g. the internal size alone.
            ImageFolderSize = FileUtils.getFolderSize(MainApplication.getAppContext().getCacheDir());
            if (FileUtils.isSdCardAvailable()) {
                ImageFolderSize += FileUtils.getFolderSize(MainApplication.getAppContext().getExternalCacheDir());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ImageFolderSize_String = FileUtils.getFormatSize(ImageFolderSize);// 缓存的格式化大小
        return ImageFolderSize_String;

    }

    /**
     * 获取书籍已下载的的大小
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public synchronized long getBookDownloadSize(String bookId) {
        long folderSize = 0;
        try {
            // Measures the current user's book folder; an exception leaves the result at 0.
            folderSize = FileUtils.getDownloadSize(new File(getPathDataTxt() + bookId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folderSize;
    }

    /**
     * 获取书籍已下载的章节个数，出错时返回已统计的个数
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public synchronized int getBookDownloadNum(String bookId) {
        try {
            File file = new File(getPathDataTxt() + bookId);
            file.listFiles();
            File[] files = file.listFiles();

            // A null list means the folder is missing or unreadable, counted as no chapters.
            if (files == null) {
                return 0;
            }
            int size = 0;

            int len = files.length;
            int i = 0;
            for (; i < len; i++) {
                try {
                    File f = files[i];
                    // Files of 5 bytes or less are skipped, so empty placeholders created by the
                    // lookups are not counted.
                    if (f.length() <= 5)
                        continue;
                    // E.g. 7.txt, 7_download.txt of 2 KB and an empty 8_download.txt give 1.
                    if (f.getPath().endsWith("download.txt")) {
                        size += 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Stops at the first file that throws and returns the count so far.
                    return size;
                }
            }
            return size;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Deletes the app cache dir and, when the SD card is available, the data root, which holds
     * every user's books; with isDownload set, downloaded chapters are kept.
     */
    public synchronized void clearCache(boolean isDownload, boolean isVideo) {
        try {
            FileUtils.deleteFolderFile(MainApplication.getAppContext().getCacheDir().getPath(), true);
            if (FileUtils.isSdCardAvailable()) {
                if (isDownload) {
                    // Keeps files ending in download.txt in every user's folder and deletes the
                    // rest.
                    deleteExceptDownloads(new File(getInstance().getPathData()));
                } else {
                    FileUtils.deleteFolderFile(getInstance().getPathData(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Walks subfolders depth first and deletes only files, so the folder tree itself remains.
     */
    private static void deleteExceptDownloads(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteExceptDownloads(f);
            } else if (!f.getName().endsWith("download.txt")) {
                f.delete();
            }
        }
    }

    public String getPathData() {
        // Computed once, then cached in the field.
        if (TextUtils.isEmpty(pathData)) {
            pathData = FileUtils.createRootPath(MainApplication.getAppContext()) + "/cache";
        }
        return pathData;
    }

    public String getPathDataTxt() {
        // An empty user id adds no segment, so without a user the books live directly under
        // /book/.
        String userId = "";
        if (!TextUtils.isEmpty(UserUtils.getUserId())) {
            userId = UserUtils.getUserId() + "/";
        }
        File file = new File(getPathData() + "/book/" + userId);
        // Ensures the user's book folder exists on every call, before any chapter file in it is
        // created.
        if (!file.exists()) {
            file.mkdirs();
        }
        return getPathData() + "/book/" + userId;
    }

    public void deleteChapterFile(String bookId, int chapterid) {
        // Only the read-cache file is removed; the download file for the chapter is kept.
        File file = getCurChapterFile(bookId, chapterid);
        if (file != null) {
            file.delete();
        }
    }
}
