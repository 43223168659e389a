package com.renmelio.books.fastread.doudou.module.book.bean;

/**
 * 书籍更新提醒的查询结果: 有返回(成功)即表示已订阅该书的更新
 */
public class ShakeBean {
}
