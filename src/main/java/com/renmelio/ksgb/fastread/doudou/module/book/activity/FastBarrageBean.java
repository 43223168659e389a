/*
 * Data holder for one preset quick barrage text, with its ids and timestamps.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.activity;

public class FastBarrageBean {
    public String fast_barrage_id;
    public String app_id;
    public String createtime;
    public String content;
    public String edittime;
}
