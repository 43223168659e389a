package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * One change record of app/userrmb/lists: what it was for, the amount in fen (spent is negative)
 * and when.
 */
public class CashRecordInfo {
    public String title;
    public int rmb;
    public String createtime;
}
