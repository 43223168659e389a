// Stand-in for the QQ SDK's Tencent: QQ sign-in for an app id. It plays an installed QQ app that
// authorises the one local account: login answers its listener (on the main thread, after the call
// returns) with the account's open id, a new access token and its lifetime, as QQ's JSON does. The
// open id is the same for every sign-in of this app on this device. Nothing comes back through the
// activity result.
// A share (shareToQQ) is sent by that QQ app: the listener is answered done when the Bundle names a
// title and a target url, else with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {

    /** Lifetime of an access token, in seconds (90 days). */
    private static final String EXPIRES_IN = "7776000";

    private static Tencent sInstance;

    private final Context mContext;
    private final QQToken mToken;

    private Tencent(String appId, Context context) {
        mContext = context.getApplicationContext();
        mToken = new QQToken(appId);
    }

    /**
     * One instance per app id, so a session lasts from one sign-in screen to the next.
     */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (sInstance == null || !sInstance.mToken.getAppId().equals(appId)) {
            sInstance = new Tencent(appId, context);
        }
        return sInstance;
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String seed = mToken.getAppId() + "/" + mContext.getPackageName();
        String openId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").toUpperCase();
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", openId);
            answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            answer.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
        return 0;
    }

    /**
     * The stand-in answers login through its listener, so no result is waiting here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public String getAccessToken() {
        return mToken.getAccessToken();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        boolean complete = params != null && params.getString("title", "").length() > 0
                && params.getString("targetUrl", "").length() > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (complete) {
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(answer);
            } else {
                listener.onError(new UiError(-6, "title or targetUrl missing"));
            }
        });
    }
}
