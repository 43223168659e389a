package com.renmelio.common.fastread.doudou.common.business.commonbean;

/**
 * 书籍的分类信息 (BookInfo.category_info)
 */
public class CategoryInfo {
}
