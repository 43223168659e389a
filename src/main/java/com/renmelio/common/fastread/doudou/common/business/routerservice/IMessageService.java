/*
 * ARouter provider contract that adds and removes IDisposeMessage handlers through paired register
 * and unregister calls, plus a separate initConfig entry point for message setup.
 */
package com.renmelio.common.fastread.doudou.common.business.routerservice;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IDisposeMessage;

public interface IMessageService extends IProvider {


    void register(IDisposeMessage disposeMessage);

    void unregister(IDisposeMessage disposeMessage);

    void initConfig();

}
