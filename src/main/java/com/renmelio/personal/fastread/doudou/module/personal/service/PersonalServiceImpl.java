/*
 * Exposes personal-center calls to other modules through the IPersonalService router interface. It
 * keeps no state: each method builds a fresh PersonCenterService proxy or presenter. getUserData,
 * getReaderAdConfig and checkReadFeedback return Observables that unwrap BaseResult to its data
 * and leave threading to the subscriber. checkUserSign subscribes by itself and reports today's
 * sign-in through a SignInEvent, and showNoAdPayTypeDialog hands off to the presenter.
 */
package com.renmelio.personal.fastread.doudou.module.personal.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.common.bean.ReadFeedbackBean;
import com.renmelio.common.fastread.doudou.common.bean.ReaderAdConfig;
import com.renmelio.common.fastread.doudou.common.bean.UserData;
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInBeanNew;
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData;
import com.renmelio.common.fastread.doudou.common.business.event.SignInEvent;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IPersonalService;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.UserRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterPresenter;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;
import com.renmelio.personal.fastread.doudou.module.signin.activity.NewSignInActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered under this ARouter path; init is empty because no method reads a context or a field.
 */
@Route(path = "/personal/service")
public class PersonalServiceImpl implements IPersonalService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void showNoAdPayTypeDialog(Context activity) {
        // The presenter gets null in place of a lifecycle subject, and the context is passed
        // straight on to getPayConfig.
        new PersonCenterPresenter(null).getPayConfig(activity);
    }

    @Override
    public Observable<UserData> getUserData(@NonNull UserRequestParams params) {
        // Nothing is sent until someone subscribes, and no scheduler is set, so the caller chooses
        // the threads.
        return RetrofitHelper.getInstance().createService(PersonCenterService.class).getUserBaseInfo(params).
                map(new Function<BaseResult<UserData>, UserData>() {
                    @Override
                    public UserData apply(BaseResult<UserData> userData) throws Exception {
                        return userData.data();
                    }
                });
    }

    @Override
    public Observable<ReaderAdConfig> getReaderAdConfig() {
        return RetrofitHelper.getInstance().createService(PersonCenterService.class).getReaderAdConfig()
                .map(new Function<BaseResult<ReaderAdConfig>, ReaderAdConfig>() {
                    @Override
                    public ReaderAdConfig apply(BaseResult<ReaderAdConfig> result) throws Exception {
                         // An exception from data() is printed and then passed on to the
                         // subscriber.
                         ReaderAdConfig readerAdConfig = null;
                        try {
                            readerAdConfig = result.data();
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                        // If data() returns null, map sends the subscriber a NullPointerException,
                        // because RxJava 2 forbids null items.
                        return readerAdConfig;
                    }
                });
    }

    @Override
    public void checkUserSign() {
        // Unlike the Observable-returning methods, this subscribes by itself: the request runs on
        // io and the result arrives on the main thread.
        RetrofitHelper.getInstance().createService(PersonCenterService.class).getSignData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SignInData>() {
                    @Override
                    public void onResponse(BaseResult<SignInData> signInDataBaseResult, SignInData signInData, Disposable disposable) {
                        // A null body ends the check quietly, with no event posted.
                        if (signInData == null) return;
                        Calendar instance = Calendar.getInstance();
                        // Seconds become milliseconds, and the weekday is mapped through
                        // getDaysInWeek the same way as in ConfigServiceImpl.doShowSign; other
                        // must be non-null.
                        instance.setTimeInMillis(signInData.other.current_time * 1000L);
                        int m = instance.get(Calendar.DAY_OF_WEEK);
                        int[] daysOfWeek = NewSignInActivity.getDaysInWeek();
                        int today = daysOfWeek[m - 1];
                        // lists is iterated without a null check, so it must be present. Only the
                        // first entry whose week matches today posts an event, carrying that
                        // entry's signin value whatever it is, and if no entry matches, nothing is
                        // posted.
                        for (SignInBeanNew signInBean : signInData.lists) {
                            if (today == signInBean.week) {
                                SignInEvent event = new SignInEvent();
                                event.signin = signInBean.signin;
                                EventBus.getDefault().post(event);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public Observable<ReadFeedbackBean> checkReadFeedback() {
        // Unwraps the result like getUserData; unlike ConfigServiceImpl.checkHelpFeedback, it
        // stores no preference and posts no event.
        return RetrofitHelper.getInstance().createService(PersonCenterService.class).checkReadFeedback()
                .map(BaseResult::data);
    }
}
