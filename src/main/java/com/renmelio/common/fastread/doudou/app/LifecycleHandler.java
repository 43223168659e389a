/*
 * Application-wide activity lifecycle listener. Each callback forwards the activity to an optional
 * LifecycleHelper. Created and destroyed activities are added to and removed from the ActivityMgr
 * singleton, and resume and pause are reported to TeaAgent. On every resume it also asks the
 * ConfigService route to register an id by device whenever no user id is stored and the resumed
 * activity is not tagged as the splash page. Xutils.init registers one instance built with a
 * LifecycleHelper.
 */
package com.renmelio.common.fastread.doudou.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.app.constants.ARouterConfig;
import com.renmelio.common.fastread.doudou.common.business.ad.LifecycleHelper;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;
import com.ss.android.tea.common.applog.TeaAgent;

public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private LifecycleHelper mLifecycleHelper;

    /**
     * Leaves mLifecycleHelper null, so only the ActivityMgr bookkeeping, the device-registration
     * check and the TeaAgent calls run.
     */
    public LifecycleHandler() {

    }

    public LifecycleHandler(LifecycleHelper lifecycleHelper) {
        mLifecycleHelper = lifecycleHelper;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The activity is registered before the helper runs, so the helper and anything it calls
        // can already find it in ActivityMgr.
        ActivityMgr.getInstance().addActivity(activity);
        if (mLifecycleHelper != null) {
            mLifecycleHelper.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mLifecycleHelper != null) {
            mLifecycleHelper.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        boolean isSplashActivity = TextUtils.equals(ActivityMgr.getInstance().getActivityTag(activity), ARouterConfig.PageTagParams.SPLASH_PAGE);
        // This repeats on every resume until UserUtils reports a non-empty id, and the splash page
        // is skipped. The route lookup is null-checked first, so without a ConfigService
        // implementation the call is simply not made.
        if (TextUtils.isEmpty(UserUtils.getUserId()) && !isSplashActivity && ARouter.getInstance().navigation(ConfigService.class) != null) {
            ARouter.getInstance().navigation(ConfigService.class).registerIdByDevice();
        }
        if (mLifecycleHelper != null) {
            mLifecycleHelper.onActivityResumed(activity);
        }
        TeaAgent.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mLifecycleHelper != null) {
            mLifecycleHelper.onActivityPaused(activity);
        }
        TeaAgent.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mLifecycleHelper != null) {
            mLifecycleHelper.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (mLifecycleHelper != null) {
            mLifecycleHelper.onActivitySaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mLifecycleHelper != null) {
            mLifecycleHelper.onActivityDestroyed(activity);
        }
        // The activity is removed only after the helper has handled the destroy, so it is still
        // tracked while the helper runs.
        ActivityMgr.getInstance().removeActivity(activity);
    }
}
