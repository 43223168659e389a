/*
 * Holds a list of BookInfo in free_books, plus time_stamp_diff and is_free_now, which are both
 * kept as text rather than numbers or flags.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.bean;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.util.List;

public class SelectedFreeBookBean {

    public String time_stamp_diff;
    public String is_free_now;
    public List<BookInfo> free_books;

}
