// Stand-in for the QQ SDK's UserInfo: reads the signed-in user's profile with the session's token.
// The local account's profile has a nickname made from its open id and no picture. The answer comes
// on the main thread after the call returns; with no valid session it is an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (mToken == null || !mToken.isSessionValid()) {
            main.post(() -> listener.onError(new UiError(-1, "no valid session")));
            return;
        }
        JSONObject profile = new JSONObject();
        try {
            profile.put("ret", 0);
            profile.put("nickname", "QQ" + mToken.getOpenId().substring(0, 6));
            profile.put("figureurl_qq_2", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> listener.onComplete(profile));
    }
}
