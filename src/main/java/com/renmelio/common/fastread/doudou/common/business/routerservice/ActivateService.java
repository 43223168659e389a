/*
 * A router-provided service contract with two operations, neither returning a value.
 */
package com.renmelio.common.fastread.doudou.common.business.routerservice;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 激活服务的接口 (/download/service): 启动下载服务, 切换账号时清空下载队列
 */
public interface ActivateService extends IProvider {

    void activateService();

    void clearQueue();
}
