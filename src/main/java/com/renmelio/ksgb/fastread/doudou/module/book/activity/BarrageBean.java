/*
 * Plain data holder for one barrage comment on a book chapter, holding ids, timestamps, the
 * poster's profile fields and a through flag, all kept as strings.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.activity;

import org.jetbrains.annotations.NotNull;

public class BarrageBean {
    public String app_id;
    public String user_id;
    public String book_id;
    public String createtime;
    public String barrage_id;
    public String content_id;
    public String edittime;
    public String content;
    public String nickname;
    public String sex;
    public String headimgurl;
    public String is_through;

    public BarrageBean() {
    }

    /**
     * Sets only content; every other field stays null.
     */
    public BarrageBean(@NotNull String content) {
        this.content = content;
    }
}
