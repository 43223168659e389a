package com.renmelio.books.fastread.doudou.module.bookcity.bean;

/**
 * One category block of the book city (app/appbook/huoqujingxuanfenlei); handed on whole to the view.
 */
public class SelectedCategoryBean {
}
