/*
 * Plain data holder that nests AccountInfo, UserInfo and PersonalAd alongside string profile
 * fields and two int minute counters.
 */
package com.renmelio.common.fastread.doudou.common.bean;

public class UserData {
    public AccountInfo account_info;

    public String headimgurl;
    public String nickname;
    public String phone;
    public String reg_time;
    public String sex;
    public String user_id;

    public UserInfo master_info;
    public String bind_phone_rmb;

    public PersonalAd ad;

    public int day_minute;
    public int total_minute;

    /**
     * 是否绑定微信, 默认是 0
     */
    public int weixin_extract_bind = 0;
    /**
     * Starts at 0, like weixin_extract_bind.
     */
    public int alipay_extract_bind = 0;


}
