package com.renmelio.books.fastread.doudou.module.bookcity.bean;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.util.List;

/**
 * A list row of books: type 1 holds a group (items), type 2 a single book (item).
 */
public class WrapBookInfo {
    public int type;
    public int totalPage;
    public List<BookInfo> items;
    public BookInfo item;
}
