/*
 * Plain holder for single-chapter requests. is_cache starts at UN_CACHED (0) and CACHED is 1,
 * while auto_buy and confirm_buy start at 0.
 */
package com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams;

/**
 * 描    述：阅读相关请求参数
 */

public class ChapterRequestParams {
    public static final int UN_CACHED = 0;
    public static final int CACHED = 1;

    public String book_id;

    public String content_id;

    public String book_source;

    public int auto_buy;

    public int confirm_buy;

    public int is_cache = UN_CACHED;
}
