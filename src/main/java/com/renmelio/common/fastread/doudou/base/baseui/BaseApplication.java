/*
 * Sets up the application process. MultiDex is installed in attachBaseContext, which runs before
 * onCreate. onCreate then hands the instance to MainApplication.initApp and calls
 * testForModuleDev, which by default stores user id "1" and login state 200 on every launch.
 */
package com.renmelio.common.fastread.doudou.base.baseui;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MainApplication.initApp(this);
        testForModuleDev();
    }


    /**
     * 调试某个module时使用
     */
    protected void testForModuleDev(){
        UserUtils.saveUserId("1");
        MMKVUserManager.getInstance().setLoginState(200);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}
