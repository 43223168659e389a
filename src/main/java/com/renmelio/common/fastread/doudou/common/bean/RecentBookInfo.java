/*
 * Plain data holder for one recent-book entry. It is mostly String fields, so counts, ids and
 * times are kept as text. It also has two boolean flags, is_selected and is_fromnet, which default
 * to false.
 */
package com.renmelio.common.fastread.doudou.common.bean;

public class RecentBookInfo {

    /**
     * author_name : 作者名称
     * book_intro : 简介
     * c_order : 排序级别
     * is_fromnet : 云端
     */

    public String author_name;
    public String book_id;
    public String book_intro;
    public String book_source;
    public String book_title;
    public String c_order;
    public String chapter_count;
    public String content_id;
    public String cover_url;
    public String last_chapter_id;
    public String last_chapter_time;
    public String last_chapter_title;
    public String read_time;
    public String source;
    public String title;
    public String user_id;
    public String writing_process;
    public String is_online;
    public boolean is_selected;
    public boolean is_fromnet;

}
