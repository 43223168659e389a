/*
 * Holds a user's profile, device ids, token, balances and pay state as Strings, plus two nested
 * objects: ad, a PersonalAd, and packageday, an AppointDay.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

import com.renmelio.common.fastread.doudou.common.bean.PersonalAd;

/**
 * city	string	所在城市
 * province	string	所在省份
 * client_id	string	设备客户端号
 * reg_ip	string	注册ip
 */
public class UserBean {

    public String last_req_time;
    public String user_id;
    public String user_name;
    public String nickname;
    public String sex;
    public String headimgurl;
    public String country;
    public String token;
    public String reg_ip;
    public String province;
    public String city;
    public String reg_time;
    public String is_pay;
    public String source;
    public String reg_time_u;
    public String is_new_user;
    public String unionid;
    public String is_delete;
    public String client_id;
    public String device_id;
    public String device_token;
    /**
     * Balances and totals are Strings, so callers must parse them before doing any arithmetic.
     */
    public String account_balance;
    public String total_rmb;
    public String total_consume_coin;
    public String flower_num;
    public String beans_balance;
    public PersonalAd ad;
    public AppointDay packageday;
    public String open_id;
}
