/*
 * Presents the message list starting from the last page and moving back one page at a time. The
 * constructor and loadPageInfo() set the start page from mTotalPage, and each controlPage() call
 * steps one page earlier until page 0. Once page 0 has been reached, the next call tells the view
 * loading is complete. Queries run on ThreadPool, and results are posted to the main thread, where
 * they are dropped if the view has detached. Call calcTotalPage() before loadPageInfo() to refresh
 * the start page after the store changes.
 */
package com.renmelio.novel.fastread.doudou.module.message.presenter;

import android.os.Handler;
import android.os.Looper;

import com.renmelio.common.fastread.doudou.base.basemvp.BasePresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.business.ad.utils.ThreadPool;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import io.reactivex.subjects.Subject;

import java.util.List;

public class MessagePresenter extends BasePresenter<MessageView> {
    Handler mHandler = new Handler(Looper.getMainLooper());
    MessagePageLoader mLoader = new MessagePageLoader();
    int mPage;
    int mTotalPage;

    public MessagePresenter(Subject<Integer> subject) {
        super(subject);
        calcTotalPage();
        // With 3 pages this starts at index 2, and with no messages it becomes -1.
        mPage = mTotalPage - 1;

    }

    public int calcTotalPage() {
        mTotalPage = mLoader.getTotalpage();
        return mTotalPage;
    }

    public void loadPageInfo() {
        mPage = mTotalPage - 1;
        loadPageInfo(mPage);
    }

    private void loadPageInfo(final int page) {
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                List<MessageBean> list = mLoader.loadPage(page);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        mMvpView.dismissLoading();
                        // mPage is read when the result arrives on the main thread, not when the
                        // query was submitted.
                        if (!Utils.isEmptyList(list)) {
                            mMvpView.showContent(list);
                        } else {
                            // An empty result counts as an error only for the starting (last)
                            // page. An empty earlier page shows nothing.
                            if (mPage == mTotalPage - 1) {
                                mMvpView.showError(-1, "no data");
                            }
                        }

                    }
                });
            }
        });
    }

    public void controlPage() {
        // Page 0 is the oldest page, so reaching it ends paging. A start of -1 from an empty store
        // also ends here.
        if (mPage <= 0) {
            mMvpView.loadComplete();
        } else {
            --mPage;
            loadPageInfo(mPage);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
    }


}
