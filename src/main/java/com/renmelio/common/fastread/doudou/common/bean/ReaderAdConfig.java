/*
 * Plain data holder with six public String fields and no behavior.
 */
package com.renmelio.common.fastread.doudou.common.bean;

public class ReaderAdConfig {

    public String id;
    public String ad_type;
    public String ad_minute;
    public String app_id;
    public String createtime;
    public String edittime;
}
