/*
 * Mutable holder for a saved reading position; setItemPos writes the page index into topPos, which
 * PageLoader reads to restore the page.
 */
package com.renmelio.books.fastread.doudou.module.reader.bean;

/**
 * 阅读记录: 书籍、章节序号与章内页码 (topPos)
 */
public class BookRecordBean {
    public String bookId;
    public int chapter;
    public int topPos;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public void setItemPos(int itemPos) {
        this.topPos = itemPos;
    }
}
