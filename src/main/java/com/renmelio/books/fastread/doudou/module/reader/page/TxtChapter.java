package com.renmelio.books.fastread.doudou.module.reader.page;

/**
 * 一个章节: 所属书籍、章节序号 (order, 从 1 开始) 与标题
 */
public class TxtChapter {
    public String bookId;
    public int chapterIndex;
    public String title;

    public static TxtChapter obtain() {
        return new TxtChapter();
    }
}
