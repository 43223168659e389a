// Stand-in for the Weibo SDK's AccessTokenKeeper: keeps the signed-in user's token in the app's
// preferences.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public final class AccessTokenKeeper {

    private static final String PREFS = "weibo_access_token";

    private AccessTokenKeeper() {
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_in", token.getExpiresTime())
                .apply();
    }
}
