/*
 * Pairs two SelectedFreeBookBean values, one under curr_free_books and one under next_free_books.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.bean;

public class MoreFreeBookBean {
    public SelectedFreeBookBean curr_free_books;
    public SelectedFreeBookBean next_free_books;
}
