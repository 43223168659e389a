/*
 * Drives the bookshelf screen. It loads shelf books through ShelfModel, showing the disk-cached
 * list first and then the network list merged with SettingManager's stored shelf info. It also
 * loads and deletes recent-reading entries. Results reach the ShelfView only while
 * isViewAttached() is true, and detachView cancels the model's outstanding requests before
 * detaching.
 */
package com.renmelio.books.fastread.doudou.module.book.presenter;

import android.text.TextUtils;

import com.renmelio.books.fastread.doudou.module.book.bean.WrapBookInfos;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.base.basemvp.BasePresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ShelfRequestParams;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import io.reactivex.subjects.Subject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShelfPresenter extends BasePresenter<ShelfView> {

    ShelfModel mShelfModel = new ShelfModel();

    public ShelfPresenter(Subject<Integer> pauseAndDestroyObservale) {
        super(pauseAndDestroyObservale);
    }

    /**
     * Only the loading indicator depends on the flag; the fetch runs either way.
     */
    public void getContentInfo(boolean showLoading) {
        if (showLoading) {
            mMvpView.showLoading(null);
        }
        getShelfBooks();
    }

    /**
     * The callback may run twice. Cached books are shown as they are, while network books are
     * merged with stored flags, shown, and then saved.
     */
    public void getShelfBooks() {
        final String key = SettingManager.getShelfBookKey();
        mShelfModel.getShelfBookList(key, new INetCommCallback<WrapBookInfos>() {
            @Override
            public void onResponse(WrapBookInfos wrapBookInfos) {
                if (!isViewAttached()) {
                    return;
                }
                // Holds whichever list arrived last, cached or network.
                mBookInfos = wrapBookInfos.bookInfos;
                mMvpView.dismissLoading();
                if (!wrapBookInfos.isFromNet) {
                    mMvpView.showContent(wrapBookInfos.bookInfos);
                    return;
                }
                List<BookInfo> cacheBooks = SettingManager.getInstance().getShelfInfos();
                List<BookInfo> netBooks = wrapBookInfos.bookInfos;
                if (!Utils.isEmptyList(netBooks)) {
                    // Each network book whose id matches a stored one gets a flag from
                    // last_chapter_time. For example, stored "t1" against network "t2" sets
                    // is_updated to true, while an equal time keeps the stored flag. Books with no
                    // stored match keep the flag the server sent, and with duplicate stored ids
                    // the last entry wins.
                    if (!Utils.isEmptyList(cacheBooks)) {
                        for (int i = 0; i < cacheBooks.size(); i++) {
                            String cacheBookid = cacheBooks.get(i).book_id;
                            String cacheUpdateTime = cacheBooks.get(i).last_chapter_time;
                            boolean isUpdated = cacheBooks.get(i).is_updated;
                            for (int p = 0; p < netBooks.size(); p++) {
                                if (netBooks.get(p).book_id.equals(cacheBookid)) {
                                    if (!TextUtils.equals(netBooks.get(p).last_chapter_time, cacheUpdateTime)) {
                                        netBooks.get(p).is_updated = true;
                                    } else {
                                        netBooks.get(p).is_updated = isUpdated;
                                    }
                                }
                            }
                        }
                    }
                }
                mMvpView.showContent(netBooks);
                for (BookInfo bookInfo : netBooks) {
                    // Chapter counts are stored per book, with an empty chapter_count counted as
                    // 0; for example, "" stores 0 and "35" stores 35.
                    SettingManager.getInstance().saveBookChapterCount(bookInfo.book_id, Integer.parseInt(TextUtils.isEmpty(bookInfo.chapter_count) ? "0" : bookInfo.chapter_count));
                }
                // Saving after the merge makes this network list, with its is_updated flags, the
                // baseline for the next comparison.
                SettingManager.getInstance().saveShelfInfos(netBooks);
            }

            @Override
            public void onError(int code, String msg) {
                if (!isViewAttached()) {
                    return;
                }
                mMvpView.dismissLoading();
                showErr();
            }
        });
    }

    private void showErr() {

    }

    public void getRecentInfos(ShelfRequestParams params) {
        // This sets the field on the caller's own params object.
        params.get_intro_info = "1";
        mShelfModel.getRecentInfos(params, new INetCommCallback<BaseResult<List<BookInfo>>>() {
            @Override
            public void onResponse(BaseResult<List<BookInfo>> baseResult) {
                if (!isViewAttached()) {
                    return;
                }
                mMvpView.dismissLoading();
                mMvpView.showContent(baseResult.result.data);
            }

            @Override
            public void onError(int code, String msg) {
                if (!isViewAttached()) {
                    return;
                }
                mMvpView.dismissLoading();
                mMvpView.showError(code, msg);
            }
        });
    }

    List<BookInfo> mBookInfos;

    /**
     * Unlike the loaders, these callbacks do not check isViewAttached. They only show a toast and,
     * on success, post a DELETE_RECENT_BOOK event carrying the returned list.
     */
    public void deleteRecentBook(String bookId, String bookType) {
        mShelfModel.deleteRecentBook(bookId, bookType, new INetCommCallback<List<String>>() {
            @Override
            public void onResponse(List<String> obj) {
                ToastUtil.showMessage(MainApplication.getAppContext(), "删除成功");
                ShelfEvent shelfEvent = new ShelfEvent(ShelfEvent.DELETE_RECENT_BOOK);
                shelfEvent.obj = obj;
                EventBus.getDefault().post(shelfEvent);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showMessage(MainApplication.getAppContext(), "删除失败");
            }
        });
    }

    /**
     * Outstanding model requests are cancelled before the base class detaches the view.
     */
    @Override
    public void detachView() {
        mShelfModel.cancel();
        super.detachView();
    }

}
