// Stand-in for the Weibo SDK's SsoHandler: signs in through the Weibo app. It plays an installed
// Weibo app that authorises the one local account: authorize answers its listener (on the main
// thread, after the call returns) with a new access token for the account's uid, which is the same
// for every sign-in of this app key on this device. Without WbSdk.install it fails. Nothing comes
// back through the activity result.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SsoHandler {

    /** Lifetime of an access token (30 days), in ms. */
    private static final long TOKEN_LIFETIME = 30L * 24 * 60 * 60 * 1000;

    private final Activity mActivity;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    public void authorize(WbAuthListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        AuthInfo authInfo = WbSdk.getAuthInfo();
        if (authInfo == null) {
            main.post(() -> listener.onFailure(new WbConnectErrorMessage("WbSdk is not installed")));
            return;
        }
        String seed = authInfo.getAppKey() + "/" + mActivity.getPackageName();
        long hash = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        // Weibo uids are decimal numbers; this one keeps 10 digits of the hash.
        String uid = String.valueOf(1000000000L + Math.floorMod(hash, 9000000000L));
        String token = UUID.randomUUID().toString().replace("-", "");
        Oauth2AccessToken accessToken = new Oauth2AccessToken(token, uid, System.currentTimeMillis() + TOKEN_LIFETIME);
        main.post(() -> listener.onSuccess(accessToken));
    }

    /**
     * The stand-in answers authorize through its listener, so no result is waiting here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
