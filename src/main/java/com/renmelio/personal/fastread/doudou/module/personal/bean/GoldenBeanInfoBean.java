/*
 * Holds one bean entry for a user, with its amount, add time and type labels as Strings.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

public class GoldenBeanInfoBean {

    public String id;
    public String user_id;
    public String beans;
    public String add_time;
    public String type;
    public String beans_type;
    public String type_title;
}
