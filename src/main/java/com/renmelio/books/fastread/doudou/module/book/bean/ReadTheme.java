package com.renmelio.books.fastread.doudou.module.book.bean;

/**
 * 阅读主题网格的一项: theme 为主题序号 (PageStyle 的 ordinal), selected 为是否选中
 */
public class ReadTheme {
    public int theme;
    public boolean selected;
}
