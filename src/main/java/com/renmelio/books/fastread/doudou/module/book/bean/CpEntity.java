package com.renmelio.books.fastread.doudou.module.book.bean;

/**
 * 版权方信息 (章节的 cp_info), 显示在第一章的首页
 */
public class CpEntity {
    public String cp_name;
}
