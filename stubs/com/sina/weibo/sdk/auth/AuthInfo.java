// Stand-in for the Weibo SDK's AuthInfo: the app key, redirect URL and scope the app signs in with.
// No Weibo server is reached, so only the app key is kept (it names the local account, see
// SsoHandler).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String mAppKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
