package com.renmelio.books.fastread.doudou.module.book.bean;

/**
 * The sub-category tabs of a first-level category (app/appbook/huoqujingxuanfenleitab); handed on whole to the caller.
 */
public class CategoryBean {
}
