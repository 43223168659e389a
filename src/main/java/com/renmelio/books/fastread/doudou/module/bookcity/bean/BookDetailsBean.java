/*
 * Wraps the book that getBookDetails returns in its book_info field.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.bean;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

public class BookDetailsBean {
    public BookInfo book_info;
}
