package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 绑定(第三方登录、手机号)结果: code 1 成功, 0 失败; data 为新绑定的手机号
 */
public class BindEvent {
    public int code;
    public String loginType;
    public String data;
}
