// Stand-in for the Toutiao TeaAgent (AppLog) SDK's TeaAgent: the app sets it up, names its user and
// reports activity resumes and pauses, and reads nothing back. Nothing is sent anywhere, so nothing
// is recorded.
package com.ss.android.tea.common.applog;

import android.app.Activity;

public final class TeaAgent {

    private TeaAgent() {
    }

    public static void init(TeaConfig config) {
    }

    public static void setDebug(boolean debug) {
    }

    public static void setUserUniqueID(String userId) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
