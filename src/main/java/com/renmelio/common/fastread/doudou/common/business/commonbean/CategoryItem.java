/*
 * A book category's full name and its short name.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

/**
 * 书籍分类
 */
public class CategoryItem {
    public String name;
    public String short_name;
}
