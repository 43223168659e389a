/*
 * Runs the personal module's startup work and red-point checks behind the ConfigService router
 * interface. init must come first, because it stores the context and creates the PublishSubject
 * and presenter that later calls use. initConfig then starts SSOManager, sends a launch ping,
 * refreshes the make-money config and the error-log switch, may show a daily popup on the top
 * activity, and caches a customer-service value. checkRedPoint fetches sign-in data and the
 * feedback-read status, saves a per-user flag for each in the "config" preferences, and posts a
 * RedPointEvent on EventBus for each.
 */
package com.renmelio.personal.fastread.doudou.module.personal.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.common.bean.ReadFeedbackBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInBeanNew;
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData;
import com.renmelio.common.fastread.doudou.common.business.errorlog.utils.ErrorLogUtil;
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.ResponseData;
import com.renmelio.common.fastread.doudou.common.net.SuperCallBack;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.DynamicSimpleRetrofit;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.net.rx.NothingObserverUtils;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.BindHelper;
import com.renmelio.personal.fastread.doudou.module.login.utils.SSOManager;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CustomerServiceInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.EveryDayDialogInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.MakeMoneyConfig;
import com.renmelio.personal.fastread.doudou.module.personal.dialog.DialogCreator;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterPresenter;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;
import com.renmelio.personal.fastread.doudou.module.signin.activity.NewSignInActivity;

import retrofit2.Call;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * Callers obtain this implementation through the ARouter path.
 */
@Route(path = "/personal/init_config")
public class ConfigServiceImpl implements ConfigService {
    /**
     * Set only by init; both red-point callbacks write preferences through it.
     */
    Context mContext;
    /**
     * Public, so other code can emit on it: any emission ends every request composed with
     * asyncRequest. It is null until init, and takeUntil rejects a null argument with
     * NullPointerException, so pVUVLaunchApp (through initConfig) needs init first.
     */
    public Subject<Integer> lifeCyclerSubject;
    /**
     * Built in init around lifeCyclerSubject; checkRedPoint dereferences it, so calling that
     * before init fails.
     */
    PersonCenterPresenter mPersonCenterPresenter;
    /**
     * The lint suppression covers ignoring the Disposable that subscribe() returns.
     */
    @SuppressLint("CheckResult")
    @Override
    public void initConfig() {
        SSOManager.getInstance().start();
        pVUVLaunchApp();
        getConfig();
        checkEveryDayDialog();
        // Calling subscribe() is what sends the request, because the returned Observable is cold;
        // the caching happens in its doOnNext.
        getCustomerServiceQQ().subscribe();
    }

    /**
     * Starts two independent requests, and each posts its own RedPointEvent when it answers, so
     * the two events can arrive in either order.
     */
    @Override
    public void checkRedPoint() {
        doShowSign();
        checkHelpFeedback();
    }

    @Override
    public void registerIdByDevice() {
        BindHelper.regiserByDeviceId();
    }

    /**
     * Each call makes a new subject and presenter; chains built earlier keep the subject they
     * captured, so emitting on the new one does not stop them.
     */
    @Override
    public void init(Context context) {
        mContext = context;
        lifeCyclerSubject = PublishSubject.create();
        mPersonCenterPresenter = new PersonCenterPresenter(lifeCyclerSubject);
    }

    /**
     * Fire-and-forget launch ping: the result goes to nothingObserver, and the proxy is built with
     * DynamicSimpleRetrofit, unlike the other requests in this class.
     */
    private void pVUVLaunchApp() {
        RetrofitHelper.getInstance().createService(DynamicSimpleRetrofit.class, PersonCenterService.class)
                .pVUVLaunchApp()
                .compose(asyncRequest())
                .subscribe(NothingObserverUtils.nothingObserver);
    }

    /**
     * Subscribes upstream on the io scheduler, delivers on the main thread, and completes early
     * once lifeCyclerSubject emits; the field is read when compose applies the transformer, not
     * later.
     */
    public <T> ObservableTransformer<T, T> asyncRequest() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject);
    }

    /**
     * Static, so it runs without an instance or init; it builds its own presenter.
     */
    public static void getConfig() {
        getMakeMoneyConfig();
        ErrorLogUtil.httpLogSwitch();
    }

    private  static void getMakeMoneyConfig(){
        // The presenter gets null in place of a lifecycle subject, so this request is not tied to
        // lifeCyclerSubject.
        new PersonCenterPresenter(null).getMakeMoneyConfig(new INetCommCallback<MakeMoneyConfig>() {
            @Override
            public void onResponse(MakeMoneyConfig makeMoneyConfig) {
                // A null config, or a call to the empty onError, leaves both stored values as they
                // were.
                if (makeMoneyConfig != null){
                    // Only is_open equal to 1 enables the module; 0 or any other value stores
                    // false.
                    MMKVDefaultManager.getInstance().setEnableMakeMoneyModule(makeMoneyConfig.is_open == 1);
                    // Both values are joined into one string with '#' between them; for example
                    // ad_minute 5 and ad_type 2 give "5#2".
                    MMKVDefaultManager.getInstance().saveServerReadTime(makeMoneyConfig.ad_minute +"#"+ makeMoneyConfig.ad_type);
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }
    /**
     * The Observable is returned so callers can also use the response; the cache write runs once
     * for each subscription.
     */
    @Override
    public Observable<ResponseData<CustomerServiceInfo>> getCustomerServiceQQ() {
        return RetrofitHelper.getInstance().createService(PersonCenterService.class).getCustomerServiceQQ()
                .doOnNext(resp -> {
                    // Writes only when the result, its data and the qq string are all present and
                    // non-empty; otherwise the value stored earlier stays.
                    if (resp.getResult() != null && resp.getResult().getData() != null && !TextUtils.isEmpty((resp.getResult().getData()).getQq())) {
                        MMKVDefaultManager.getInstance().setCustomerServiceQQ(resp.getResult().getData().getQq());
                    }
                });
    }
    private void checkEveryDayDialog() {
        // The MMKV check gates the request itself, so when it returns false no network call is
        // made.
        if (MMKVDefaultManager.getInstance().needShowEveryDayDialog()) {
            RetrofitHelper.getInstance().createService(PersonCenterService.class).getEveryDayDialogInfo()
                    .enqueue(new SuperCallBack<EveryDayDialogInfo>() {
                        @Override
                        public void onSuccess(Call<ResponseData<EveryDayDialogInfo>> call, EveryDayDialogInfo everyDayDialogInfo) {
                            // Without an image URL there is nothing to show, so the response is
                            // dropped.
                            if (everyDayDialogInfo != null && !TextUtils.isEmpty(everyDayDialogInfo.getImg_url())){
                                // The dialog attaches to the top activity from ActivityMgr; a
                                // missing or finishing activity has no usable window, so the popup
                                // is skipped.
                                Activity activity = ActivityMgr.getInstance().peek();
                                if (activity == null || activity.isFinishing()) return;
                                DialogCreator.getEveryDayDialog(activity, everyDayDialogInfo.getImg_url(), everyDayDialogInfo.getJump_url()).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseData<EveryDayDialogInfo>> call, Throwable t) {
                            // SuperCallBack's own failure handling runs first, then the error is
                            // logged, with fixed text when the Throwable is null.
                            super.onFailure(call, t);
                            Log.d("checkReadPreferences", t != null ? t.toString() : "Throwable is null");
                        }
                    });
        }
    }

    private void doShowSign() {
        mPersonCenterPresenter.getSignData(new BaseObserver<SignInData>() {
            @Override
            public void onResponse(BaseResult<SignInData> signInDataBaseResult, SignInData signInData, Disposable disposable) {
                Calendar instance = Calendar.getInstance();
                // current_time is in seconds, so it is multiplied by 1000L to give the long
                // milliseconds Calendar expects; the weekday then follows the device's default
                // time zone. This line needs signInData and its other field to be non-null.
                instance.setTimeInMillis(signInData.other.current_time * 1000L);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so m - 1 indexes 0 to 6 and
                // getDaysInWeek must return seven entries; for example Monday gives m = 2 and
                // index 1.
                int m = instance.get(Calendar.DAY_OF_WEEK);
                int[] daysOfWeek = NewSignInActivity.Companion.getDaysInWeek();
                boolean signedToday = false;
                int today = daysOfWeek[m - 1];
                // Today counts as signed only if an entry has a week equal to today's value and
                // signin equal to 1; a null or empty list leaves it false.
                if (signInData.lists != null && !signInData.lists.isEmpty()) {
                    for (SignInBeanNew signInBean : signInData.lists) {
                        if (today == signInBean.week && signInBean.signin == 1) {
                            signedToday = true;
                            break;
                        }
                    }
                }
                // Stores the negation, so true means no sign-in was found for today; the key
                // includes the current user id.
                StorageUtils.setPreference(mContext, "config", "signed_today_" + UserUtils.getUserId(), !signedToday);
                RedPointEvent redPointEvent = new RedPointEvent();
                // obj1 carries the full sign-in data and obj2 the signed-today result, while
                // checkHelpFeedback's event sets only obj.
                redPointEvent.obj1 = signInData;
                redPointEvent.obj2 = signedToday;
                EventBus.getDefault().post(redPointEvent);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }
        });
    }

    private void checkHelpFeedback() {
        mPersonCenterPresenter.checkReadFeedback(new BaseObserver<ReadFeedbackBean>() {
            @Override
            public void onResponse(BaseResult<ReadFeedbackBean> readFeedbackBeanBaseResult, ReadFeedbackBean readFeedbackBean, Disposable disposable) {
                // TextUtils.equals returns false when is_read is null, so only the exact string
                // "0" stores true.
                StorageUtils.setPreference(mContext, "config", "is_read_feedback_" + UserUtils.getUserId(), TextUtils.equals("0", readFeedbackBean.is_read));
                RedPointEvent redPointEvent = new RedPointEvent();
                // The event carries no feedback data; the read state exists only in the stored
                // preference.
                redPointEvent.obj = true;
                EventBus.getDefault().post(redPointEvent);

            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }
        });
    }
}
