// Stand-in for the Weibo SDK's Oauth2AccessToken: a signed-in user's access token, uid and the time
// (ms) it expires.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String mToken;
    private final String mUid;
    private final long mExpiresTime;

    public Oauth2AccessToken(String token, String uid, long expiresTime) {
        mToken = token;
        mUid = uid;
        mExpiresTime = expiresTime;
    }

    public String getToken() {
        return mToken;
    }

    public String getUid() {
        return mUid;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public boolean isSessionValid() {
        return mToken != null && mToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
    }
}
