package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * Make-money switch from app/task/isopen: is_open 1 enables the module; ad_minute and ad_type make
 * up the stored server read time "ad_minute#ad_type".
 */
public class MakeMoneyConfig {
    public int is_open;
    public String ad_minute;
    public String ad_type;
}
