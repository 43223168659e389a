// Stand-in for the Pangle (Toutiao) ad SDK's TTAdManager: makes the TTAdNative that loads ads.
// There is no ad server here; every load answers with a placeholder ad (see TTAdNative).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /**
     * The SDK asks here for the phone-state and location permissions it uses for targeting. The
     * placeholder ads need none, so nothing is asked.
     */
    public void requestPermissionIfNecessary(Context context) {
    }
}
