package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * One withdrawal record of app/extract/applists: the amount in fen, the account type ("1" WeChat,
 * "2" Alipay), its status ("0" under review, "1" paid) and when it was applied for.
 */
public class EncashRecordInfo {
    public int rmb;
    public String type;
    public String status;
    public String createtime;
}
