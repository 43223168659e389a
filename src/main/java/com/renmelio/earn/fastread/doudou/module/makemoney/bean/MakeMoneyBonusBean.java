/*
 * Plain data holder for a bonus record: mostly string fields, plus a nested AccountInfo carrying
 * balances and an unlock value. It has public fields and no logic, so callers read and write the
 * values directly.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.bean;

public class MakeMoneyBonusBean {

    public String bonus_id;
    public String residue_amount;
    public String total_amount;
    public String total_beans;
    public String number;
    public String number_name;
    public String start_time;
    public String end_time;
    public AccountInfo account_info;
    public String wait_seconds;
    public String app_id;

    /**
     * 用户信息
     */
    public static class AccountInfo {
        public int account_balance;
        public String rmb_balance;
        public String beans_balance;
        public int unlock;
    }
}
