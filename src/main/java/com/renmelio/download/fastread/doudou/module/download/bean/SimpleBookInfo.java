/*
 * Plain holder of one book's fields: download_size is text, while the counts and the state are
 * ints defaulting to 0.
 */
package com.renmelio.download.fastread.doudou.module.download.bean;

/**
 * 下载中心的书籍；download_count、download_state 由本地下载记录算出
 */
public class SimpleBookInfo {
    public String book_id;
    public String book_title;
    public String author_name;
    public String cover_url;
    public int chapter_count;
    public int download_state;
    public String download_size;
    public int download_count;
}
