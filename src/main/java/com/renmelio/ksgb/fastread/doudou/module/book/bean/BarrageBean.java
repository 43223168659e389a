/*
 * Holds one barrage record tied to a book and a piece of content, along with the author's profile
 * fields. TYPE_SYSTEM and TYPE_SELF name two values for barrage_type.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.bean;

public class BarrageBean {
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_SELF = 2;

    public String app_id;
    public String barrage_id;
    public String book_id;
    public int barrage_type;
    public String content_id;
    public String content;
    public String createtime;
    public String edittime;
    public String is_through;
    public String jump_url;
    public String user_id;
    public String nickname;
    public String headimgurl;
    public String sex;

    public BarrageBean() {}

    /**
     * Sets only content, so every other field stays null or zero.
     */
    public BarrageBean(String content) {
        this.content = content;
    }
}
