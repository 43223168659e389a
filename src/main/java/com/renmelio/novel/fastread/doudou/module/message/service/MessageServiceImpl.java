/*
 * Message service found through ARouter. initConfig starts the push SDK, and register and
 * unregister pass message handlers on to the MessageCenter singleton. The class keeps no state of
 * its own, so all handler bookkeeping lives in MessageCenter.
 */
package com.renmelio.novel.fastread.doudou.module.message.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.igexin.sdk.PushManager;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IDisposeMessage;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMessageService;
import com.renmelio.novel.fastread.doudou.module.message.push.GeTuiIntentService;
import com.renmelio.novel.fastread.doudou.module.message.manager.MessageCenter;
import com.renmelio.novel.fastread.doudou.module.message.push.GeTuiPushService;

/**
 * ARouter looks this implementation up by this path string, so callers that fetch IMessageService
 * by path depend on it staying the same.
 */
@Route(path = "/message/center_service")
public class MessageServiceImpl implements IMessageService {

    /**
     * Registers the intent service that receives push payloads, then starts the SDK with its push
     * service. Both calls use the application context.
     */
    @Override
    public void initConfig() {
        //初始化个推
        PushManager.getInstance().registerPushIntentService(MainApplication.getAppContext(), GeTuiIntentService.class);
        PushManager.getInstance().initialize(MainApplication.getAppContext(), GeTuiPushService.class);
    }

    /**
     * init does nothing. Push setup happens only in initConfig.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void register(IDisposeMessage iDisposeMessage) {
        MessageCenter.getInstance().register(iDisposeMessage);
    }

    @Override
    public void unregister(IDisposeMessage iDisposeMessage) {
        MessageCenter.getInstance().unregister(iDisposeMessage);
    }
}
