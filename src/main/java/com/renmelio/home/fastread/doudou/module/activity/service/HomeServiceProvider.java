/*
 * Registers an IHomeService implementation with ARouter at /home/service so other modules can
 * start a version check. init does nothing.
 */
package com.renmelio.home.fastread.doudou.module.activity.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IHomeService;
import com.renmelio.home.fastread.doudou.module.activity.update.VersionChecker;

@Route(path = "/home/service")
public class HomeServiceProvider implements IHomeService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void checkVersionManual(Context context) {
        // isSilent false and fromUser true: the check runs on any network and shows the up-to-date
        // toast.
        VersionChecker.getInstance().requestVersionUpdate(context,false, true);
    }
}
