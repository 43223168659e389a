/*
 * Creating this event has a side effect: it updates the ad configuration, passing true.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;

public class LoginEvent {
    public LoginEvent(){
        //登陆事件 更新广告配置
        ADConfigs.updateAdConfig(true);
    }
}
