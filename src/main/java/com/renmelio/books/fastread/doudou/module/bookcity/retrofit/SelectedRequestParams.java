package com.renmelio.books.fastread.doudou.module.bookcity.retrofit;

import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;

/**
 * A page of one book-city block, named by its type.
 */
public class SelectedRequestParams extends PageRequestParams {
    public String type_name;
}
