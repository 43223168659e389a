/*
 * Data holder for one strategy question, answer and image URL.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.bean;

public class MakeMoneyStrategyBean {
    public String id;
    public String question; //问题
    public String reply;    //答案
    public String create_time;
    public String edit_time;
    public String sort;
    public String img_url;
    public String app_id;
    public String category_id;
    /**
     * Expand state read and flipped by MakeMoneyStrategyAdapter; every row starts collapsed.
     */
    public boolean clickTag = false;
}
