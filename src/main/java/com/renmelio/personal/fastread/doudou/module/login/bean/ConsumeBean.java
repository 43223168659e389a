/*
 * Holds one consume record as plain strings. ConsumeAdapter shows book_title, title, createtime
 * and coin.
 */
package com.renmelio.personal.fastread.doudou.module.login.bean;

/**
 * One consume record of app/consume/lists.
 */
public class ConsumeBean {
    public String book_id;
    public String book_title;
    public String content_id;
    public String title;
    public String coin;
    public String createtime;
}
