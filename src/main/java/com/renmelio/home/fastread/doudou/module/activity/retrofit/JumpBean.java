/*
 * Public fields that are filled by JSON field name from the reader config response.
 */
package com.renmelio.home.fastread.doudou.module.activity.retrofit;

public class JumpBean {

    public String img_url;
    public String title;
    public String url;
}
