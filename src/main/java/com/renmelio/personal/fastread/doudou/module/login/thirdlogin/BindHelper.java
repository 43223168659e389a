/*
 * Static helpers that send account-binding requests and report the outcome over EventBus instead
 * of returning it. Each method builds a service through RetrofitHelper, runs the call on the io
 * scheduler and delivers the result on the main thread. BaseObserver splits the result into
 * onResponse and onError. bind serves the QQ and Weibo login activities, which close when its
 * BindEvent arrives. Device registration posts BindDeviceEvent. The two withdraw binds post
 * BindInfo, tagging WeChat as "1" and Alipay as "2".
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import android.annotation.SuppressLint;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.business.event.BindDeviceEvent;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.DeviceRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.personal.fastread.doudou.module.login.bean.BindUserBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BindHelper {

    /**
     * The params are serialised to JSON and then converted into a form-field map. On success the
     * user id is saved and a BindEvent with code 1 and the login type is posted. On error a
     * BindEvent with code 0 is posted.
     */
    public static void bind(BindRequestParams params) {
        RetrofitHelper.getInstance().createService(ThirdService.class)
                .bindUser(JsonUtils.jsonStrToMap(params.toJsonStr()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BindUserBean>() {
                    @Override
                    public void onResponse(BaseResult<BindUserBean> result, BindUserBean data, Disposable disposable) {
                        // When data is null there is no toast and no BindEvent, so subscribers
                        // waiting for one hear nothing.
                        if (data == null) return;
                        ToastUtil.showMessage(MainApplication.getAppContext(), "绑定成功！");
                        UserUtils.saveUserId(data.user_id);
                        BindEvent bindEvent = new BindEvent();
                        bindEvent.code = 1;
                        bindEvent.loginType = params.type;
                        EventBus.getDefault().post(bindEvent);
                        // This is written after the post. MAIN-mode subscribers posted to from the
                        // main thread run synchronously, so they run before the login type is
                        // stored.
                        StorageUtils.setPreference(MainApplication.getAppContext(), "config", "third_login_type", params.type);
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        super.onError(code, errorMsg);
                        ToastUtil.showMessage(MainApplication.getAppContext(), "登录失败！");
                        BindEvent bindEvent = new BindEvent();
                        bindEvent.code = 0;
                        bindEvent.loginType = params.type;
                        EventBus.getDefault().post(bindEvent);
                    }
                });
    }

    /**
     * Creates a device-keyed account only when online, with no saved user id, and with
     * READ_PHONE_STATE granted. Offline, a missing permission, success and error all post
     * BindDeviceEvent. An existing user id returns without posting anything.
     */
    public static void regiserByDeviceId(){

        // The offline check comes first, so the event is posted even if a user id already exists.
        if(!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            EventBus.getDefault().post(new BindDeviceEvent());
            return;
        }

        // When a user id is already saved, the method returns without posting, unlike the other
        // early exits.
        if(!TextUtils.isEmpty(UserUtils.getUserId())) return;

        // 需要READ_PHONE_STATE权限
        if (ActivityCompat.checkSelfPermission(MainApplication.getAppContext(), "android.permission.READ_PHONE_STATE") != 0) {
            // Permission not granted: nothing is requested, but the splash waiting for the event is told.
            EventBus.getDefault().post(new BindDeviceEvent());
            return;
        }

        // No fields are set here; whatever toJsonStr produces is sent as the form map.
        DeviceRequestParams params = new DeviceRequestParams();
        RetrofitHelper.getInstance().createService(PersonCenterService.class)
                .registerByDeviceId(JsonUtils.jsonStrToMap(params.toJsonStr()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserBean>() {
                    @Override
                    @SuppressLint("ApplySharedPref")
                    public void onResponse(BaseResult<UserBean> result, UserBean data, Disposable disposable) {
                        // When data is null the method returns without an event, whereas the error
                        // path does post one.
                        if (data == null) return;
                        UserUtils.saveUserId(data.user_id);
                        // The event is posted after the user id is saved, so subscribers that read
                        // UserUtils.getUserId see the new id. The device id and the ad config are
                        // updated after subscribers have run.
                        EventBus.getDefault().post(new BindDeviceEvent());
                        MMKVDefaultManager.getInstance().setDeviceUserId(data.user_id);
                        ADConfigs.updateAdConfig();
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        super.onError(code, errorMsg);
                        EventBus.getDefault().post(new BindDeviceEvent());
                    }
                });

    }

    /**
     * The map is sent unchanged as form fields and the response data is ignored. Success posts
     * BindInfo(true) with type "2". Failure posts BindInfo(false) with no nickname or type.
     */
    public static void bindAlipayWitdraw(Map<String, String> params) {
        RetrofitHelper.getInstance().createService(ThirdService.class)
                .bindAlipayWithdraw(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onResponse(BaseResult<String> result, String data, Disposable disposable) {
                        BindInfo event = new BindInfo(true);
                        // The nickname is taken from the request map, not from the response, so it
                        // is null when the caller supplied no "nickname" key.
                        event.nickname = params.get("nickname");
                        event.type = "2";
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        super.onError(code, errorMsg);
                        EventBus.getDefault().post(new BindInfo(false));
                    }
                });
    }

    /**
     * Works like the Alipay variant, but success is tagged with type "1".
     */
    public static void bindWxWitdraw(Map<String, String> params) {
        RetrofitHelper.getInstance().createService(ThirdService.class)
                .bindWxWithdraw(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onResponse(BaseResult<String> result, String data, Disposable disposable) {
                        BindInfo event = new BindInfo(true);
                        event.nickname = params.get("nickname");
                        event.type = "1";
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        super.onError(code, errorMsg);
                        EventBus.getDefault().post(new BindInfo(false));
                    }
                });
    }

}
