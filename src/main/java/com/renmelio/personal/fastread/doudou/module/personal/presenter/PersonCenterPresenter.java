/*
 * Provides the personal-center screen's account calls, covering sign-in, earning and monthly pay
 * configuration, phone checks and rebinding, read feedback and login. Each call goes straight
 * through one PersonCenterService built at construction and is run through the asyncRequest
 * transformer from BasePresenter. The phone and login calls check the network first; without one
 * they answer onError(-1) with the app's standard network tip. Methods that take a callback skip
 * it when it is null. Callers that pass their own observer get the stream directly and handle the
 * results themselves.
 */
package com.renmelio.personal.fastread.doudou.module.personal.presenter;

import android.content.Context;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.base.basemvp.BasePresenter;
import com.renmelio.common.fastread.doudou.base.basemvp.BaseView;
import com.renmelio.common.fastread.doudou.common.bean.ReadFeedbackBean;
import com.renmelio.common.fastread.doudou.common.bean.UserInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.bean.MakeMoneyConfig;
import com.renmelio.personal.fastread.doudou.module.personal.bean.PayConfig;
import com.renmelio.personal.fastread.doudou.module.personal.bean.SignInResult;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;
import com.renmelio.personal.fastread.doudou.module.personal.dialog.DialogCreator;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonCenterPresenter extends BasePresenter<BaseView<UserBean>> {
    PersonCenterModel mModel = new PersonCenterModel();
    /**
     * Created once when the presenter is built, and reused for every call below.
     */
    PersonCenterService personCenterService = RetrofitHelper.getInstance().createService(PersonCenterService.class);


    public PersonCenterPresenter(Subject<Integer> subject) {
        super(subject);
    }

    @Override
    public void detachView() {
        // The model's tracked requests are cancelled before the base class detaches the view.
        mModel.cancel();
        super.detachView();
    }

    //签到信息
    public void getSignData(BaseObserver<SignInData> baseObserver) {
        // The caller's BaseObserver receives the result directly; this presenter adds no null or
        // error handling.
        personCenterService.getSignData()
                .compose(asyncRequest())
                .subscribe(baseObserver);
    }

    //签到
    public void doSign(int weekNum, Observer<BaseResult<SignInResult>> observer){
        // The week number is sent as a decimal string under "week", so a weekNum of 3 becomes
        // "week" -> "3".
        Map<String, String> map = new HashMap<>();
        map.put("week", String.valueOf(weekNum));
        personCenterService.doSignIn(map)
                .compose(asyncRequest())
                .subscribe(observer);
    }
    //获取赚钱配置
    public void getMakeMoneyConfig(final INetCommCallback<MakeMoneyConfig> callback){
        personCenterService.getMakeMoneyConfig()
                .compose(asyncRequest())
                .subscribe(new BaseObserver<MakeMoneyConfig>() {
                    @Override
                    public void onResponse(BaseResult<MakeMoneyConfig> baseResult, MakeMoneyConfig data, Disposable functionObservable) {
                        // Only the unwrapped MakeMoneyConfig reaches the callback, not the
                        // BaseResult around it.
                        if (callback != null) {
                            callback.onResponse(data);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // super.onError runs first, then the code and message are forwarded
                        // unchanged.
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    //检查手机是否可用，是否需要更换。
    public void checkPhone(String phoneNum, String code, final INetCommCallback<BaseResult<List<UserInfo>>> callback){
        // With no network, the callback, if any, gets onError(-1, standard_net_tip text)
        // synchronously and no request is sent. With a null callback this is a silent return.
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            if (callback != null) {
                callback.onError(-1, MainApplication.getAppContext().getString(R.string.standard_net_tip));
            }
            return;
        }
        // Both values go into the map as given, under the keys "phone" and "code". On success the
        // whole BaseResult reaches the callback.
        Map<String, String> map = new HashMap<>();
        map.put("phone",phoneNum);
        map.put("code", code);
        personCenterService.checkPhone(map)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<UserInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<UserInfo>> baseResult, List<UserInfo> data, Disposable functionObservable) {
                        if (callback != null) {
                            callback.onResponse(baseResult);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    //换绑手机
    public void changePhone(String phoneNum, String code, final INetCommCallback<BaseResult<List<UserInfo>>> callback){
        // Same guard and map as checkPhone, but sent to the service's changePhone call.
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            if (callback != null) {
                callback.onError(-1, MainApplication.getAppContext().getString(R.string.standard_net_tip));
            }
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone",phoneNum);
        map.put("code", code);
        personCenterService.changePhone(map)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<UserInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<UserInfo>> baseResult, List<UserInfo> data, Disposable functionObservable) {
                        if (callback != null) {
                            callback.onResponse(baseResult);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }


    //阅读反馈
    public void checkReadFeedback(BaseObserver<ReadFeedbackBean> baseObserver){
        // Like getSignData, the caller's observer gets the stream with no handling added by this
        // presenter.
        personCenterService.checkReadFeedback()
                .compose(asyncRequest())
                .subscribe(baseObserver);
    }

    //用户登录
    public void userLogin(String phone, String code, final INetCommCallback<BaseResult<UserBean>> callback) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            if (callback != null) {
                callback.onError(-1, MainApplication.getAppContext().getString(R.string.standard_net_tip));
            }
            return;
        }
        // phone and code are passed as separate arguments rather than in a map, and the full
        // BaseResult<UserBean> is forwarded.
        personCenterService.userLogin(phone, code).compose(asyncRequest()).subscribe(new BaseObserver<UserBean>() {
            @Override
            public void onResponse(BaseResult<UserBean> baseResult, UserBean data, Disposable functionObservable) {
                if (callback != null) {
                    callback.onResponse(baseResult);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    //获取包月支付配置并弹出支付选择框
    public void getPayConfig(Context ctx){
        // Without a network the user sees a toast with the standard network tip, and no dialog
        // opens.
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            ToastUtil.showMessage(MainApplication.getAppContext().getString(R.string.standard_net_tip));
            return;
        }
        personCenterService.getMonthlyPayConfig()
                .compose(asyncRequest())
                .subscribe(new BaseObserver<PayConfig>() {
                    @Override
                    public void onResponse(BaseResult<PayConfig> baseResult, PayConfig data, Disposable functionObservable) {
                        // A reply whose data is null shows nothing at all, neither a dialog nor a
                        // toast.
                        if(data != null){
                            DialogCreator.showBottomPaySelectDialog(ctx, data);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // On failure the pay selection dialog still opens, with a null config, and
                        // the error message is shown as a toast after it.
                        DialogCreator.showBottomPaySelectDialog(ctx, null);
                        ToastUtil.showMessage(msg);
                    }
                });
    }

}
