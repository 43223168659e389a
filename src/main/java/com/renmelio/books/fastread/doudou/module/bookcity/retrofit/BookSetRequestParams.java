/*
 * Carries the id of the book list that getBookMenuList requests.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.retrofit;

public class BookSetRequestParams {
    public String id;
}
