/*
 * String fields only; the record list reads total_fee as fen and day "-1" as a permanent
 * membership.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * One membership record of app/userfreead/li.
 */
public class MonthlyMembershipRecordInfo {
    public String order_id;
    public String total_fee;
    public String day;
    public String payment;
    public String createtime;
}
