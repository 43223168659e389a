// Stand-in for the Umeng analytics SDK's MobclickAgent (with its nested UMAnalyticsConfig): the app
// reports activity resumes and pauses and page starts and ends to it, and reads nothing back. Nothing
// is sent anywhere, so nothing is recorded.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void openActivityDurationTrack(boolean enable) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    /**
     * The app key and channel the app reports under.
     */
    public static class UMAnalyticsConfig {
        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
        }
    }
}
