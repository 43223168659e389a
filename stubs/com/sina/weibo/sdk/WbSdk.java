// Stand-in for the Weibo SDK's WbSdk: installs the app's AuthInfo, which sign-in needs.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {

    private static AuthInfo sAuthInfo;

    private WbSdk() {
    }

    public static void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
    }

    /**
     * The installed AuthInfo, or null before install.
     */
    public static AuthInfo getAuthInfo() {
        return sAuthInfo;
    }
}
