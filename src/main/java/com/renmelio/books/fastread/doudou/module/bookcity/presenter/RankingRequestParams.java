/*
 * Page request parameters with an added book_source field that defaults to "0".
 */
package com.renmelio.books.fastread.doudou.module.bookcity.presenter;

import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;

public class RankingRequestParams extends PageRequestParams {
    public String book_source = "0";
}
