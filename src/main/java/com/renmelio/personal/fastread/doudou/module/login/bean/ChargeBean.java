/*
 * Holds one charge record as plain strings. ChargeAdapter parses total_fee as hundredths of a yuan
 * and compares business_type with "2".
 */
package com.renmelio.personal.fastread.doudou.module.login.bean;

/**
 * One charge record of yd/pay/applists.
 */
public class ChargeBean {
    public String order_id;
    public String total_fee;
    public String coin;
    public String day;
    public String business_type;
    public String payment;
    public String createtime;
}
