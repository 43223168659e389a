/*
 * Notification payload: theme, content, and the book, content or order id or URL that a link type
 * may point to.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

/**
 * 推送通知内容; notify_link_type 决定点击后打开的页面
 */
public class NotifyBean {
    public String notify_link_type;
    public String notify_id;
    public String notify_theme;
    public String notify_content;
    public String notify_book_id;
    public String notify_content_id;
    public String notify_order_id;
    public String notify_url;
}
