/*
 * Removes downloaded chapter text for one book or for every book under CacheManager's text
 * directory. For each book it first resets the download counters and markers kept through
 * MMKVUserManager, then queues deletion of the files on ThreadPool, then posts a
 * DeleteDownLoadEvent on the default EventBus. Because deletion is only queued, subscribers can
 * get the event before the files are gone.
 */
package com.renmelio.common.fastread.doudou.common.util;

import com.renmelio.common.fastread.doudou.common.business.ad.utils.ThreadPool;
import com.renmelio.common.fastread.doudou.common.business.event.DeleteDownLoadEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DownLoadHelper {

    public static synchronized void clearDownLoadBook(String bookId) {
        try {
            // The id is appended with no separator added: root "/data/txt/" and id "42" give
            // "/data/txt/42".
            String fileDir = CacheManager.getInstance().getPathDataTxt() + bookId;
            reSetBookInfo(bookId);
            deleteDownLoadFile(fileDir);
            EventBus.getDefault().post(new DeleteDownLoadEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static synchronized void reSetBookInfo(String bookId) {
        MMKVUserManager.getInstance().saveBookDownloadChapterCount(bookId, 0);
        MMKVUserManager.getInstance().reSetDownLoadGroupChapterCount(bookId);
        MMKVUserManager.getInstance().reSetDownLoadFailGroupId(bookId);
        MMKVUserManager.getInstance().reSetDownLoadLockTime(bookId);
    }

    public static synchronized void clearAllDownLoadBook() {
        try {
            String dirPath = CacheManager.getInstance().getPathDataTxt();

            File dir = new File(dirPath);
            if (dir.isDirectory()) {
                File[] downFiles = dir.listFiles();
                if (downFiles != null) {
                    for (File f : downFiles) {
                        // The book id comes from stripping the root off the child path: root
                        // "/data/txt/" and child "/data/txt/42" give "42".
                        reSetBookInfo(f.getPath().replace(dirPath, ""));

                        deleteDownLoadFile(f.getPath());
                    }
                }
            }
            // One event is posted after the loop, even when the directory is missing or empty.
            EventBus.getDefault().post(new DeleteDownLoadEvent());
        } catch (Exception en) {
            en.printStackTrace();
        }

    }

    private static void deleteDownLoadFile(String filePath) {
        // Runs on ThreadPool, so the synchronized callers return without waiting for the file
        // deletions.
        ThreadPool.submit(() -> {
            try {
                File currentBookFile = new File(filePath);
                if (currentBookFile.isDirectory()) {
                    File[] currentBookDownFiles = currentBookFile.listFiles();
                    if (currentBookDownFiles != null &&
                            currentBookDownFiles.length > 0) {
                        for (File currentBookDownFile :
                                currentBookDownFiles) {
                            // Only direct children whose path ends with "download.txt" are
                            // removed; other files and the book directory itself are kept.
                            if (currentBookDownFile.getPath().endsWith("download.txt")) {
                                currentBookDownFile.delete();
                            }
                        }
                    }
                }
            } catch (Exception ce) {
                ce.printStackTrace();
            }
        });
    }
}
