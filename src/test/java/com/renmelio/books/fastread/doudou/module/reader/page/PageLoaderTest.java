/*
 * Exercises PageLoader directly: setUp stores three chapters for one book through SettingManager
 * and CacheManager, saves the reading position at chapter 1, lays out a 720 by 1280 PageView and
 * takes its loader. The listener appends each callback to calls as a short string, so a test can
 * compare the exact sequence of events. Loads finish asynchronously; waitLoaded pumps the main
 * looper until the status is finished. The chapter count is set to 4 while only chapters 1 to 3
 * are cached, which leaves chapter 4 as one the loader must request.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.reader.bean.BookRecordBean;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The page engine: a chapter split into pages by the view's size, page and chapter moves, and the
 * ends of the book.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageLoaderTest {
    private static final String BOOK = "pl-book";
    /**
     * Callback log in arrival order; tests clear it right before a step whose output they compare
     * exactly.
     */
    private final List<String> calls = new ArrayList<>();
    private PageLoader loader;
    private String longText;

    @Before
    public void setUp() {
        StringBuilder text = new StringBuilder();
        // Eighty paragraphs that each wrap onto several lines, so chapter 1 cannot fit on one 720
        // by 1280 page.
        for (int i = 0; i < 80; i++) {
            text.append("第").append(i).append("段，这是一段用来分页的正文，长到足以折成好几行，好让一页放不下整章。\r\n");
        }
        longText = text.toString();
        chapter(1, longText);
        chapter(2, "第二章的正文。\r\n");
        chapter(3, "第三章的正文。\r\n");
        SettingManager.getInstance().saveReadProgress(BOOK, 1, 0);
        PageView view = new PageView(RuntimeEnvironment.getApplication());
        // The view is measured and laid out before getPageLoader is called, which gives the loader
        // the view size it splits pages by.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        loader = view.getPageLoader(BOOK);
        loader.setPageMode(PageMode.NONE);
        // With four chapters and only three cached, moving past chapter 3 exercises the request
        // path.
        loader.setChapterCount(4);
        loader.setOnPageChangeListener(new PageLoader.OnPageChangeListener() {
            public void requestChapters(List<TxtChapter> chapters) {
                for (TxtChapter c : chapters) calls.add("prefetch " + c.chapterIndex);
            }
            public void requestChapter(int pos) { calls.add("request " + pos); }
            public void onChapterChange(int pos) { calls.add("chapter " + pos); }
            public void onPageChange(int pos) { calls.add("page " + pos); }
            public void onPageCountChange(int count) { calls.add("count " + count); }
            public void onNoNext() { calls.add("noNext"); }
            public void onNoPrev() { calls.add("noPrev"); }
        });
        loader.skipToChapter(1);
        // skipToChapter returns before the chapter is paginated, so setUp waits here for it.
        waitLoaded();
    }

    private static void chapter(int order, String text) {
        SimpleChapterBean bean = new SimpleChapterBean();
        // Stores both the chapter info and its text under the same book and order, with
        // chapter_count "4" matching setChapterCount(4).
        bean.order = String.valueOf(order);
        bean.title = "第" + order + "章";
        bean.content_id = "c" + order;
        bean.chapter_count = "4";
        SettingManager.getInstance().saveSimpleChapterInfo(BOOK, order, bean);
        CacheManager.getInstance().saveChapterFile(BOOK, order, text);
    }

    private void waitLoaded() {
        // At most 400 rounds of idling plus a 5 ms sleep; a load that is still running after that
        // fails the assertion below.
        for (int i = 0; i < 400 && loader.getPageStatus() != PageLoader.STATUS_FINISH; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
        assertEquals(PageLoader.STATUS_FINISH, loader.getPageStatus());
    }

    /** Records every drawn line; "y" of the page number is the footer line. */
    private static class TextCanvas extends Canvas {
        /**
         * Parallel lists: index i of texts and of ys describe the same drawText call.
         */
        final List<String> texts = new ArrayList<>();
        final List<Float> ys = new ArrayList<>();

        TextCanvas() {
            // Backed by a bitmap the size of the view so the loader can draw onto it as onto a
            // real page.
            super(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            ys.add(y);
        }
    }

    @Test
    public void longChapterGivesSeveralPagesEachAboveItsFooterWithNothingLost() {
        // mPages holds the pages of the current chapter only.
        int pages = loader.mPages.size();
        assertTrue(pages > 1);
        assertTrue(calls.contains("count " + pages));
        StringBuilder body = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            TextCanvas canvas = new TextCanvas();
            // draw renders the current page only, so the loop advances one page at a time with
            // skipToNextPage.
            loader.draw(canvas);
            // The footer shows the page number over the total; for example, the second page of
            // five draws "2/5".
            int footer = canvas.texts.indexOf((p + 1) + "/" + pages);
            PageLoader.TxtPage page = loader.mPages.get(p);
            for (int i = 0; i < page.lines.size(); i++) {
                // indexOf takes the first match, so a line repeated elsewhere on the page is
                // checked at its first drawn position.
                int drawn = canvas.texts.indexOf(page.lines.get(i));
                assertTrue(canvas.ys.get(drawn) < canvas.ys.get(footer) - 20);
                // The first titleLines lines of a page belong to the chapter title and are left
                // out of the body.
                if (i >= page.titleLines) body.append(page.lines.get(i));
            }
            if (p < pages - 1) assertTrue(loader.skipToNextPage());
        }
        assertEquals(longText.replace("\r\n", "").replaceAll("第(\\d+)段", "\u3000\u3000第$1段"), body.toString());
    }

    @Test
    public void pagesMoveAcrossChaptersAndStopAtTheEnds() {
        // Chapter 1 is the first chapter and the loader starts on its first page, so going back is
        // refused and noPrev is fired.
        assertFalse(loader.skipToPrePage());
        assertTrue(calls.contains("noPrev"));
        int last = loader.mPages.size() - 1;
        for (int i = 0; i < last; i++) loader.skipToNextPage();
        calls.clear();
        // From the last page of chapter 1, the next page crosses into chapter 2.
        assertTrue(loader.skipToNextPage());
        waitLoaded();
        assertEquals(2, loader.getChapterPos());
        // The exact order is the chapter change, then the new page count, then the page; chapter
        // 2's short text fits on one page.
        assertEquals("[chapter 2, count 1, page 0]", calls.toString());
        loader.skipToPrePage();
        waitLoaded();
        assertEquals(1, loader.getChapterPos());
        // Going back from chapter 2 lands on the last page of chapter 1, not on its first.
        assertTrue(calls.contains("page " + last));

        loader.skipToChapter(3);
        waitLoaded();
        calls.clear();
        loader.skipToNextPage();
        // Chapter 4 is counted but not cached, so the move only asks for it and the loader stays
        // in loading.
        assertEquals("[request 4]", calls.toString());
        assertEquals(PageLoader.STATUS_LOADING, loader.getPageStatus());

        // Once the count is 3, chapter 3 is the last chapter, so moving forward from it is refused
        // and only noNext fires.
        loader.setChapterCount(3);
        loader.skipToChapter(3);
        waitLoaded();
        calls.clear();
        assertFalse(loader.skipToNextPage());
        assertEquals("[noNext]", calls.toString());
    }

    @Test
    public void whatTheReaderSavesIsReadBackUnderTheSameKeys() {
        loader.setChapterCount(7);
        // setChapterCount also writes the count through SettingManager for this book.
        assertEquals(7, SettingManager.getInstance().getChapterCount(BOOK));
        loader.setPageStyle(PageStyle.GREEN);
        loader.setNightMode(true);
        assertTrue(SettingManager.getInstance().isNight());
        loader.setNightMode(false);
        assertFalse(SettingManager.getInstance().isNight());
        // The page style is still set after night mode was switched on and off.
        assertEquals(PageStyle.GREEN, SettingManager.getInstance().getPageStyle());

        BookRecordBean record = new BookRecordBean();
        record.setBookId(BOOK);
        record.setChapter(1);
        record.setItemPos(2);
        SettingManager.getInstance().saveReadProgress(record);
        // The item position saved in the record is read back as topPos.
        assertEquals(2, SettingManager.getInstance().getCurReadProgress(BOOK).topPos);
        PageView reopened = new PageView(RuntimeEnvironment.getApplication());
        // The reopened view is laid out without a measure pass before its loader is taken.
        reopened.layout(0, 0, 720, 1280);
        loader = reopened.getPageLoader(BOOK);
        calls.clear();
        loader.setOnPageChangeListener(new PageLoader.OnPageChangeListener() {
            public void requestChapters(List<TxtChapter> chapters) { }
            public void requestChapter(int pos) { }
            public void onChapterChange(int pos) { calls.add("chapter " + pos); }
            public void onPageChange(int pos) { calls.add("page " + pos); }
            public void onPageCountChange(int count) { }
            public void onNoNext() { }
            public void onNoPrev() { }
        });
        // getChapterPos comes from the saved progress, chapter 1, and the loader reopens on the
        // saved page 2.
        loader.skipToChapter(loader.getChapterPos());
        waitLoaded();
        // The listener ignores count and prefetch callbacks, so only the chapter and page events
        // are logged.
        assertEquals("[chapter 1, page 2]", calls.toString());
    }
}
