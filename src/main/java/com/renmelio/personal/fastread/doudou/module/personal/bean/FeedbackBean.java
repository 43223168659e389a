/*
 * Holds one past feedback entry; suggest_reply nests its FeedbackReply, and every other field is a
 * String.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 意见反馈历史
 */
public class FeedbackBean {

    public String id;
    public String user_id;
    public String content;
    public String contact;
    public String createtime;
    public String source;
    public String app_version;
    public String phone_type;
    public String is_through;
    public String public_name;
    public FeedbackReply suggest_reply;
}
