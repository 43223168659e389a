/*
 * Lightweight chapter reference linking to the neighbouring chapters by id and order, with price
 * as a String and flags for purchase confirmation and single-chapter buying.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

public class SimpleChapterBean {

    public String book_id;
    public String book_title;
    public String title;
    public int contentLen;
    public String content_id;
    public String price;
    public String order;
    public String last_content_id;
    public String next_content_id;
    public String last_order;
    public String next_order;
    public boolean confirm_buy;
    public boolean buySingle; // 标记是否单章购买
    public String chapter_count;
}
