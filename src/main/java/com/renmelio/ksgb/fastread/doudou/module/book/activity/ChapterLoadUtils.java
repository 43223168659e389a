/*
 * Reads a cached chapter's text from local storage and hands it to a callback. loadChapterContent
 * first asks CacheManager for a chapter file, then builds a TxtChapter from the chapter info held
 * by SettingManager, and reads the file on a new background thread. If either lookup fails, it
 * returns without calling the callback.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.activity;

import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.reader.page.TxtChapter;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ChapterLoadUtils {

    interface LoadChapterContentCallBack {
        void onNext(String txtContent, String chapterName);
    }

    /**
     * The lock covers only the two lookups and the thread start. The read and the onNext call run
     * later on the new thread, so callers must not assume the callback runs on their own thread.
     */
    public static synchronized void loadChapterContent(final String bookId, final int chapterIndex,
                                                       final LoadChapterContentCallBack callBack) throws Exception {
        if (!hasChapterData(bookId, chapterIndex)) {
            return;
        }
        final TxtChapter chapter = getTxtChapter(bookId, chapterIndex);
        if (chapter == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader reader = getChapterReader(chapter)) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                        // Every line is rejoined with \r\n, including the last one, so a file
                        // holding a, newline, b yields a\r\nb\r\n.
                        sb.append("\r\n");
                    }
                    callBack.onNext(sb.toString(), chapter.title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 是否有章节缓存数据
     */
    public static boolean hasChapterData(String bookId, int chapterIndex) {
        // True whenever CacheManager returns a File object; whether the file exists on disk is
        // checked later in getChapterReader.
        return CacheManager.getInstance().getChapterFile(bookId, chapterIndex) != null;
    }

    /**
     * 获取本地章节文件阅读器
     */
    public static BufferedReader getChapterReader(TxtChapter chapter) throws Exception {
        File chapterFile = CacheManager.getInstance().getChapterFile(chapter.bookId, chapter.chapterIndex);
        // Returns null rather than throwing when the cached file is missing.
        if (!chapterFile.exists()) return null;
        FileReader fileReader = new FileReader(chapterFile);
        BufferedReader reader = new BufferedReader(fileReader);
        return reader;
    }

    /**
     * 获取pagefactory所需的最基本的章节信息
     */
    public static TxtChapter getTxtChapter(String bookId, int chapterIndex) {
        SimpleChapterBean simpleChapterBean = getSimpleChapterBean(bookId, chapterIndex);
        if (simpleChapterBean != null) {
            TxtChapter chapter = TxtChapter.obtain();
            chapter.bookId = bookId;
            chapter.chapterIndex = chapterIndex;
            chapter.title = simpleChapterBean.title;
            return chapter;
        }
        return null;
    }

    public static SimpleChapterBean getSimpleChapterBean(String bookId, int chapterIndex) {
        return SettingManager.getInstance().getSimpleChapterInfo(bookId, chapterIndex);
    }

}
