package com.renmelio.books.fastread.doudou.module.book.bean;

/**
 * 书籍章节数（app/mfxsjchapter 章节数接口的返回）；调用方未读取任何字段
 */
public class ChapterCountBean {
}
