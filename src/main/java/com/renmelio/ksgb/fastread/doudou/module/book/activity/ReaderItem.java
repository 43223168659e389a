/*
 * One display item in the reader list: a piece of a chapter's text with its book id, chapter order
 * and position. Each constructed item adds its text length to a static counter, one counter for
 * items added at the top and one for the bottom. When that counter passes adTextNum, the item's
 * showAd flag is set.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.activity;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;

/**
 * Reader每个章节分解成多个Item,
 */
public class ReaderItem {
    int itemType = 0;
    //章节内容
    public static final int TYPE_CONTENT = 0;
    //章节标题
    public static final int TYPE_CHAPTER_TITLE = 1;
    //书本详情
    public static final int TYPE_BOOK_HEADER = 2;
    String bookId;
    //几章
    int order;
    //此章节的第几个item
    int itemPos;
    boolean isChapterLast;
    public ChapterBean.BookInfoBean bookInfo;
    String content;
    //列表加载是否从头部加载
    boolean addFromTop = false;
    //列表加载是否应该显示广告
    boolean showAd;
    /**
     * These counters are shared by every instance; init resets both so a new list starts counting
     * from zero.
     */
    static int currentTextNumTop = 0;
    static int currentTextNumBottom = 0;
    //阅读器广告出现的间隔（多少个字符）阅读多少字展示广告
    public static int adTextNum = 1000;

    public ReaderItem() {

    }

    public static void init() {
        currentTextNumBottom = 0;
        currentTextNumTop = 0;
    }

    public ReaderItem(String bookId, int order, int itemPos, String content) {
        this(bookId, order, itemPos, content, false);
    }

    public ReaderItem(String bookId, int order, int itemPos, String content, boolean addFromTop) {
        this.bookId = bookId;
        this.order = order;
        this.itemPos = itemPos;
        this.content = content;
        this.addFromTop = addFromTop;
        isShowAd();
    }

    /**
     * Content must be non-null. With adTextNum at 1000 and 400-character items added at the
     * bottom, the count runs 400, 800, 1200, so the third item shows an ad and the counter
     * restarts at 0. A total of exactly 1000 does not trigger an ad.
     */
    private void isShowAd() {
        if (addFromTop) {
            currentTextNumTop += content.length();
            if (currentTextNumTop > adTextNum) {
                showAd = true;
                currentTextNumTop = 0;
            } else {
                showAd = false;
            }
        } else {
            currentTextNumBottom += content.length();
            if (currentTextNumBottom > adTextNum) {
                showAd = true;
                currentTextNumBottom = 0;
            } else {
                showAd = false;
            }
        }
    }

}
