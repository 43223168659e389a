/*
 * Holds a preset quick barrage text with its id, app id and creation time. toString prints all
 * four fields in quotes, so a null field appears as null.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.bean;

public class FastBarrageBean {

    public String fast_barrage_id;
    public String app_id;
    public String content;
    public String createtime;

    @Override
    public String toString() {
        return "FastBarrageBean{" +
                "fast_barrage_id='" + fast_barrage_id + '\'' +
                ", app_id='" + app_id + '\'' +
                ", content='" + content + '\'' +
                ", createtime='" + createtime + '\'' +
                '}';
    }
}
