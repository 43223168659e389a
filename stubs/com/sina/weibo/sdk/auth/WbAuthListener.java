// Stand-in for the Weibo SDK's WbAuthListener: told the outcome of a sign-in (the token, the user's
// cancel, or the failure).
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
