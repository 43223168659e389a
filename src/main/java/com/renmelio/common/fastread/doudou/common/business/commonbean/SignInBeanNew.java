package com.renmelio.common.fastread.doudou.common.business.commonbean;

/**
 * 一周中某天的签到状态: week 为星期, signin 为 1 或 2 表示已签到
 */
public class SignInBeanNew {
    public int week;
    public int signin;
}
