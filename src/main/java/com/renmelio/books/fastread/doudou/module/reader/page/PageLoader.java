/*
 * Opening a chapter bumps mLoadSeq, clears the pages and enters STATUS_LOADING. The text arrives
 * asynchronously, is posted to the main thread, and is dropped unless its sequence still matches,
 * so an older load can't overwrite a newer chapter. Text that arrives before the view has a width
 * stays in mChapterText until prepareDisplay paginates it. mTarget picks the first page, the last
 * page or the saved record page, and mChapterOpen marks when pages and position are valid for
 * saving and relayout. Every state change ends in PageView.drawCurPage, and draw renders either
 * the page or a status tip.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.renmelio.books.fastread.doudou.module.book.bean.CpEntity;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.reader.bean.BookRecordBean;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.books.fastread.doudou.module.reader.utils.ThemeManager;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.ksgb.fastread.doudou.module.book.utils.ChapterFileLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 翻页阅读的页面加载器: 从章节缓存文件读正文 (ChapterFileLoader), 按视图尺寸、字号与行距分页,
 * 在 PageView 的画布上绘制当前页 (标题、电量、时间、页码), 前后翻页与跨章, 缺少的章节通过监听器请求。
 * 章节序号 (chapterPos) 即章节的 order, 从 1 开始; 页码从 0 开始。
 */
public class PageLoader {
    /**
     * Any status other than FINISH makes getCurPage return null, so draw shows the text from
     * getStatusTip instead of a page.
     */
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FINISH = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_EMPTY = 4;
    public static final int STATUS_OFFLINE = 8;

    /**
     * Two full-width spaces put before each paragraph's first line; getHeadLine strips them again.
     */
    private static final String INDENT = "\u3000\u3000";
    /**
     * Where onChapterTextLoaded puts mPagePos after pagination: page 0, the last page, or the
     * record's topPos capped at the last page.
     */
    private static final int TARGET_FIRST = 0;
    private static final int TARGET_LAST = 1;
    private static final int TARGET_RECORD = 2;

    /**
     * 一页: 开头 titleLines 行为标题, 其余为正文; start 为本页第一行在章节正文中的字符位置
     */
    static class TxtPage {
        /**
         * Running total of body line lengths (indent included, titles excluded) before this page;
         * the first page keeps 0. relayout compares these values across paginations.
         */
        int start;
        int titleLines;
        List<String> lines = new ArrayList<>();
    }

    private final PageView mPageView;
    private final Context mContext;
    /**
     * Load callbacks are posted here so pagination and drawing run on the UI thread; closeBook
     * removes anything still queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPageChangeListener mPageChangeListener;

    private String mBookId;
    private BookRecordBean mBookRecord;
    private int mChapterPos;
    private int mChapterCount;
    /**
     * True only once the current chapter's text has been paginated; it gates saveRecord and
     * relayout, and tells skipToChapter and prepareDisplay that the chapter is no longer pending.
     */
    private boolean mChapterOpen;
    private int mTarget = TARGET_RECORD;
    /**
     * Incremented whenever a pending or shown chapter is abandoned; a load callback whose captured
     * value differs is ignored.
     */
    private int mLoadSeq;
    private int mStatus = STATUS_LOADING;

    /**
     * Kept so the chapter can be split again after a size or font change, or split for the first
     * time once the view has a width.
     */
    private String mChapterText;
    List<TxtPage> mPages = new ArrayList<>();
    private int mPagePos;

    private String mBookTitle;
    private String mChapterTitle;
    private CpEntity mCpEntity;
    /**
     * Percent level; drawBatteryAndTime clamps it to 0..100.
     */
    private int mBattery = 100;
    private String mTime;

    private PageStyle mPageStyle;
    private int mTextSize;
    private int mTitleSize;
    private int mLineSpace;
    private int mTitleInterval;
    private int mMarginWidth;
    private int mMarginTop;
    private int mMarginBottom;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Used as the page height when above 0; otherwise getPageHeight subtracts the ad height from
     * the view height.
     */
    private int mVisibleHeight;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBatteryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Margins are converted from dp, and font size, style and page mode come from SettingManager.
     * The view usually has no size yet, so pagination waits for prepareDisplay.
     */
    PageLoader(PageView pageView, String bookId) {
        mPageView = pageView;
        mContext = pageView.getContext();
        mMarginWidth = DisplayUtils.dip2px(mContext, 16);
        mMarginTop = DisplayUtils.dip2px(mContext, 36);
        mMarginBottom = DisplayUtils.dip2px(mContext, 32);
        mTipPaint.setTextSize(DisplayUtils.dip2px(mContext, 12));
        mTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        mBatteryPaint.setStyle(Paint.Style.STROKE);
        mBatteryPaint.setStrokeWidth(DisplayUtils.dip2px(mContext, 1));
        mPageStyle = SettingManager.getInstance().getPageStyle();
        applyTextSize(SettingManager.getInstance().getReadFontSize());
        applyStyle();
        mPageView.setPageMode(SettingManager.getInstance().getPageMode());
        updateTime();
        resetBookId(bookId);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    /**
     * 换书: 读取新书的阅读记录, 清空当前章节, 下次打开记录中的章节时回到记录的页
     */
    public void resetBookId(String bookId) {
        mBookId = bookId;
        mBookRecord = SettingManager.getInstance().getCurReadProgress(bookId);
        // The record's chapter becomes current, so a later skipToChapter for that same chapter
        // keeps TARGET_RECORD.
        mChapterPos = mBookRecord.chapter;
        mChapterCount = SettingManager.getInstance().getChapterCount(bookId);
        mBookTitle = null;
        mChapterTitle = null;
        mCpEntity = null;
        mChapterOpen = false;
        mTarget = TARGET_RECORD;
        // Invalidates any load still in flight for the previous book.
        mLoadSeq++;
        mChapterText = null;
        mPages = new ArrayList<>();
        mPagePos = 0;
        mStatus = STATUS_LOADING;
        mPageView.drawCurPage();
    }

    /**
     * false: 当前章节视为未打开, 下次 skipToChapter 从阅读记录的页打开 (续读)
     */
    public void setChapterOpen(boolean chapterOpen) {
        mChapterOpen = chapterOpen;
        if (!chapterOpen) {
            // Re-read so that progress saved since the book was opened is used for the resumed
            // page.
            mBookRecord = SettingManager.getInstance().getCurReadProgress(mBookId);
            mTarget = TARGET_RECORD;
        }
    }

    /**
     * 选定章节 (进度条、上一章/下一章、书签): 正在显示的章节让位, 加载器回到加载状态等待所选章节
     */
    public void setCurChapterPos(int pos) {
        // When not already loading, bumping mLoadSeq discards any late result and the view shows
        // the loading tip; no chapter is loaded here.
        mChapterPos = pos;
        if (mStatus != STATUS_LOADING) {
            mLoadSeq++;
            mChapterText = null;
            mPages = new ArrayList<>();
            setStatus(STATUS_LOADING);
        }
    }

    public int getChapterPos() {
        return mChapterPos;
    }

    public void setChapterCount(int count) {
        // Persisted per book so resetBookId can restore it the next time this book is opened.
        mChapterCount = count;
        SettingManager.getInstance().setChapterCount(mBookId, count);
    }

    public int getChapterCount() {
        return mChapterCount;
    }

    public int getPageStatus() {
        return mStatus;
    }

    public void chapterError() {
        setStatus(STATUS_ERROR);
    }

    public void bookOffline() {
        setStatus(STATUS_OFFLINE);
    }

    public void chapterEmpty() {
        setStatus(STATUS_EMPTY);
    }

    private void setStatus(int status) {
        mStatus = status;
        mPageView.drawCurPage();
    }

    /**
     * Saves only while a chapter is paginated and shown, so a loading or failed chapter (where
     * mPagePos is 0) doesn't overwrite the stored page.
     */
    public void saveRecord() {
        if (mChapterOpen && mStatus == STATUS_FINISH) {
            SettingManager.getInstance().saveReadProgress(mBookId, mChapterPos, mPagePos);
        }
    }

    public void closeBook() {
        mLoadSeq++;
        // With the sequence bumped and queued posts removed, no late chapter callback reaches the
        // view after closing.
        mHandler.removeCallbacksAndMessages(null);
        mPageChangeListener = null;
        mPages = new ArrayList<>();
        mChapterText = null;
        mPageView.closeBook();
    }

    /**
     * 夜间模式即 NIGHT 主题; 退出夜间时恢复最后一个日间主题
     */
    public void setNightMode(boolean nightMode) {
        // Leaving night mode restores the style from getLastPageStyle rather than any fixed day
        // theme.
        setPageStyle(nightMode ? PageStyle.NIGHT : SettingManager.getInstance().getLastPageStyle());
    }

    public void setPageStyle(PageStyle pageStyle) {
        // Only colors change, so the pages are redrawn but not split again.
        mPageStyle = pageStyle;
        SettingManager.getInstance().setPageStyle(pageStyle);
        applyStyle();
        mPageView.drawCurPage();
    }

    public void setPageMode(PageMode pageMode) {
        // Stored for later sessions; PageView reads the mode when the next turn is drawn.
        SettingManager.getInstance().savePageMode(pageMode);
        mPageView.setPageMode(pageMode);
    }

    public void setVisibleHeight(int visibleHeight) {
        // Page height changes the lines per page, so the chapter is split again and the reader
        // stays near the same text.
        mVisibleHeight = visibleHeight;
        relayout();
    }

    /**
     * 字号单位为 sp
     */
    public void setTextSize(int textSize) {
        // applyTextSize converts the sp value to px and derives the title size and spacing;
        // relayout then splits the pages again.
        SettingManager.getInstance().saveFontSize(textSize);
        applyTextSize(textSize);
        relayout();
    }

    public void setBookTitle(String bookTitle) {
        mBookTitle = bookTitle;
    }

    public void setHeadpageInfo(CpEntity cpEntity) {
        mCpEntity = cpEntity;
        if (mChapterPos == 1) {
            relayout();
        }
    }

    public void setCurChapterTitle(String title) {
        mChapterTitle = title;
        mPageView.drawCurPage();
    }

    /**
     * 当前页第一行正文 (书签摘要)
     */
    public String getHeadLine() {
        // Returns an empty string when no finished page is shown or the page holds only title
        // lines.
        TxtPage page = getCurPage();
        if (page == null || page.lines.size() <= page.titleLines) {
            return "";
        }
        return page.lines.get(page.titleLines).trim().replace(INDENT, "");
    }

    public void updateBattery(int level) {
        mBattery = level;
        mPageView.drawCurPage();
    }

    public void updateTime() {
        // The shown time only changes when this is called again.
        mTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        mPageView.drawCurPage();
    }

    /**
     * 打开指定章节: 正在等待的章节按等待时的去向 (首页或末页), 阅读记录的章节回到记录的页, 其余从首页开始
     */
    public void skipToChapter(int pos) {
        // Example: after resetBookId with the record at chapter 5, skipToChapter(5) keeps
        // TARGET_RECORD and opens at topPos, while skipToChapter(6) opens at page 0. A chapter
        // still pending from a backward turn keeps TARGET_LAST when it arrives.
        int target = TARGET_FIRST;
        if (pos == mChapterPos && !mChapterOpen) {
            target = mTarget;
        }
        // A record target only applies if the record belongs to the chapter being opened.
        if (target == TARGET_RECORD && (mBookRecord == null || mBookRecord.chapter != pos)) {
            target = TARGET_FIRST;
        }
        openChapter(pos, target);
    }

    /**
     * 章节加载中不翻页; 第一章第一页时回调 onNoPrev
     */
    public boolean skipToPrePage() {
        if (mStatus == STATUS_LOADING) {
            return false;
        }
        if (mStatus == STATUS_FINISH && mPagePos > 0) {
            mPageView.snapshot();
            mPagePos--;
            pageChanged(false);
            return true;
        }
        // In ERROR, EMPTY or OFFLINE the page position is ignored and the turn goes straight to
        // the previous chapter.
        if (mChapterPos <= 1) {
            if (mPageChangeListener != null) {
                mPageChangeListener.onNoPrev();
            }
            return false;
        }
        // The snapshot must come before openChapter, which resets state and would make draw show
        // the loading tip instead of the old page.
        mPageView.snapshot();
        openChapter(mChapterPos - 1, TARGET_LAST);
        mPageView.startTurn(false);
        return true;
    }

    /**
     * 章节加载中不翻页; 最后一章最后一页时回调 onNoNext
     */
    public boolean skipToNextPage() {
        if (mStatus == STATUS_LOADING) {
            return false;
        }
        if (mStatus == STATUS_FINISH && mPagePos < mPages.size() - 1) {
            mPageView.snapshot();
            mPagePos++;
            pageChanged(true);
            return true;
        }
        // A count of 0 means the total is unknown, so the turn still tries the next chapter.
        if (mChapterCount > 0 && mChapterPos >= mChapterCount) {
            if (mPageChangeListener != null) {
                mPageChangeListener.onNoNext();
            }
            return false;
        }
        mPageView.snapshot();
        openChapter(mChapterPos + 1, TARGET_FIRST);
        mPageView.startTurn(true);
        return true;
    }

    private void pageChanged(boolean next) {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageChange(mPagePos);
        }
        mPageView.startTurn(next);
    }

    private void openChapter(int pos, int target) {
        // Captured so the callback can tell whether a newer open, reset or close happened
        // meanwhile.
        final int seq = ++mLoadSeq;
        mChapterPos = pos;
        mTarget = target;
        mChapterOpen = false;
        mChapterText = null;
        mPages = new ArrayList<>();
        mPagePos = 0;
        mStatus = STATUS_LOADING;
        // The title from the chapter info is shown in the header while the text loads.
        SimpleChapterBean chapterInfo = ChapterFileLoader.getChapterInfo(mBookId, pos);
        mChapterTitle = chapterInfo != null ? chapterInfo.title : null;
        mPageView.drawCurPage();
        // 没有缓存文件或章节信息时, 由阅读页下载后再调 skipToChapter
        if (chapterInfo == null || !ChapterFileLoader.hasCachedChapter(mBookId, pos)) {
            if (mPageChangeListener != null) {
                mPageChangeListener.requestChapter(pos);
            }
            return;
        }
        // An exception thrown by the call itself switches to STATUS_ERROR.
        try {
            // The result is posted to the main thread and applied only if no newer load started
            // since this one.
            ChapterFileLoader.loadChapterTextAsync(mBookId, pos, (text, title) -> mHandler.post(() -> {
                if (seq == mLoadSeq) {
                    onChapterTextLoaded(text, title);
                }
            }));
        } catch (Exception e) {
            chapterError();
        }
    }

    private void onChapterTextLoaded(String text, String title) {
        // prepareDisplay passes a null title, which keeps the title already set.
        if (!TextUtils.isEmpty(title)) {
            mChapterTitle = title;
        }
        mChapterText = text;
        // 视图还没有尺寸时, 等 prepareDisplay 再分页
        if (mViewWidth <= 0) {
            return;
        }
        mPages = splitPages(text);
        // Happens when the text has no non-blank paragraph or the page area has no height.
        if (mPages.isEmpty()) {
            chapterEmpty();
            return;
        }
        if (mTarget == TARGET_RECORD) {
            // Example: topPos 12 with 8 pages opens page min(12, 7) = 7.
            mPagePos = Math.min(mBookRecord.topPos, Math.max(mPages.size() - 1, 0));
        } else {
            mPagePos = mTarget == TARGET_LAST ? Math.max(mPages.size() - 1, 0) : 0;
        }
        // Marked open before notifying, so a listener that calls saveRecord stores this chapter
        // and page.
        mChapterOpen = true;
        mStatus = STATUS_FINISH;
        if (mPageChangeListener != null) {
            mPageChangeListener.onChapterChange(mChapterPos);
            mPageChangeListener.onPageCountChange(mPages.size());
            mPageChangeListener.onPageChange(mPagePos);
            // Kept inside the listener check because requestNeighbours calls the listener without
            // checking it.
            requestNeighbours();
        }
        mPageView.drawCurPage();
    }

    /**
     * 预取前后章节中尚无缓存文件的
     */
    private void requestNeighbours() {
        // Only positions 1..mChapterCount are checked, so with a count of 0 nothing is prefetched.
        // At chapter 1 of 10 only chapter 2 is checked.
        List<TxtChapter> chapters = new ArrayList<>();
        for (int pos : new int[]{mChapterPos - 1, mChapterPos + 1}) {
            if (pos >= 1 && pos <= mChapterCount && !ChapterFileLoader.hasCachedChapter(mBookId, pos)) {
                TxtChapter chapter = TxtChapter.obtain();
                chapter.bookId = mBookId;
                chapter.chapterIndex = pos;
                chapters.add(chapter);
            }
        }
        if (!chapters.isEmpty()) {
            mPageChangeListener.requestChapters(chapters);
        }
    }

    /**
     * 视图尺寸变化时由 PageView 调用
     */
    void prepareDisplay(int width, int height) {
        // Text held while the chapter isn't open was loaded before the view had a width, so it is
        // paginated now with its saved target; otherwise an open chapter is split again.
        mViewWidth = width;
        mViewHeight = height;
        if (mChapterText != null && !mChapterOpen) {
            onChapterTextLoaded(mChapterText, null);
        } else {
            relayout();
        }
    }

    /**
     * 尺寸或字号变化后重新分页, 停留在原来第一行所在的页
     */
    private void relayout() {
        // With no open chapter there is nothing to split; redrawing shows the status tip.
        if (mChapterText == null || !mChapterOpen) {
            mPageView.drawCurPage();
            return;
        }
        TxtPage cur = getCurPage();
        // The reader stays on the last new page whose start is at or before the old page's start.
        // Example: old start 500, new starts 0, 320, 640 → page 1.
        int start = cur != null ? cur.start : 0;
        mPages = splitPages(mChapterText);
        mPagePos = 0;
        for (int i = 0; i < mPages.size(); i++) {
            if (mPages.get(i).start <= start) {
                mPagePos = i;
            }
        }
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageCountChange(mPages.size());
            mPageChangeListener.onPageChange(mPagePos);
        }
        mPageView.drawCurPage();
    }

    private TxtPage getCurPage() {
        // Null while loading or in a failed state, and when mPagePos is past the end of the list.
        return mStatus == STATUS_FINISH && mPagePos < mPages.size() ? mPages.get(mPagePos) : null;
    }

    private int getPageHeight() {
        // Capped at the view height so a larger visible height can't push the footer below the
        // view.
        int height = mVisibleHeight > 0 ? mVisibleHeight : mViewHeight - ThemeManager.getAdHeight();
        return Math.min(height, mViewHeight);
    }

    /**
     * 正文按段落分行, 每段首行缩进; 一页写满 (行高 + 行距) 时换页。章节标题 (第一章另有书名与版权方) 在第一页开头。
     */
    List<TxtPage> splitPages(String text) {
        List<TxtPage> pages = new ArrayList<>();
        // Space inside the margins; a view that is too small or a null text yields no pages.
        int width = mViewWidth - mMarginWidth * 2;
        int height = getPageHeight() - mMarginTop - mMarginBottom;
        if (width <= 0 || height <= 0 || text == null) {
            return pages;
        }
        TxtPage page = new TxtPage();
        float used = 0;
        List<String> titles = new ArrayList<>();
        // The book title and cp_name are added only on chapter 1 and only when cp_name is set; the
        // book title never appears without it.
        if (mChapterPos == 1 && mCpEntity != null && !TextUtils.isEmpty(mCpEntity.cp_name)) {
            if (!TextUtils.isEmpty(mBookTitle)) {
                titles.add(mBookTitle);
            }
            titles.add(mCpEntity.cp_name);
        }
        if (!TextUtils.isEmpty(mChapterTitle)) {
            titles.add(mChapterTitle);
        }
        for (String title : titles) {
            for (String line : breakLines(title, mTitlePaint, width)) {
                page.lines.add(line);
                page.titleLines++;
                // Each title line counts its title size plus line space; mTitleInterval is added
                // once after the whole title block, matching how draw advances y.
                used += mTitleSize + mLineSpace;
            }
        }
        if (page.titleLines > 0) {
            used += mTitleInterval;
        }
        int offset = 0;
        for (String paragraph : text.split("\r?\n")) {
            // Leading ASCII and full-width spaces are removed so INDENT isn't doubled on text that
            // is already indented.
            paragraph = paragraph.trim().replaceAll("^[\\s\u3000]+", "");
            if (paragraph.isEmpty()) {
                continue;
            }
            for (String line : breakLines(INDENT + paragraph, mTextPaint, width)) {
                if (used + mTextSize > height && page.lines.size() > 0) {
                    pages.add(page);
                    page = new TxtPage();
                    // offset is the running length before this line, so start points at the page's
                    // first line.
                    page.start = offset;
                    used = 0;
                }
                page.lines.add(line);
                used += mTextSize + mLineSpace;
                offset += line.length();
            }
        }
        // A final page with only title lines (no body text) is dropped, so such a chapter produces
        // no pages.
        if (page.lines.size() > page.titleLines) {
            pages.add(page);
        }
        return pages;
    }

    /**
     * Splits text into chunks that measure within width; the count is at least 1 so a character
     * wider than the width can't loop forever, and empty text gives no lines.
     */
    private static List<String> breakLines(String text, Paint paint, int width) {
        List<String> lines = new ArrayList<>();
        while (text.length() > 0) {
            int count = Math.max(paint.breakText(text, true, width, null), 1);
            lines.add(text.substring(0, count));
            text = text.substring(count);
        }
        return lines;
    }

    /**
     * 绘制整页: 背景、顶部章节名、正文 (或加载状态提示)、底部电量时间与页码
     */
    void draw(Canvas canvas) {
        // The background is drawn before the size check, so an unsized view still shows the theme
        // color.
        canvas.drawColor(ContextCompat.getColor(mContext, mPageStyle.getBgColor()));
        if (mViewWidth <= 0) {
            return;
        }
        // The header baseline sits one tip text size above the top margin; the book title is used
        // when there is no chapter title.
        float tipTop = mMarginTop - mTipPaint.getTextSize();
        String tipTitle = TextUtils.isEmpty(mChapterTitle) ? mBookTitle : mChapterTitle;
        if (!TextUtils.isEmpty(tipTitle)) {
            canvas.drawText(tipTitle, mMarginWidth, tipTop, mTipPaint);
        }
        TxtPage page = getCurPage();
        if (page == null) {
            String tip = getStatusTip();
            float x = (mViewWidth - mTextPaint.measureText(tip)) / 2;
            // The status tip is centered horizontally, with its baseline at half the page height.
            canvas.drawText(tip, x, getPageHeight() / 2f, mTextPaint);
        } else {
            // Each line moves y down by its own text size to reach the baseline, then by the line
            // space, plus the title interval after the last title line, matching the spacing
            // splitPages assumed.
            float y = mMarginTop;
            for (int i = 0; i < page.lines.size(); i++) {
                boolean isTitle = i < page.titleLines;
                TextPaint paint = isTitle ? mTitlePaint : mTextPaint;
                y += isTitle ? mTitleSize : mTextSize;
                canvas.drawText(page.lines.get(i), mMarginWidth, y, paint);
                y += mLineSpace;
                if (isTitle && i == page.titleLines - 1) {
                    y += mTitleInterval;
                }
            }
            // One-based "current/total", right-aligned at the footer baseline; drawn only when a
            // page is shown.
            String pageTip = (mPagePos + 1) + "/" + mPages.size();
            canvas.drawText(pageTip, mViewWidth - mMarginWidth - mTipPaint.measureText(pageTip),
                    getPageHeight() - mMarginBottom / 3f, mTipPaint);
        }
        drawBatteryAndTime(canvas);
    }

    /**
     * Draws a battery outline 0.8 × tip size high and twice that wide, a fill inset by two stroke
     * widths and sized by the level, and a small nub on the right, followed by the time. Example:
     * h 28.8, w 57.6, stroke 3 → inset 6, full fill 45.6, level 50 → 22.8.
     */
    private void drawBatteryAndTime(Canvas canvas) {
        float bottom = getPageHeight() - mMarginBottom / 3f;
        float h = mTipPaint.getTextSize() * 0.8f;
        float w = h * 2;
        RectF border = new RectF(mMarginWidth, bottom - h, mMarginWidth + w, bottom);
        canvas.drawRect(border, mBatteryPaint);
        float inset = mBatteryPaint.getStrokeWidth() * 2;
        float level = (w - inset * 2) * Math.max(0, Math.min(mBattery, 100)) / 100f;
        mBatteryPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(border.left + inset, border.top + inset, border.left + inset + level, border.bottom - inset, mBatteryPaint);
        canvas.drawRect(border.right, border.top + h / 4, border.right + inset, border.bottom - h / 4, mBatteryPaint);
        // Restores STROKE because the same paint draws the next outline.
        mBatteryPaint.setStyle(Paint.Style.STROKE);
        if (mTime != null) {
            canvas.drawText(mTime, border.right + inset * 4, bottom, mTipPaint);
        }
    }

    /**
     * LOADING and any unlisted status fall back to the loading tip.
     */
    private String getStatusTip() {
        switch (mStatus) {
            case STATUS_ERROR:
                return "加载失败";
            case STATUS_EMPTY:
                return "本章暂无内容";
            case STATUS_OFFLINE:
                return "书籍已下线";
            default:
                return "正在加载...";
        }
    }

    /**
     * PageView uses this to paint the back of the curled page in simulation mode.
     */
    int getBgColor() {
        return ContextCompat.getColor(mContext, mPageStyle.getBgColor());
    }

    /**
     * Example: 16 sp at density 3 → text 48 px, title 60, line space 24, title interval 48
     * (integer division).
     */
    private void applyTextSize(int textSize) {
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, mContext.getResources().getDisplayMetrics());
        mTitleSize = mTextSize * 5 / 4;
        mLineSpace = mTextSize / 2;
        mTitleInterval = mTextSize;
        mTextPaint.setTextSize(mTextSize);
        mTitlePaint.setTextSize(mTitleSize);
    }

    private void applyStyle() {
        int fontColor = ContextCompat.getColor(mContext, mPageStyle.getFontColor());
        mTextPaint.setColor(fontColor);
        mTitlePaint.setColor(fontColor);
        mTipPaint.setColor(fontColor);
        // Alpha is set after setColor, which replaces it, so tips and battery are dimmed to 160 of
        // 255.
        mTipPaint.setAlpha(160);
        mBatteryPaint.setColor(fontColor);
        mBatteryPaint.setAlpha(160);
    }

    public interface OnPageChangeListener {
        /**
         * 预取: 这些章节还没有缓存文件
         */
        void requestChapters(List<TxtChapter> requestChapters);

        /**
         * 要打开的章节还没有缓存文件或章节信息
         */
        void requestChapter(int pos);

        /**
         * Called once a chapter is paginated, followed by onPageCountChange and onPageChange.
         */
        void onChapterChange(int pos);

        /**
         * Also called for each single-page turn and after every relayout.
         */
        void onPageChange(int pos);

        void onPageCountChange(int count);

        void onNoNext();

        void onNoPrev();
    }
}
