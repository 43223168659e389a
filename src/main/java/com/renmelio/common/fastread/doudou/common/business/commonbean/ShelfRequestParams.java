/*
 * Plain holder for the paging values num and page and two String flags.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

public class ShelfRequestParams {
    public int num;
    public int page;
    public String book_source;
    public String get_intro_info;
}
