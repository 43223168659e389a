/*
 * Issues personal-center requests through the Retrofit PersonCenterService and turns each reply
 * into one INetCommCallback call. Every request runs on the RxJava io scheduler and delivers on
 * the Android main thread, and doOnSubscribe adds its Disposable to mDisposables so that cancel
 * can dispose it. Each observer ignores replies once its own disposable is disposed. It passes a
 * response on only when BaseResult.isNotNull accepts it, so a rejected result reaches the callback
 * as neither a response nor an error. Charge and comment requests check the network first and fail
 * at once with code -1.
 */
package com.renmelio.personal.fastread.doudou.module.personal.presenter;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.personal.fastread.doudou.module.login.bean.ChargeBean;
import com.renmelio.personal.fastread.doudou.module.login.bean.ConsumeBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CommentBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.ConfigBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PersonCenterModel {
    /**
     * Filled when each request is subscribed, so pending requests are included here.
     */
    List<Disposable> mDisposables = new ArrayList<>();

    public PersonCenterModel() {

    }

    public void cancel() {
        // Disposes every subscription collected so far, including pending ones.
        Utils.dispose(mDisposables);
    }

    /**
     * Returns a new Consumer on each call. All four requests pass theirs to doOnSubscribe, which
     * hands it the subscription's Disposable.
     */
    private Consumer<Disposable> track() {
        return new Consumer<Disposable>() {
            @Override
            public void accept(Disposable d) {
                mDisposables.add(d);
            }
        };
    }

    public void getChargeInfos(PageRequestParams params, INetCommCallback<BaseResult<List<ChargeBean>>> callback) {
        // With no network, the callback gets onError(-1, "no net") synchronously on the caller's
        // thread, and no request or disposable is created.
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            callback.onError(-1, "no net");
            return;
        }

        // The service call gets the string "1" as its second argument. subscribeOn puts the
        // request on the io scheduler, and observeOn delivers the observer's callbacks on the main
        // thread.
        RetrofitHelper.getInstance().createService(PersonCenterService.class).getChargeInfos(params,"1")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(track())
                .subscribe(new BaseObserver<List<ChargeBean>>() {
                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // Returns without calling back once this observer's subscription is
                        // disposed, as happens after cancel.
                        if (mDisposable.isDisposed())
                            return;
                        callback.onError(code, msg);
                    }

                    @Override
                    public void onResponse(BaseResult<List<ChargeBean>> baseResult, List<ChargeBean> model, Disposable disposable) {
                        if (mDisposable.isDisposed())
                            return;
                        // The Disposable handed to onResponse is added too, beside the one added
                        // at subscribe time.
                        mDisposables.add(disposable);
                        if (BaseResult.isNotNull(baseResult)) {
                            callback.onResponse(baseResult);
                        }
                    }
                });
    }

    public void getConsumeInfos(PageRequestParams params, final INetCommCallback<BaseResult<List<ConsumeBean>>> callback) {
        // Goes straight to the service with no network check, unlike getChargeInfos.
        RetrofitHelper.getInstance().createService(PersonCenterService.class).getConsumeInfos(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(track())
                .subscribe(new BaseObserver<List<ConsumeBean>>() {
                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (mDisposable.isDisposed())
                            return;
                        // The callback always receives -100 here, whatever code BaseObserver
                        // reported; msg is passed through unchanged.
                        callback.onError(-100, msg);
                    }

                    @Override
                    public void onResponse(BaseResult<List<ConsumeBean>> baseResult, List<ConsumeBean> model, Disposable disposable) {
                        if (mDisposable.isDisposed())
                            return;
                        mDisposables.add(disposable);
                        if (BaseResult.isNotNull(baseResult)) {
                            callback.onResponse(baseResult);
                        }
                    }
                });
    }


    public void getCommentInfos(PageRequestParams params, final INetCommCallback<BaseResult<List<CommentBean>>> callback) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            // Same early exit as getChargeInfos: onError(-1, "no net") on the calling thread, with
            // nothing tracked.
            callback.onError(-1, "no net");
            return;
        }
        RetrofitHelper.getInstance().createService(PersonCenterService.class).getCommentInfos(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(track())
                .subscribe(new BaseObserver<List<CommentBean>>() {
                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (mDisposable.isDisposed())
                            return;
                        callback.onError(-100, msg);
                    }

                    @Override
                    public void onResponse(BaseResult<List<CommentBean>> baseResult, List<CommentBean> model, Disposable disposable) {
                        if (mDisposable.isDisposed())
                            return;
                        mDisposables.add(disposable);
                        if (BaseResult.isNotNull(baseResult)) {
                            callback.onResponse(baseResult);
                        }
                    }
                });
    }

    /**
     * Unlike the list requests, the callback receives the unwrapped ConfigBean model rather than
     * the BaseResult, and no network check is made first.
     */
    public void getConfig(final INetCommCallback<ConfigBean> callback) {
        RetrofitHelper.getInstance().createService(PersonCenterService.class).getConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(track())
                .subscribe(new BaseObserver<ConfigBean>() {
                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (mDisposable.isDisposed())
                            return;
                        callback.onError(-100, msg);
                    }

                    @Override
                    public void onResponse(BaseResult<ConfigBean> baseResult, ConfigBean model, Disposable disposable) {
                        if (mDisposable.isDisposed())
                            return;
                        mDisposables.add(disposable);
                        if (BaseResult.isNotNull(baseResult)) {
                            callback.onResponse(model);
                        }
                    }
                });
    }
}
