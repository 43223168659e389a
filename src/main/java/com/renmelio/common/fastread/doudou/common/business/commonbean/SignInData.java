package com.renmelio.common.fastread.doudou.common.business.commonbean;

import java.util.List;

/**
 * 本周签到数据; other.current_time 为服务器当前时间(秒)
 */
public class SignInData {
    public List<SignInBeanNew> lists;
    public Other other;

    public static class Other {
        public long current_time;
    }
}
