/*
 * Activity that runs QQ login through the Tencent SDK and passes the resulting openid and access
 * token to BindHelper.bind. login() starts it only when QQ is installed, no user is logged in and
 * the last accepted call was at least 500 ms earlier. onCreate either launches SDK login or, when
 * the session is already valid, goes straight to fetching the user info. Login results reach
 * QQLoginListener through onActivityResult, which stores the token and then fetches the user info.
 * The user-info callback starts the bind and finishes, and any BindEvent also closes the activity.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.personal.fastread.doudou.R;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin extends Activity {

    /**
     * This is assigned only when SDK login is started. On the valid-session path it stays null,
     * and onActivityResult forwards null.
     */
    QQLoginListener mQQLoginListener;
    Tencent mTencent;

    /**
     * Static, so it is shared by every launch. It holds the time of the last accepted login()
     * call.
     */
    private static long sClickTime;

    public static void login(Context context) {
        if (!isQQClientAvailable(context)) {
            ToastUtil.showMessage(context, "请安装腾讯QQ客户端");
            return;
        }

        if (UserUtils.isLogin()) return;

        // For example, a tap 300 ms after an accepted one is dropped, while a tap at 600 ms goes
        // through and resets the timer.
        if (System.currentTimeMillis() - sClickTime < 500) return;
        sClickTime = System.currentTimeMillis();

        Intent intent = new Intent(context, QQLogin.class);
        context.startActivity(intent);
    }

    LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingDialog = new LoadingDialog(this, "正在加载中");
        // 初始化
        mTencent = Tencent.createInstance(getString(R.string.qq_app_id), this);
        // 登录
        if (!mTencent.isSessionValid()) {
            mLoadingDialog.show();
            // The listener is stored during the call so that onActivityResult can hand the SDK's
            // result back to it.
            mTencent.login(this, "get_simple_userinfo", mQQLoginListener = new QQLoginListener());
        } else {
            getQQUserInfo();
        }
        EventBus.getDefault().register(this);

    }

    /**
     * EventBus gives priority 100 subscribers the event before lower-priority ones in the same
     * thread mode. The activity closes on both code 1 and code 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(BindEvent bindEvent) {
        mLoadingDialog.dismiss();
        finish();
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
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
    }

    /**
     * Does nothing when there is no valid session; nothing on that path calls finish.
     */
    private void getQQUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            UserInfo userInfo = new UserInfo(this, mTencent.getQQToken());
            userInfo.getUserInfo(new QQUserInfoListener());
        }
    }

    class QQUserInfoListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            JSONObject userInfoJson = (JSONObject) o;
            // A non-null empty object returns early, which leaves the activity and its loading
            // dialog open.
            if (userInfoJson != null && userInfoJson.length() == 0) return;
            // figureurl_qq_2 is preferred and figureurl_2 is the fallback. The image URL and
            // nickname are only logged, and the bind request carries just the openid, the token
            // and the type.
            String imageUrl = userInfoJson.optString("figureurl_qq_2");
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = userInfoJson.optString("figureurl_2");
            }
            String nickname = userInfoJson.optString("nickname");
            Log.i("wcy", "imageUrl:" + imageUrl + ",nickname:" + nickname);
            BindRequestParams bindRequestParams = new BindRequestParams();
            bindRequestParams.openid = mTencent.getOpenId();
            bindRequestParams.access_token = mTencent.getAccessToken();
            bindRequestParams.type = "QQ";
            BindHelper.bind(bindRequestParams);
            // Finishes as soon as the request has been started; the request itself goes on without
            // this activity.
            finish();
        }

        @Override
        public void onError(UiError uiError) {
            finish();
            ToastUtil.showMessage(QQLogin.this, "uiError" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            finish();
        }
    }

    class QQLoginListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            JSONObject json = (JSONObject) o;

            // An empty JSON object only logs and returns, so the activity stays open.
            if (json != null && json.length() == 0) {
                Log.i("wcy", "QQ login failed");
                return;
            }
            initOpenidAndToken(json);
            getQQUserInfo();
        }

        @Override
        public void onError(UiError uiError) {
            Log.i("wcy", "QQ login failed,code:" + uiError.errorMessage);
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }

        /**
         * getString throws when any of the three keys is missing. Because all reads happen before
         * the setters, a missing key leaves both setters uncalled.
         */
        private void initOpenidAndToken(JSONObject jsonObject) {

            try {
                String openId = jsonObject.getString("openid");
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Scans every installed package for the QQ package name, and returns false if the list is null
     * or has no match.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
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
