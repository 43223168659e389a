package com.renmelio.books.fastread.doudou.module.bookcity.bean;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.util.List;

/**
 * A book list (书单): its titles, its big picture and its books.
 */
public class BookSet {
    public String title;
    public String title_desc;
    public String title_big_img;
    public List<BookInfo> book_ids;
}
