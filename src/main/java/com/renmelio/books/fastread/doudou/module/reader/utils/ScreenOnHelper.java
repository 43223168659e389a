/*
 * Sets FLAG_KEEP_SCREEN_ON on the activity window and posts a main-thread timeout that clears the
 * flag after the configured minutes; each screenOn call cancels the pending timeout first, so
 * repeated calls restart the countdown.
 */
package com.renmelio.books.fastread.doudou.module.reader.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * 阅读时保持屏幕常亮: screenOn 后亮屏若干分钟 (SettingManager 的常亮设置), 到时交还系统
 */
public class ScreenOnHelper {
    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mScreenOff = this::clear;
    private int mMins;

    public ScreenOnHelper(Activity activity) {
        mActivity = activity;
        mMins = SettingManager.getInstance().getScreenOnParam();
    }

    public void screenOn() {
        mHandler.removeCallbacks(mScreenOff);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Minutes become milliseconds as a long, so 5 gives 300000 ms; 0 posts with no delay, and
        // the flag is cleared on the next main-loop pass.
        mHandler.postDelayed(mScreenOff, mMins * 60 * 1000L);
    }

    public void setScreenOnMins(int mins) {
        mMins = mins;
        screenOn();
    }

    public void clear() {
        mHandler.removeCallbacks(mScreenOff);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
