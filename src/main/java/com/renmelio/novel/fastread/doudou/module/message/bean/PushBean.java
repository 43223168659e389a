/*
 * Plain holder that push payload JSON is parsed into before a notification is posted.
 */
package com.renmelio.novel.fastread.doudou.module.message.bean;

public class PushBean {
    public String title;
    public String content;
    public int is_show;
    public String img_url;
    public int show_type;
    public String url;
}
