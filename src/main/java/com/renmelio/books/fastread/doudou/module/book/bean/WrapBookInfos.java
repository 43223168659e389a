/*
 * A plain holder; isFromNet is true for a network result and false for a cached one.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.util.List;

/**
 * 书架列表：来自缓存或网络
 */
public class WrapBookInfos {
    public boolean isFromNet;
    public List<BookInfo> bookInfos;
}
