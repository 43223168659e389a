/*
 * Keeps a reference to an MVP view and builds an RxJava transformer that subscribes on the
 * computation scheduler, delivers on the Android main thread and, when a lifecycle subject was
 * passed in, ends the stream once that subject emits. attachView and detachView bracket the view's
 * life, and isViewAttached lets callers check before touching mMvpView.
 */
package com.renmelio.common.fastread.doudou.base.basemvp;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

public class BasePresenter<V extends MvpView> {


    public Subject<Integer> lifeCyclerSubject;
    protected V mMvpView;


    public BasePresenter(Subject<Integer> lifeCyclerSubject) {
        this.lifeCyclerSubject = lifeCyclerSubject;
    }

    public void attachView(V mvpView) {
        mMvpView = mvpView;
    }

    public void detachView() {
        mMvpView = null;
    }

    public boolean isViewAttached() {
        return mMvpView != null;
    }

    public MvpView getMvpView() {
        return mMvpView;
    }

    public <T> ObservableTransformer<T, T> asyncRequest() {
        // With a null subject there is no lifecycle cutoff, and results keep arriving until the
        // stream ends by itself.
        if (null == lifeCyclerSubject) {
            return upstream -> upstream
                    .subscribeOn(Schedulers.computation())//io for baseFragment
                    .observeOn(AndroidSchedulers.mainThread());

        }
        return upstream -> upstream
                .subscribeOn(Schedulers.computation())//io for baseFragment
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject);
    }
}
