/*
 * Holds one user comment for the personal center; every value, including the like count and time,
 * is a String.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 个人中心评论
 */
public class CommentBean {

    public String id;
    public String user_id;
    public String book_id;
    public String comment_content;
    public String comment_like_num;
    public String comment_time;
    public String user_name;
    public String book_title;
}
