/*
 * Fetches a book's chapter list on an IO thread and delivers it on the main thread through an
 * INetCommCallback. The callback is skipped after cancellation, and when there is no network it
 * gets an error before any request. Each request's subscription is kept in mDisposables until it
 * answers.
 */
package com.renmelio.books.fastread.doudou.module.book.presenter;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.BookService;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.BookPageParams;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads chapter lists. Disposables are collected on subscribe so cancel() can stop them.
 */
public class BookModel {
    /**
     * Subscriptions of requests still running; added on subscribe, removed when a response or
     * error arrives.
     */
    List<Disposable> mDisposables = new ArrayList<>();
    BookService mBookService = RetrofitHelper.getInstance().createService(BookService.class);

    public void getChapterList(BookPageParams params, final INetCommCallback<BaseResult<List<ChapterBean>>> callback) {
        // The check happens before any request, so the callback gets code -1 synchronously.
        if(!NetUtils.isNetworkAvailable(MainApplication.getAppContext())){
            callback.onError(-1, "no net");
            return;
        }
        // The second argument is always "1". Work runs on Schedulers.io and results arrive on the
        // Android main thread.
        mBookService.getChapterList(params, "1")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<List<ChapterBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Recorded on subscribe, so cancel() can stop a request that has not
                        // answered yet.
                        mDisposables.add(d);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        super.onError(code, errMsg);
                        // Removed from the list before the disposed check, so finished requests
                        // are never held.
                        mDisposables.remove(mDisposable);
                        if (mDisposable.isDisposed()) {
                           return;
                       }
                        callback.onError(code, errMsg);
                    }

                    @Override
                    public void onResponse(BaseResult<List<ChapterBean>> rspObj, List<ChapterBean> bean, Disposable disposable) {
                        // Once a response arrives, cancel() no longer needs this subscription.
                        mDisposables.remove(disposable);

                        // A subscription disposed by cancel() gets no callback.
                        if (mDisposable.isDisposed()) {
                            return;
                        }
                        // Only responses accepted by BaseResult.isNotNull reach the caller;
                        // otherwise the callback is never called.
                        if(BaseResult.isNotNull(rspObj)){
                            callback.onResponse(rspObj);
                        }
                    }
                });
    }

    /**
     * Disposes subscriptions that are still in flight, which are held in
     * mDisposables.
     */
    public void cancel() {
        Utils.dispose(mDisposables);
    }

}
