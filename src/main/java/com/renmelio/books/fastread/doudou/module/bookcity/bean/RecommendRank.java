/*
 * Holds a time_title string and two BookInfo lists, wanben and newbook. toString prints all three,
 * with each list formatted by its own toString.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.bean;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.util.List;

public class RecommendRank {

    public String time_title;
    public List<BookInfo> wanben;
    public List<BookInfo> newbook;

    @Override
    public String toString() {
        return "RecommendRank{" +
                "time_title='" + time_title + '\'' +
                ", wanben=" + wanben +
                ", newbook=" + newbook +
                '}';
    }
}
