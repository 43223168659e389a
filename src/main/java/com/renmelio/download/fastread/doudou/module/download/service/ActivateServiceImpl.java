package com.renmelio.download.fastread.doudou.module.download.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ActivateService;

/**
 * 激活服务: 启动下载服务, 切换账号时清空下载队列
 */
@Route(path = "/download/service")
public class ActivateServiceImpl implements ActivateService {

    private Context mContext;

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
