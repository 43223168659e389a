package com.renmelio.personal.fastread.doudou.module.login.bean;

/**
 * Account returned by the third-party bind (yd/user/appthirdpartybind).
 */
public class BindUserBean {
    public String user_id;
}
