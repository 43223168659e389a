/*
 * Plain holder with public title and id fields and no behaviour.
 */
package com.renmelio.novel.fastread.doudou.module.message.bean;

public class PushResultBean {
    public String title;
    public String id;
}
