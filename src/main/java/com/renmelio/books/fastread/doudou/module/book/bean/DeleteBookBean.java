/*
 * A plain data holder with one public list field and no behavior.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

import java.util.List;

/**
 * 从书架删除的书籍id
 */
public class DeleteBookBean {
    public List<String> book_ids;
}
