/*
 * Withdrawal-account binding data. The one-argument constructor sets only result and leaves every
 * other field null.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 提现账户绑定信息 (app/extract/bindinfo 列表项), 也作为绑定结果事件发送
 * type: "1" 微信, "2" 支付宝
 */
public class BindInfo {
    public boolean result;
    public String type;
    public String nickname;
    public String authorization_id;
    public String type_user_id;

    public BindInfo() {
    }

    public BindInfo(boolean result) {
        this.result = result;
    }
}
