// Stand-in for the Pangle (Toutiao) ad SDK's TTAdSdk: the entry point that is set up once with the
// app's ad config and hands out the one ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager sAdManager = new TTAdManager();

    private TTAdSdk() {
    }

    /**
     * The placeholder ads need no app id, so the config is only taken.
     */
    public static TTAdManager init(Context context, TTAdConfig config) {
        return sAdManager;
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
