/*
 * Wraps three book requests for a reading screen. Chapter-read reports are sent at most once per
 * book and content pair: a pair is remembered only after the server accepts the report, so a
 * failed report is sent again on the next call. Share info and the simple chapter list share one
 * lazily created BookService. Results are passed to the caller's INetCommCallback. detachView
 * clears the remembered pairs, so reports can be sent again after a new attach.
 */
package com.renmelio.books.fastread.doudou.module.book.presenter;

import android.annotation.SuppressLint;

import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.BookService;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.base.basemvp.BasePresenter;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.retrofit.SingleThreadRetrofit;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.share.ShareBean;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sjj.alog.Log;

public class BookListPresenter extends BasePresenter {
    List<Disposable> mDisposables = new ArrayList<>();
    /**
     * Keys are book_id + "@" + content_id, and the value "read" marks a report the server
     * accepted.
     */
    Map<String, String> mContentIdMap = new HashMap<>();
    public BookListPresenter(Subject subject) {
        super(subject);
    }

    @SuppressLint("CheckResult")
    public void notifyServerReadedChapter(ChapterRequestParams params){
        // Returns early for a pair already accepted, so no request is sent.
        if(mContentIdMap.get(params.book_id + "@" + params.content_id) != null){
            return;
        }
        // Uses the SingleThreadRetrofit service, unlike the lazily built mBookService used by the
        // other two methods.
        RetrofitHelper.getInstance().createService(SingleThreadRetrofit.class, BookService.class).notifyServerReadedChapter(params)
                .subscribe(response -> {
                    // Written only on success. After a failure, the pair can be reported again.
                    mContentIdMap.put(params.book_id + "@" + params.content_id, "read");
                    Log.i("report success notifyServerReadedChapter " + response);
                }, throwable -> Log.i("report failed " + throwable.getMessage(), throwable));
    }

    public void getChapterShareInfo(ChapterRequestParams chapterParams, INetCommCallback<ShareBean> callback){
        // Without a network connection, the callback gets code -1 and no request is made.
        if(!NetUtils.isNetworkAvailable(MainApplication.getAppContext())){
            callback.onError(-1, "no net");
            return;
        }
        // Created on first use by either method and reused afterwards.
        if(mBookService == null){
            mBookService = RetrofitHelper.getInstance().createService(BookService.class);
        }
        mBookService.getChapterShareInfo(chapterParams)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<ShareBean>() {
                    @Override
                    public void onResponse(BaseResult<ShareBean> rspObj, ShareBean bean, Disposable disposable) {
                        callback.onResponse(bean);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The base handling runs first; then the error is passed to the caller.
                        super.onError(code, msg);
                        callback.onError(code, msg);
                    }
                });
    }

    public void getAllSimpleChapters(String bookId, String contentId, INetCommCallback<List<SimpleChapterBean>> callback){
        if(mBookService == null){
            mBookService = RetrofitHelper.getInstance().createService(BookService.class);
        }
        mBookService.getAllSimpleChapters(bookId, contentId)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SimpleChapterBean>>() {

                    @Override
                    public void onResponse(BaseResult<List<SimpleChapterBean>> rspObj, List<SimpleChapterBean> bean, Disposable disposable) {
                        callback.onResponse(bean);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        super.onError(code, errMsg);
                        callback.onError(code, errMsg);
                    }
                });
    }
    BookService mBookService;
    @Override
    public void detachView() {
        Utils.dispose(mDisposables);
        // Clears the reported pairs, so the same chapters may be reported again later.
        mContentIdMap.clear();
        super.detachView();
    }
}
