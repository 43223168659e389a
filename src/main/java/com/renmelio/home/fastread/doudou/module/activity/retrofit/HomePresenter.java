/*
 * Fetches two home configurations through HomeService, a Retrofit service built on the
 * DynamicSimpleRetrofit client, and passes each result to an optional INetCommCallback. Each call
 * applies the asyncRequest() transformer from BasePresenter before subscribing a BaseObserver, and
 * that observer's onResponse and onError map onto the callback.
 */
package com.renmelio.home.fastread.doudou.module.activity.retrofit;

import com.renmelio.common.fastread.doudou.base.basemvp.BasePresenter;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.DynamicSimpleRetrofit;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

import java.util.List;

public class HomePresenter extends BasePresenter {

    HomeService mHomeService;

    public HomePresenter(Subject subject) {
        super(subject);
        // The Subject goes to BasePresenter, and the service is built here once. Both request
        // methods share it, so it exists before either can run.
        mHomeService = RetrofitHelper.getInstance().createService(DynamicSimpleRetrofit.class, HomeService.class);
    }

    public void getReaderInfoConfig(final INetCommCallback<JumpBean> commCallback){
        mHomeService.getReaderConfig()
                .compose(asyncRequest())
                .subscribe(new BaseObserver<JumpBean>() {
                    @Override
                    public void onResponse(BaseResult<JumpBean> baseResult, JumpBean t, Disposable disposable) {
                        // A null callback is allowed. When BaseResult.isNotNull fails, the
                        // callback gets neither onResponse nor onError, so a caller may never hear
                        // back.
                        if (commCallback != null && BaseResult.isNotNull(baseResult)){
                            commCallback.onResponse(t);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Base error handling runs first, then the code and message are forwarded
                        // unchanged.
                        super.onError(code, msg);
                        if (commCallback != null){
                            commCallback.onError(code, msg);
                        }
                    }
                });
    }


    public void getGuidePageConfig(final INetCommCallback<List<Object>> commCallback){
        // Sends order_by=sort asc as a query parameter. The list that comes back holds untyped
        // Object elements.
        mHomeService.getGuidePageConfig("sort asc")
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<Object>>() {
                    @Override
                    public void onResponse(BaseResult<List<Object>> baseResult, List<Object> objects, Disposable disposable) {
                        if (commCallback != null && BaseResult.isNotNull(baseResult)){
                            commCallback.onResponse(objects);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (commCallback != null){
                            commCallback.onError(code, msg);
                        }
                    }
                });

    }


}
