/*
 * Book-detail presenter that loads chapter lists, similar-book lists and shake-book lists into
 * whichever MvpView each setter installed, and adds or removes books on the shelf. Shelf changes
 * are announced as ShelfEvent posts on the default EventBus, and successful ones are mirrored into
 * SettingManager. Requests go through BookModel, the Retrofit BookService, or raw Calls. The
 * Disposables and Calls gathered along the way sit in two lists that detachView releases. Views
 * are nulled on detach, so the callbacks that drive a view check it for null first.
 */
package com.renmelio.books.fastread.doudou.module.book.presenter;

import android.util.Log;

import okhttp3.ResponseBody;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.DeleteBookBean;
import com.renmelio.books.fastread.doudou.module.book.bean.ShakeBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.BookService;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.BookPageParams;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.base.basemvp.BasePresenter;
import com.renmelio.common.fastread.doudou.base.basemvp.MvpView;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookPresenter extends BasePresenter {

    /**
     * Targets for the three list requests, installed by the setters below; any of them may stay
     * null, and results meant for a null view are dropped.
     */
    MvpView<BaseResult<List<ChapterBean>>> mChapterListView;
    MvpView<BaseResult<List<BookInfo>>> mBookLikeListView;
    MvpView<BaseResult<List<BookInfo>>> mShakeBookListView;
    BookModel mBookModel = new BookModel();
    /**
     * Disposables handed over by the response and error callbacks, released together in
     * detachView.
     */
    List<Disposable> mDisposables = new ArrayList<>();
    /**
     * Calls from addBookUpdate and delBookUpdate, recorded before they are enqueued so that
     * detachView can cancel any still in flight.
     */
    List<Call> mCalls = new ArrayList<>();

    /**
     * One BookService is created per presenter and shared by all the Rx and Call-based requests
     * below.
     */
    BookService mBookService = RetrofitHelper.getInstance().createService(BookService.class);

    public BookPresenter(Subject<Integer> subject) {
        super(subject);
    }

    public void setChapterListView(MvpView<BaseResult<List<ChapterBean>>> mChapterListView) {
        this.mChapterListView = mChapterListView;
    }

    public void setBookLikeListView(MvpView<BaseResult<List<BookInfo>>> bookLikeListView) {
        this.mBookLikeListView = bookLikeListView;
    }

    public void setShakeBookListView(MvpView<BaseResult<List<BookInfo>>> shakeBookListView) {
        this.mShakeBookListView = shakeBookListView;
    }

    /**
     * Delegates to BookModel; on either outcome the chapter view first leaves its loading state,
     * then gets the whole result or the status code and message.
     */
    public void getChapterList(BookPageParams bookPageParams) {
        mBookModel.getChapterList(bookPageParams, new INetCommCallback<BaseResult<List<ChapterBean>>>() {
            @Override
            public void onResponse(BaseResult<List<ChapterBean>> response) {
                if (mChapterListView != null) {
                    mChapterListView.dismissLoading();
                    mChapterListView.showContent(response);
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (mChapterListView != null) {
                    mChapterListView.dismissLoading();
                    mChapterListView.showError(statusCode, errorMessage);
                }
            }
        });
    }


    /**
     * Views are cleared first, so a callback that arrives after detaching finds null and skips the
     * UI. Then the model, the collected Disposables and the recorded Calls are released before the
     * base class detaches.
     */
    @Override
    public void detachView() {
        mChapterListView = null;
        mBookLikeListView = null;
        mShakeBookListView = null;
        mBookModel.cancel();
        Utils.dispose(mDisposables);
        Utils.cancelCall(mCalls);
        super.detachView();
    }

    /**
     * Same as the three-argument form with no consumer, so only the ShelfEvent reports the
     * outcome.
     */
    public void joinBookShelf(String bookId, String bookType) {
        joinBookShelf(bookId, bookType, null);
    }

    /**
     * With no network, it posts ADD_TO_SHELF_FAIL and returns before any request, without calling
     * the consumer. An error, or a result with null data, posts the failure and passes false.
     * Non-null data posts ADD_TO_SHELF_SUCCESS carrying the book, records it in SettingManager and
     * passes true. A result that fails BaseResult.isNotNull posts nothing and leaves the consumer
     * uncalled.
     */
    public void joinBookShelf(String bookId, String bookType, final Consumer<Boolean> consumer) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            ShelfEvent shelfEvent = new ShelfEvent(ShelfEvent.ADD_TO_SHELF_FAIL);
            EventBus.getDefault().post(shelfEvent);
            return;
        }
        mBookService.joinBookShelf(bookId, bookType).compose(asyncRequest()).subscribe(new BaseObserver<BookInfo>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // Once the observer's own Disposable is disposed, the error is ignored, with no
                // event and no consumer call.
                if (mDisposable.isDisposed()) {
                    return;
                }
                mDisposables.add(mDisposable);
                ShelfEvent shelfEvent = new ShelfEvent(ShelfEvent.ADD_TO_SHELF_FAIL);
                EventBus.getDefault().post(shelfEvent);
                if (consumer != null) {
                    // An exception from the consumer is caught and printed so it cannot escape
                    // into the observer.
                    try {
                        consumer.accept(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(BaseResult<BookInfo> baseResult, BookInfo data, Disposable disposable) {
                if (mDisposable.isDisposed()) {
                    return;
                }
                mDisposables.add(disposable);
                if (BaseResult.isNotNull(baseResult)) {
                    if (data == null) {
                        ShelfEvent shelfEvent = new ShelfEvent(ShelfEvent.ADD_TO_SHELF_FAIL);
                        EventBus.getDefault().post(shelfEvent);
                        if (consumer != null) {
                            try {
                                consumer.accept(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ShelfEvent shelfEvent = new ShelfEvent(ShelfEvent.ADD_TO_SHELF_SUCCESS);
                        shelfEvent.obj = data;
                        // The shelf info is updated before the event is posted, so subscribers
                        // that read SettingManager already see the new book.
                        SettingManager.getInstance().addShelfInfo(data);
                        EventBus.getDefault().post(shelfEvent);
                        if (consumer != null) {
                            try {
                                consumer.accept(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 从书架上删除此书
     */
    public void delFromBookShelf(String bookId, String bookType) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext())) {
            ShelfEvent shelfEvent = new ShelfEvent(ShelfEvent.DEL_FROM_SHELF_FAIL);
            EventBus.getDefault().post(shelfEvent);
            return;
        }
        mBookService.delFromBookShelf(bookId, bookType).compose(asyncRequest()).subscribe(new BaseObserver<DeleteBookBean>() {
            @Override
            public void onResponse(BaseResult<DeleteBookBean> baseResult, DeleteBookBean datas, Disposable disposable) {
                // Success needs a non-empty book_ids list. For example, ["b1"] posts
                // DEL_FROM_SHELF_SUCCESS with that list as obj and removes b1 from the stored
                // shelf info, while null data or an empty list posts DEL_FROM_SHELF_FAIL. Unlike
                // joinBookShelf, this observer neither checks disposal nor stores its Disposable.
                if (datas != null && !Utils.isEmptyList(datas.book_ids)) {
                    ShelfEvent shelfEvent = new ShelfEvent(ShelfEvent.DEL_FROM_SHELF_SUCCESS);
                    shelfEvent.obj = datas.book_ids;
                    if (datas.book_ids != null && datas.book_ids.size() > 0) {
                        SettingManager.getInstance().delShelfInfos(datas.book_ids);
                    }
                    EventBus.getDefault().post(shelfEvent);
                } else {
                    ShelfEvent shelfEvent = new ShelfEvent(ShelfEvent.DEL_FROM_SHELF_FAIL);
                    EventBus.getDefault().post(shelfEvent);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                ShelfEvent shelfEvent = new ShelfEvent(ShelfEvent.DEL_FROM_SHELF_FAIL);
                EventBus.getDefault().post(shelfEvent);
            }
        });
    }

    /**
     * The whole BaseResult goes to mBookLikeListView; the error path does not touch the view, so
     * its loading state is not dismissed there.
     */
    public void getBookLike(String bookId) {
        mBookService.getBookLike(bookId).compose(asyncRequest()).subscribe(new BaseObserver<List<BookInfo>>() {
            @Override
            public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> datas, Disposable disposable) {
                if (mBookLikeListView != null) {
                    mBookLikeListView.dismissLoading();
                    mBookLikeListView.showContent(baseResult);
                }
                mDisposables.add(mDisposable);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (mDisposable.isDisposed()) {
                    return;
                }
                mDisposables.add(mDisposable);
            }
        });
    }

    /**
     * Same flow as getBookLike, keyed by book id and type and delivered to mShakeBookListView.
     */
    public void getShakeBook(String bookId, String type) {
        mBookService.getShakeBook(bookId, type).compose(asyncRequest()).subscribe(new BaseObserver<List<BookInfo>>() {
            @Override
            public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> datas, Disposable disposable) {
                if (mShakeBookListView != null) {
                    mShakeBookListView.dismissLoading();
                    mShakeBookListView.showContent(baseResult);
                }
                mDisposables.add(mDisposable);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (mDisposable.isDisposed()) {
                    return;
                }
                mDisposables.add(mDisposable);
            }
        });
    }

    /**
     * Fire-and-forget: the outcome is only logged, and the Call is not stored in mCalls, so
     * detachView does not cancel it.
     */
    public void searchSuccess(String searchId) {
        mBookService.searchSuccess(searchId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("onResponse", response != null ? response.toString() : "");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("onFailure", (call != null ? call.toString() : "") + (t != null ? t.toString() : ""));
            }
        });
    }

    /**
     * 查询是否已订阅该书的更新提醒: 成功即已订阅, 出错即未订阅
     */
    public void queryUpdateBook(String bookId, BaseObserver<ShakeBean> observer) {
        // The caller's observer receives the result directly; this presenter keeps no reference to
        // its Disposable.
        mBookService.queryUpdateBook(bookId).compose(asyncRequest()).subscribe(observer);
    }

    /**
     * The caller's callback gets the raw response body; the Call is recorded first so that a
     * detach before completion cancels it.
     */
    public void addBookUpdate(String bookId, Callback<ResponseBody> callback) {
        Call<ResponseBody> call = mBookService.addBookUpdate(bookId);
        mCalls.add(call);
        call.enqueue(callback);
    }

    /**
     * Mirrors addBookUpdate, but removes the update reminder instead of adding it.
     */
    public void delBookUpdate(String bookId, Callback<ResponseBody> callback) {
        Call<ResponseBody> call = mBookService.delBookUpdate(bookId);
        mCalls.add(call);
        call.enqueue(callback);
    }
}
