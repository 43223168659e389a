package com.renmelio.personal.fastread.doudou.module.login.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.app.constants.ARouterConfig;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ActivateService;
import com.renmelio.download.fastread.doudou.module.download.service.DownloadBookService;

/**
 * ARouter service registered under "/download/service". The main screen activates it at start, which
 * starts the background download service; the login screens and the SSO watchdog clear its queue
 * when the account changes, so the old account's queued chapter groups are not downloaded.
 */
@Route(path = ARouterConfig.DOWNLOAD_BOOK_SERVICE)
public class ActivateServiceImpl implements ActivateService {
    Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void activateService() {
        DownloadBookService.actionStart(mContext);
    }

    @Override
    public void clearQueue() {
        DownloadBookService.clearAll();
    }
}
