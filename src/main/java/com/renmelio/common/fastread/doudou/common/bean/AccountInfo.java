package com.renmelio.common.fastread.doudou.common.bean;

/**
 * 账户余额: account_balance 书币, beans_balance 金豆, rmb_balance 零钱(分)
 */
public class AccountInfo {
    public String account_balance;
    public String beans_balance;
    public String rmb_balance;
}
