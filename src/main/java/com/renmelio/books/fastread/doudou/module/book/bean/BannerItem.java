package com.renmelio.books.fastread.doudou.module.book.bean;

/**
 * One banner of the book city: its picture and the link a tap follows.
 */
public class BannerItem {
    public String title;
    public String img_url;
    public String jump_url;
}
