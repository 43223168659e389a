/*
 * Describes one row of the reader list, with itemType choosing content, chapter title, book header
 * or purchase item, and decides from text length whether the row shows an ad. Class-wide counters
 * add up characters separately for rows added above and below. Because the counters are shared,
 * init resets them when a fresh sequence of rows starts.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.bean;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;

public class ReaderItem {
    public static final int TYPE_CONTENT = 0;
    public static final int TYPE_CHAPTER_TITLE = 1;
    public static final int TYPE_BOOK_HEADER = 2;
    public static final int TYPE_BUY = 3;

    public int itemType = 0;
    public ChapterBean.BookInfoBean bookInfo;
    public boolean showAd;
    public String content;
    public boolean addFromTop = false;
    public int order;
    public int itemPos;
    public String bookId;
    public boolean isShortChapter;
    public boolean isLastOrder;
    public boolean isLast;//最后一章
    /**
     * Threshold shared by all items; a counter must go past it, not just reach it, before an ad is
     * flagged.
     */
    public static int adTextNum = 1000;//字数
    static int currentTextNumTop = 0;
    static int currentTextNumBottom = 0;
    public static int orderSum = 0;


    public ReaderItem() {
    }

    public ReaderItem(String bookId, int order,boolean isLastOrder, int itemPos, String content) {
        this(bookId, order, isLastOrder,itemPos, content, false);
    }

    /**
     * Every item built through this constructor feeds the static counters, so the order of
     * construction decides where ads land. content must be non-null because its length is read.
     */
    public ReaderItem(String bookId, int order,boolean isLastOrder, int itemPos, String content, boolean addFromTop) {
        this.bookId = bookId;
        this.order = order;
        this.itemPos = itemPos;
        this.content = content;
        this.addFromTop = addFromTop;
        this.isLastOrder = isLastOrder;
        isShowAd();
    }

    /**
     * Example with the bottom counter at 0: items of 600 and 500 characters give 600 (no ad) and
     * then 1100. That exceeds 1000, so the second item shows an ad and the counter drops to 0. The
     * extra 100 characters are not carried over.
     */
    private void isShowAd() {
        if (addFromTop) {
            currentTextNumTop += content.length();
            if (currentTextNumTop > adTextNum){
                showAd = true;
                currentTextNumTop = 0;
            } else {
                showAd = false;
            }
        } else {
            currentTextNumBottom += content.length();
            if (currentTextNumBottom > adTextNum){
                showAd = true;
                currentTextNumBottom = 0;
            } else {
                showAd = false;
            }
        }
    }

    public static void init() {
        currentTextNumBottom = 0;
        currentTextNumTop = 0;
    }
}
