/*
 * Paging search parameters: the keyword, get_category_info defaulting to "1", and site defaulting
 * to an empty string.
 */
package com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams;

import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;

public class SearchRequestParams extends PageRequestParams {
    public String keyword;
    public String get_category_info = "1";
    public String site = "";
}
