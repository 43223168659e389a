/*
 * Holds a reply to one feedback entry, linked back by suggest_id; besides the reply text it
 * carries a time window, free_days, apply_status and jump_url, all as Strings.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

public class FeedbackReply {

    public String id;
    public String suggest_id;
    public String user_id;
    public String content;
    public String app_id;
    public String version_name;
    public String reply_content;
    public String start_time;
    public String end_time;
    public String book_id;
    public String free_days;
    public String apply_status;
    public String jump_url;
    public String createtime;
    public String edit_time;
}
