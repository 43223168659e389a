package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 广告配置已更新, 需要重新加载广告
 */
public class AdRefreshEvent {
}
