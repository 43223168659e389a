// Stand-in for the WeChat SDK's WXAPIFactory: makes the app's IWXAPI (see LocalWXAPI for how the
// stand-in answers).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * The third argument asks WeChat to check the app's signature; the stand-in has nothing to check.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context, appId);
    }
}
