/*
 * Plain fields filled from the reply; download_count defaults to 0.
 */
package com.renmelio.download.fastread.doudou.module.download.bean;

/**
 * 提交下载（download_make）的结果
 */
public class MakeMoneyBean {
    public String book_id;
    public int download_count;
}
