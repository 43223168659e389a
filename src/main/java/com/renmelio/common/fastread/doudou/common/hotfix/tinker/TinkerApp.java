/*
 * Tinker application delegate that prepares the process around the real Application's startup.
 * onBaseContextAttached installs MultiDex and publishes the Application to
 * SampleApplicationContext and MainApplication.appContext. It then configures TinkerManager and
 * its log, and installs Tinker. onCreate then runs MainApplication.initApp, and the system's
 * memory callbacks are passed on to GlideImageLoader.
 */
package com.renmelio.common.fastread.doudou.common.hotfix.tinker;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

public class TinkerApp extends DefaultApplicationLike {

    public static MainApplication application;

    public TinkerApp(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                             long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        //you must install multiDex whatever tinker is installed!
        MultiDex.install(base);

        SampleApplicationContext.application = getApplication();
        SampleApplicationContext.context = getApplication();

        // Set here, before onCreate, so code that reads MainApplication.appContext, such as
        // PatchUtils.checkPatch when it compares version codes, has a context as soon as the base
        // context is attached.
        MainApplication.appContext = this.getApplication();

        // Registered with TinkerManager before the crash protection and install calls that follow.
        TinkerManager.setTinkerApplicationLike(this);

        TinkerManager.initFastCrashProtect();
        //should set before tinker is installed
        TinkerManager.setUpgradeRetryEnable(true);

        //optional set logIml, or you can use default debug log
        TinkerInstaller.setLogIml(new MyLogImp());

        //installTinker after load multiDex
        //or you can put com.tencent.tinker.** to main dex
        TinkerManager.installTinker(this);
        Tinker.with(getApplication());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Forwards to the real Application, since this delegate is not itself an Application.
        getApplication().registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // App-wide initialisation runs after super.onCreate and receives the real Application.
        MainApplication.initApp(getApplication());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees Glide's in-memory cache when the system reports low memory.
        GlideImageLoader.clearMemory(getApplication());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the trim level on to Glide so its caches can shrink to match.
        GlideImageLoader.trimMemory(getApplication(), level);
    }

}
