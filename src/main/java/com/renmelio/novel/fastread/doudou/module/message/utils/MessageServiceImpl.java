/*
 * Exposes MessageCenter listener registration through the IMessageService interface. ARouter
 * registers it under "/message/center_service", so it can be obtained by that path. register and
 * unregister forward directly to the MessageCenter singleton, and init does nothing.
 */
package com.renmelio.novel.fastread.doudou.module.message.utils;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IDisposeMessage;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMessageService;
import com.renmelio.novel.fastread.doudou.module.message.manager.MessageCenter;

@Route(path = "/message/center_service")
public class MessageServiceImpl implements IMessageService {
    @Override
    public void register(IDisposeMessage iDisposeMessage) {
        MessageCenter.getInstance().register(iDisposeMessage);
    }

    @Override
    public void unregister(IDisposeMessage iDisposeMessage) {
        MessageCenter.getInstance().unregister(iDisposeMessage);
    }

    @Override
    public void init(Context context) {
    }
}
