/*
 * Reads a cached chapter's text from disk on a background thread and hands it, with the chapter
 * title, to a callback. loadChapterTextAsync first checks that CacheManager gives a file for the
 * chapter and that SettingManager has metadata for it. It builds a TxtChapter through
 * createChapter and opens the file through openChapterReader. If either check fails, it returns
 * quietly and the callback never runs.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.utils;

import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.reader.page.TxtChapter;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 查询章节文件
 */
public class ChapterFileLoader {
    /**
     * synchronized covers only the checks and the thread start. The reading thread runs outside
     * the lock, so several loads can read at once. The callback fires on that new thread, not on
     * the caller's thread.
     */
    public static synchronized void loadChapterTextAsync(final String bookId, int chapterIndex, final ChapterTextCallback callback) throws Exception {
        if (!hasCachedChapter(bookId,chapterIndex)) {
            return;
        }

        final TxtChapter chapter = createChapter(bookId, chapterIndex);
        if (chapter == null) return;


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each line gets "\r\n" appended, including the last one. On any exception the
                // stack trace is printed and the callback is skipped.
                try (BufferedReader reader = openChapterReader(chapter)) {
                    StringBuilder text = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null){
                        text.append(line).append("\r\n");
                    }

                    callback.onChapterTextLoaded(text.toString(), chapter.title);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    /**
     * Returns true whenever CacheManager returns a File object; whether the file exists is not
     * checked here but in openChapterReader.
     */
    public static boolean hasCachedChapter(String bookId, int chapterIndex){
        File file = CacheManager.getInstance().getChapterFile(bookId, chapterIndex);
        return file != null;
    }

    public static BufferedReader openChapterReader(TxtChapter chapter)
            throws Exception {

        File file = CacheManager.getInstance().getChapterFile(chapter.bookId, chapter.chapterIndex);
        if (!file.exists()) return null;

        FileReader in = new FileReader(file);
        return new BufferedReader(in);
    }


    public interface ChapterTextCallback {
        void onChapterTextLoaded(String text, String title);
    }

    /**
     * Returns null when SettingManager has no info for this index. Only bookId, chapterIndex and
     * title are set on the obtained chapter.
     */
    public static TxtChapter createChapter(String bookId, int chapterIndex) {
        SimpleChapterBean chapterBean = getChapterInfo(bookId, chapterIndex);

        if (chapterBean == null) {
            return null;
        }

        TxtChapter chapter = TxtChapter.obtain();
        chapter.bookId = bookId;
        chapter.chapterIndex = chapterIndex;
        chapter.title = chapterBean.title;

        return chapter;
    }

    public static SimpleChapterBean getChapterInfo(String bookId, int chapterIndex) {
        return SettingManager.getInstance().getSimpleChapterInfo(bookId, chapterIndex);
    }
}
