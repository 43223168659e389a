package com.renmelio.common.fastread.doudou.common.bean;

/**
 * 用户简要信息 (师傅信息 master_info、换绑手机返回的用户列表)
 */
public class UserInfo {
    public String nickname;
}
