/*
 * Activity that runs Weibo OAuth through SsoHandler and then binds the Weibo uid and token as type
 * "WEIBO" through BindHelper.bind. login() starts it only when no user is logged in and the last
 * accepted call was at least 500 ms earlier. onCreate installs the SDK with the app id, redirect
 * URL and scope from resources, registers for EventBus and starts authorisation. A valid token is
 * saved, the Weibo profile is requested, and the bind is started from the response. Cancel, auth
 * failure, a network error, a body-read failure or any BindEvent close the activity.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.personal.fastread.doudou.R;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaLogin extends Activity {

    /**
     * Static last-accepted time shared by every launch. A second call within 500 ms is ignored.
     */
    private static long sClickTime;

    public static void login(Context context) {

        if (UserUtils.isLogin()) return;

        if (System.currentTimeMillis() - sClickTime < 500) return;
        sClickTime = System.currentTimeMillis();

        Intent intent = new Intent(context, SinaLogin.class);
        context.startActivity(intent);
    }

    private SsoHandler mSsoHandler;

    LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The SDK has to be installed before startLogin creates the SsoHandler.
        WbSdk.install(this, new AuthInfo(this, getString(R.string.sina_app_id), getString(R.string.sina_redirect_url), getString(R.string.sina_scope)));
        mLoadingDialog = new LoadingDialog(this, "正在加载中");
        // Registering before authorisation starts means a BindEvent from the later bind can close
        // this activity.
        EventBus.getDefault().register(this);
        startLogin();
    }

    /**
     * Sends the token and uid as query parameters. The profile response only triggers the bind;
     * its fields are not forwarded.
     */
    private void getSinaUserInfo(Oauth2AccessToken token) {
        BaseRequestParams baseRequestParams = new BaseRequestParams();
        Map<String, String> map = new HashMap<>();
        map.put("access_token", token.getToken());
        map.put("uid", token.getUid());

        // SinaRetorfit is passed together with ThirdService, and its base URL is the Weibo API
        // host.
        RetrofitHelper.getInstance()
                .createService(SinaRetorfit.class,ThirdService.class)
                .getWbUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponseBody baseBean) {
                        try {
                            // string() consumes the body, so it can be read only once.
                            String str = baseBean.string();
                            if (str != null) {
                                String profile_image_url = "";
                                String name = "";
                                // The parsed name and image URL are not used afterwards. A JSON
                                // parse failure is logged and the bind still goes ahead.
                                try {
                                    JSONObject mJsonObject = new JSONObject(str);
                                    name = mJsonObject.optString("name");
                                    profile_image_url = mJsonObject.optString("profile_image_url");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                BindRequestParams bindRequestParams = new BindRequestParams();
                                bindRequestParams.openid = token.getUid();
                                bindRequestParams.access_token = token.getToken();
                                bindRequestParams.type = "WEIBO";
                                BindHelper.bind(bindRequestParams);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            finish();
                        }
                    }

                    // No BindEvent follows an error, so the activity closes here.
                    @Override
                    public void onError(Throwable e) {
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void startLogin() {
        mLoadingDialog.show();
        // The handler is kept in a field so that onActivityResult can pass the SDK's result back
        // to it.
        mSsoHandler = new SsoHandler(this);
        mSsoHandler.authorize(new SelfWbAuthListener());
    }

    class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // Runs the token handling and the request subscription on the UI thread.
            SinaLogin.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An invalid session does nothing, which leaves the activity and its loading
                    // dialog open.
                    if (token.isSessionValid()) {
                        AccessTokenKeeper.writeAccessToken(SinaLogin.this, token);
                        getSinaUserInfo(token);
                    }
                }
            });

        }

        @Override
        public void cancel() {
            finish();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            ToastUtil.showMessage(MainApplication.getAppContext(), errorMessage.getErrorMessage());
            finish();
        }
    }

    @Override
    public void finish() {
        // Dismissed before finishing, because LoadingDialog.dismiss skips a finishing activity.
        mLoadingDialog.dismiss();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers destruction that does not go through finish().
        mLoadingDialog.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any BindEvent closes the activity, whatever its code. Priority 100 places this ahead of
     * lower-priority MAIN subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(BindEvent bindEvent) {
        mLoadingDialog.dismiss();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
