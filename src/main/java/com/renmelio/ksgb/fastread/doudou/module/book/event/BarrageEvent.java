/*
 * Holds one page of barrage results for a chapter: paging counters, book and content ids, the
 * entries, and a total count kept as a string.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.event;

import com.renmelio.ksgb.fastread.doudou.module.book.bean.BarrageBean;

import java.util.List;

public class BarrageEvent{
    public int num;
    public int total_page;
    public int cur_page;
    public String book_id;
    public String content_id;

    public List<BarrageBean> barrageBeanList;
    public String total_num;
}
