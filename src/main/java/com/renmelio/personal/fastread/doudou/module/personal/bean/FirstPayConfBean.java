/*
 * Holds one first-recharge pay option; like PayConfig it carries pay_fee, pay_rate, give_fee,
 * multiple and img_url as Strings, but it adds a start and end time.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 引导首充时候pay_config list接口结构
 */
public class FirstPayConfBean {

    public String id;
    public String app_id;
    public String pay_fee;
    public String coin;
    public String pay_rate;
    public String give_fee;
    public String start_time;
    public String end_time;
    public String description;
    public String img_url;
    public String sort;
    public String createtime;
    public String edittime;
    public String multiple;
}
