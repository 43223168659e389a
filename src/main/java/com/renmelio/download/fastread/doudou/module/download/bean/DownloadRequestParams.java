/*
 * Plain mutable holder: strings start null and is_cache starts at 0.
 */
package com.renmelio.download.fastread.doudou.module.download.bean;

/**
 * 下载单章内容的请求参数（@Obj 展开为查询参数）
 */
public class DownloadRequestParams {
    public String content_id;
    public String book_id;
    public int is_cache;
}
