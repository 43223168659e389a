/*
 * Application-wide activity lifecycle hook. It keeps ActivityMgr's list in step with activity
 * creation and destruction and forwards each event to an optional LifecycleHelper. It also reports
 * resume and pause to MobclickAgent and TeaAgent. On every resume it may also ask ConfigService to
 * register an id for the device. With the no-argument constructor there is no helper, and every
 * forward is skipped.
 */
package com.renmelio.common.fastread.doudou.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.common.business.ad.LifecycleHelper;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;
import com.ss.android.tea.common.applog.TeaAgent;
import com.umeng.analytics.MobclickAgent;

public class AppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Null when the no-argument constructor is used; each callback checks it before forwarding.
     */
    private LifecycleHelper lifecycleHelper;

    public AppActivityLifecycleCallbacks(LifecycleHelper lifecycleHelper) {
        this.lifecycleHelper = lifecycleHelper;
    }

    public AppActivityLifecycleCallbacks() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The activity is registered before the helper sees it, so the helper can already find it
        // in ActivityMgr.
        ActivityMgr.getInstance().addActivity(activity);
        if (lifecycleHelper != null) {
            lifecycleHelper.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (lifecycleHelper != null) {
            lifecycleHelper.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MobclickAgent.onResume(activity);
        // The page name is the activity's simple class name, matching onPageEnd in
        // onActivityPaused so start and end pair up.
        MobclickAgent.onPageStart(activity.getClass().getSimpleName());
        String curTabPageTag = ActivityMgr.getInstance().getActivityTag(activity);
        boolean isSplashActivity = TextUtils.equals(curTabPageTag, "splash_page");
        // Registration needs all three to hold: no user id yet, the current activity not tagged
        // splash_page, and ConfigService reachable through ARouter. Because of this, it is
        // attempted again on each resume until a user id exists.
        if (TextUtils.isEmpty(UserUtils.getUserId()) && !isSplashActivity && ARouter.getInstance().navigation(ConfigService.class) != null) {
            ARouter.getInstance().navigation(ConfigService.class).registerIdByDevice();
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.onActivityResumed(activity);
        }

        TeaAgent.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        MobclickAgent.onPause(activity);
        MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
        if (lifecycleHelper != null) {
            lifecycleHelper.onActivityPaused(activity);
        }

        TeaAgent.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (lifecycleHelper != null) {
            lifecycleHelper.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (lifecycleHelper != null) {
            lifecycleHelper.onActivitySaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (lifecycleHelper != null) {
            lifecycleHelper.onActivityDestroyed(activity);
        }
        // Removal comes after the helper's callback, so the helper still finds the activity in
        // ActivityMgr while handling its destruction.
        ActivityMgr.getInstance().removeActivity(activity);
    }

}
