package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 红点状态有变化, 收到后各页面重新读取红点标记
 * obj: 帮助反馈是否已读; obj1/obj2: 签到数据与今日是否已签到
 */
public class RedPointEvent {
    public Object obj;
    public Object obj1;
    public Object obj2;
}
