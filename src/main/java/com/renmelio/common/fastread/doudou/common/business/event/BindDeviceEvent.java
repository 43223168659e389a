package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 设备注册完成(成功、失败或无网络)
 */
public class BindDeviceEvent {
}
