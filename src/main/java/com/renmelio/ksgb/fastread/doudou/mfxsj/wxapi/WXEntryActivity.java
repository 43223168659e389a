/*
 * Receives WeChat share and login callbacks and turns a granted login into an account bind. Share
 * results close the activity. A successful auth code is exchanged for an access token through
 * ThirdService on the WxRetrofit client, and the token and openid then fetch the user profile. The
 * nickname and avatar URL are saved to the config preferences, and BindHelper.bindWxWitdraw
 * receives the openid and nickname. The activity listens on EventBus for its whole life and
 * finishes on any BindInfo or BindEvent, or on cancel or failure.
 */
package com.renmelio.ksgb.fastread.doudou.mfxsj.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.BindHelper;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.ThirdService;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.WxAccessTokenParams;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.WxRetrofit;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信授权
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static int authType = 1;
    /**
     * Created in onCreate from the app id resource and reused by onNewIntent.
     */
    IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(),getAppId(this),false);
        // handleIntent parses the WeChat result carried by the launching intent and calls onReq or
        // onResp on this activity. The EventBus registration that follows is undone in onDestroy.
        wxApi.handleIntent(getIntent(),this);
        //注册event bus
        EventBus.getDefault().register(this);
    }

    /**
     * Static, so the request code can read the id and secret from the string resources of any
     * Context.
     */
    public static final String getAppId(Context context) {
        return context.getString(R.string.wx_app_id);
    }

    public static final String getAppSecret(Context context) {
        return context.getString(R.string.wx_app_secret);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent before its result is dispatched
        // through the same handler.
        setIntent(intent);
        wxApi.handleIntent(intent,this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Response types other than the two constants below match no case, so the activity stays
        // open.
        switch (resp.getType()){
            case RETURN_MSG_TYPE_SHARE:  //分享
            {
                if (resp.errCode != 0){
                    int errCode = resp.errCode;
                }
                finish();
                break;
            }

            case COMMAND_SENDAUTH:   //授权
            {
                // Only a successful SendAuth.Resp continues. A success of any other class does
                // nothing and leaves the activity open.
                if (resp.errCode == 0){
                    if (resp instanceof SendAuth.Resp) {
                        String code = ((SendAuth.Resp) resp).code;
                        requestAccessToken(code);
                    }
                }else {
                    if (-2 == resp.errCode) {  //用户取消
                        // Code 0 marks a cancel for listeners. This activity's own BindEvent
                        // handler also receives the event.
                        BindEvent mEvent = new BindEvent();
                        mEvent.code = 0;
                        EventBus.getDefault().post(mEvent);
                        finish();
                    }else {
                        ToastUtil.showMessage(this,"微信授权失败");
                        finish();
                    }
                }
            }
        }

    }

    private static final int RETURN_MSG_TYPE_SHARE = 2;
    private static final int COMMAND_SENDAUTH = 1;

    /**
     * Exchanges the one-time authorization code for an access token. The app id and secret come
     * from string resources, and grant_type is the fixed OAuth value authorization_code.
     */
    private void requestAccessToken(String code){
        RetrofitHelper mRet = RetrofitHelper.getInstance();
        WxAccessTokenParams mParams = new WxAccessTokenParams();
        mParams.appid = WXEntryActivity.getAppId(this);
        mParams.secret = WXEntryActivity.getAppSecret(this);
        mParams.code = code;
        mParams.grant_type = "authorization_code";
        Map<String,String> mMap = JsonUtils.jsonStrToMap(mParams.toJsonStr());
        // The request runs on the IO scheduler and results arrive on the main thread, where toasts
        // and finish are allowed.
        mRet.createService(WxRetrofit.class,ThirdService.class)
                .getAccessToken(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The Observer is raw, so each item arrives as Object. The cast requires
                        // ThirdService to emit a ResponseBody, or a ClassCastException follows.
                        parseAccessTokenResponse((ResponseBody) o);
                    }

                    /**
                     * 解析微信返回的access token的数据
                     * @param responseBody
                     */
                    public void parseAccessTokenResponse(ResponseBody responseBody){
                        try {
                            // string() reads and consumes the whole body, so it can be read only
                            // once.
                            String responseString = responseBody.string();
                            if (responseString != null){
                                try {
                                    JSONObject mobj = new JSONObject(responseString);
                                    // openid and access_token are required: getString throws
                                    // JSONException when either is absent, which shows the failure
                                    // toast and finishes. unionid is optional and becomes an empty
                                    // string if absent.
                                    String openid = mobj.getString("openid");//openid
                                    String unionid = mobj.optString("unionid");
                                    String access_token = mobj.getString("access_token");
                                    requestWxUserInfo(access_token,openid,unionid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showMessage(WXEntryActivity.this,"微信授权失败");
                                    finish();
                                }
                            }


                        } catch (IOException e) {
                            // A body read failure is only printed. No toast is shown and the
                            // activity stays open.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or HTTP errors end the flow with a failure toast and close the
                        // activity.
                        Log.d("wxauth","onError: " + e.getMessage());
                        ToastUtil.showMessage(WXEntryActivity.this,"微信授权失败");
                        finish();

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 请求微信用户信息
     * @param access_token
     * @param openid
     */
    private void requestWxUserInfo(String access_token,final String openid,String unionid){
        // Fetches the profile for this openid with the fresh access token; only these two values
        // go into the query.
        RetrofitHelper mRet = RetrofitHelper.getInstance();
        Map<String,String> mMap = new HashMap<>();
        mMap.put("access_token",access_token);
        mMap.put("openid",openid);
        mRet.createService(WxRetrofit.class,ThirdService.class)
                .getWxUserInfo(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        parseUserInfoResponse((ResponseBody) o);
                    }

                    /**
                     * 返回微信用户信息
                     * @param o
                     */
                    public void parseUserInfoResponse(ResponseBody o){

                        try {
                            String responseString = o.string();
                            if (responseString != null){
                                try {
                                    JSONObject mJson = new JSONObject(responseString);
                                    // optString returns an empty string for an absent field, so a
                                    // missing nickname or avatar is stored as empty instead of
                                    // failing.
                                    String nickname = mJson.optString("nickname");
                                    String imgurl = mJson.optString("headimgurl");
                                    // Both values are saved before the bind call, whatever its
                                    // outcome.
                                    StorageUtils.setPreference(MainApplication.getAppContext(),"config","nick_name",nickname);
                                    StorageUtils.setPreference(MainApplication.getAppContext(),"config","header_img",imgurl);
                                    Map<String,String> paramsMap = new HashMap<>();
                                    paramsMap.put("openid",openid);
                                    paramsMap.put("nickname",nickname);

                                    // The bind call does not close the activity; only an incoming
                                    // BindInfo or BindEvent does.
                                    BindHelper.bindWxWitdraw(paramsMap);
                                } catch (JSONException e) {
                                    // JSON errors here are only printed, and the activity stays
                                    // open.
                                    e.printStackTrace();
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed profile request shows the failure toast and closes the
                        // activity.
                        ToastUtil.showMessage(WXEntryActivity.this,"微信授权失败");
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the finished activity receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Priority 100 delivers this before lower-priority MAIN subscribers. Any BindInfo, from any
     * poster, closes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(final BindInfo event){
        finish();
    }

    /**
     * EventBus picks the overload by event type. Any BindEvent, including the cancel event posted
     * in onResp, closes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(final BindEvent event){
        finish();
    }
}
