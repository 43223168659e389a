/*
 * Paging parameters for a book's chapter list. They add the book id, a sort order (default "order
 * asc", otherwise "order desc") and a book source that defaults to "0".
 */
package com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams;

import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;

public class BookPageParams extends PageRequestParams {
    public String book_id;
    public String order_by = ORDER_ASC;

    public String book_source = "0";

    public static final String ORDER_ASC = "order asc";
    public static final String ORDER_DESC = "order desc";

}
