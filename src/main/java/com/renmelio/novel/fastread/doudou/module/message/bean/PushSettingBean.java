/*
 * Plain holder for a title, id, description and integer status.
 */
package com.renmelio.novel.fastread.doudou.module.message.bean;

public class PushSettingBean {

    public String title;
    public String id;
    public String desc;
    public int status;
}
