/*
 * Shows an AdHotSplashDialog when the user returns after leaving with the home key for more than
 * 90 seconds. While ADConfigs.showAD("36") is non-null, a receiver for ACTION_CLOSE_SYSTEM_DIALOGS
 * is registered per non-splash activity on create and removed on destroy; it records the leave
 * time. onActivityResumed checks that state, schedules the dialog and clears the state. Stop and
 * destroy dismiss an open dialog. The leave time and both flags are static, so every instance
 * shares them.
 */
package com.renmelio.common.fastread.doudou.common.business.ad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.renmelio.common.fastread.doudou.common.business.ad.dialog.AdHotSplashDialog;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class LifecycleHelper {
    /**
     * Leave time in ms from a home press. 0 means none is recorded, and it is reset on every
     * resume.
     */
    private static long mLastADTime = 0;
    private static boolean isClickHome = false;
    private static boolean isRecentApps = false;
    // 两次广告之间的间隔时长
    private long mADInterval = 90 * 1000;
    private AdHotSplashDialog mDialog;


    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the home-key reason sets isClickHome; the recent-apps reason sets isRecentApps.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    isClickHome = true;
                    //判断是否是最近任务键（长按HOME键，多任务）
                    if (!isRecentApps) {
                        // Records the time of leaving via home. If recent-apps was reported first,
                        // isRecentApps is already true, so no time is recorded and no ad shows on
                        // return.
                        mLastADTime = System.currentTimeMillis();
                    }
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    isRecentApps = true;
                }
            }
        }
    };

    public void onActivityCreated(Activity activity) {

        if (!TextUtils.equals("splash_page", ActivityMgr.getInstance().getActivityTag(activity))
                && existTimeSplashAd()) {
            //注册广播
            try {
                activity.registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void onActivityResumed(final Activity activity) {

        // All of these must hold: a home press, a recorded leave time, more than mADInterval
        // elapsed since then, and the ad config present.
        boolean hasReg = isClickHome && canShowAD() && mLastADTime > 0 && existTimeSplashAd();
        Log.e("evan", "mLastADTime：" + mLastADTime + "   isClickHome：" + isClickHome + "   canShowAD：" + canShowAD());
        //延迟弹出
        if (hasReg) {
            // Posts the dialog 200 ms later on the main thread, then re-checks the activity, since
            // it may have started finishing in that delay.
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (activity != null && !activity.isFinishing()) {
                    mDialog = new AdHotSplashDialog(activity);
                    mDialog.show();
                }
            }, 200, TimeUnit.MILLISECONDS);
        }
        // Reset on every resume, whether or not the dialog showed, so a later resume shows nothing
        // without a new home press.
        isClickHome = false;
        mLastADTime = 0L;
        isRecentApps = false;
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;

        }

    }


    public void onActivityStarted(Activity activity) {

    }

    public void onActivityDestroyed(Activity activity) {
        // Must match the registration test. If the config lookup answers differently now,
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, and the catch absorbs it.
        if (activity != null && !TextUtils.equals("splash_page", ActivityMgr.getInstance().getActivityTag(activity))
                && existTimeSplashAd()) {

            try {
                activity.unregisterReceiver(mHomeKeyEventReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Measures time since the home press. Leaving at 1,000,000 ms and resuming at 1,100,000 gives
     * 100,000 > 90,000, so true; resuming at 1,050,000 gives false.
     */
    private boolean canShowAD() {
        long currentTime = System.currentTimeMillis();
        return currentTime - mLastADTime > mADInterval;
    }

    private boolean existTimeSplashAd() {
        return ADConfigs.showAD(String.valueOf(36)) != null;
    }
}
