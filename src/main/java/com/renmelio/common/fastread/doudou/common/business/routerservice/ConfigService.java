/*
 * ARouter provider contract for registering the device, running config setup, the
 * getCustomerServiceQQ lookup emitted as an Observable, and red-point checks.
 */
package com.renmelio.common.fastread.doudou.common.business.routerservice;

import com.alibaba.android.arouter.facade.template.IProvider;

import io.reactivex.Observable;

public interface ConfigService extends IProvider {
    /**
     * 设备注册
     */
    void registerIdByDevice();

    void initConfig();

    Observable<?> getCustomerServiceQQ();

    void checkRedPoint();

}
