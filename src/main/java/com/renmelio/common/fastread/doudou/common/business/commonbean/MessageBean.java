/*
 * One message-centre entry: its id, creation time, read flag, style and notification payload.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

/**
 * 消息中心的消息; style_type 为 4 时弹出通知
 */
public class MessageBean {
    public String message_id;
    public String createtime;
    public int is_read;
    public String style_type;
    public NotifyBean notify;
}
