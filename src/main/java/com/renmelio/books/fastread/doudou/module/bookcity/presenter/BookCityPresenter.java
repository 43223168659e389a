/*
 * Runs the book-city network requests and sends each result either to a per-call INetCommCallback
 * or to one of four MvpView references that the host installs through setters. Every request
 * follows the same path. It checks connectivity, builds a BookCityService from the RetrofitHelper
 * singleton, composes the observable with the base presenter's asyncRequest transformer, and
 * subscribes a BaseObserver that unwraps the BaseResult. Callback methods pass on either the first
 * list element or the whole book list, and turn an empty list into error -11282. View methods hand
 * the whole BaseResult to showContent, and detachView clears the views so that later responses to
 * those methods are dropped.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.presenter;

import com.renmelio.books.fastread.doudou.module.book.bean.CategoryBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.SearchRequestParams;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.BookDetailsBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.ItemRefreshBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedCategoryBean;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.BookCityService;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.SelectedRequestParams;
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.base.basemvp.BasePresenter;
import com.renmelio.common.fastread.doudou.base.basemvp.MvpView;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

import java.util.List;

/**
 * The offline check works the same way in every method. It reports code -1 with "no net" and skips
 * the request, but only when the target callback or view is non-null. When nothing is registered,
 * the request is still sent.
 */
public class BookCityPresenter extends BasePresenter {

    /**
     * Receives the selected-book lists from getSelectFinishedBooks. It is null until setMvpView is
     * called and becomes null again after detachView.
     */
    MvpView<BaseResult<List<SelectedBean>>> mMvpView;
    /**
     * Receives the full category list from getAllCategories and its offline or failure errors.
     */
    MvpView<BaseResult<List<SelectedCategoryBean>>> mCategoryView;
    /**
     * Shared target of both doSearch and userSearch.
     */
    MvpView<BaseResult<List<BookInfo>>> mBookView;
    /**
     * Only assigned by setBookDetailsView and cleared by detachView.
     */
    MvpView<BaseResult<BookDetailsBean>> mBookDetailsView;

    /**
     * The parameter is a raw MvpView, so the field's BaseResult<List<BookInfo>> type argument is
     * not checked at compile time. The caller must pass a view that accepts book lists.
     */
    public void setBookView(MvpView mBookView) {
        this.mBookView = mBookView;
    }

    /**
     * Raw parameter like the other setters, so the compiler does not check the BookDetailsBean
     * type argument.
     */
    public void setBookDetailsView(MvpView mBookDetailsView) {
        this.mBookDetailsView = mBookDetailsView;
    }

    /**
     * lifecycleSubject goes to BasePresenter, whose asyncRequest transformer every request in this
     * class is composed with.
     */
    public BookCityPresenter(Subject<Integer> lifecycleSubject) {
        super(lifecycleSubject);

        RetrofitHelper.getInstance().createService(BookCityService.class);
    }

    /**
     * Must be set before getSelectFinishedBooks runs, because a null view at response time
     * silently drops the result.
     */
    public void setMvpView(MvpView mvpView) {
        this.mMvpView = mvpView;
    }

    /**
     * Target of getAllCategories. If it is unset, that method still sends its request but shows
     * nothing.
     */
    public void setCategoryView(MvpView mCategoryView) {
        this.mCategoryView = mCategoryView;
    }

    /**
     * Loads one page of a selected-section item and returns only the first SelectedBean of the
     * response. bean and bean.selectedItem must be non-null, because both are dereferenced before
     * any check.
     */
    public void getSelectedItem(final ItemRefreshBean bean, final INetCommCallback<SelectedBean> callback) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        SelectedRequestParams params = new SelectedRequestParams();
        params.type_name = bean.selectedItem.type;
        // The page number is computed by BookCityUtils.updateItemPage from the whole bean, so the
        // paging rule lives there and not here.
        params.page = BookCityUtils.updateItemPage(bean);
        // Page size comes from the page_info.num string. For example, "10" gives num 10, while a
        // non-numeric value throws NumberFormatException here, before any request is made. A
        // missing page_info falls back to a size of 6.
        if (bean.selectedItem.page_info != null) {
            params.num = Integer.parseInt(bean.selectedItem.page_info.num);
        } else {
            params.num = 6;
        }

        // A new service proxy is created on each call from the RetrofitHelper singleton rather
        // than kept in a field.
        BookCityService mService = RetrofitHelper.getInstance().createService(BookCityService.class);
        mService.getSelectedItem(params)
                .compose(this.<BaseResult<List<SelectedBean>>>asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> selectedBeans, Disposable disposable) {
                        if (callback != null) {
                            // A null or empty list is reported as error -11282 with "nodata".
                            // Otherwise the caller sees only element 0, and any further elements
                            // are discarded.
                            if (com.renmelio.common.fastread.doudou.common.util.Utils.isEmptyList(selectedBeans)) {
                                callback.onError(-11282, "nodata");
                            } else {
                                callback.onResponse(selectedBeans.get(0));
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // super.onError runs first so that BaseObserver's own error handling
                        // happens before the caller is told.
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Takes no request parameters, so every call asks for the same data. It reports only the first
     * SelectedBean, or -11282 with "no data" when the list is empty.
     */
    public void getMaleSwitchCategory(final INetCommCallback<SelectedBean> callback) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        BookCityService mService = RetrofitHelper.getInstance().createService(BookCityService.class);
        mService.getMaleSwitchCategory()
                .compose(this.<BaseResult<List<SelectedBean>>>asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> selectedBeans, Disposable disposable) {
                        if (!com.renmelio.common.fastread.doudou.common.util.Utils.isEmptyList(selectedBeans)) {
                            if (callback != null) {
                                callback.onResponse(selectedBeans.get(0));
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(-11282, "no data");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Mirror of getMaleSwitchCategory; the only difference is the service method it calls.
     */
    public void getFemaleSwitchCategory(final INetCommCallback<SelectedBean> callback) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        BookCityService mService = RetrofitHelper.getInstance().createService(BookCityService.class);
        mService.getFemaleSwitchCategory()
                .compose(this.<BaseResult<List<SelectedBean>>>asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> selectedBeans, Disposable disposable) {
                        if (!com.renmelio.common.fastread.doudou.common.util.Utils.isEmptyList(selectedBeans)) {
                            if (callback != null) {
                                callback.onResponse(selectedBeans.get(0));
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(-11282, "no data");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Requests a hot-label section and reduces the returned list to its first SelectedBean.
     */
    public void getHotLabel(ItemRefreshBean bean, final INetCommCallback<SelectedBean> callback) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        SelectedRequestParams params = new SelectedRequestParams();
        // type_name is read from bean.type, not from bean.selectedItem.type as in getSelectedItem.
        params.type_name = bean.type;
        // Page and size are filled only when page_info exists. Otherwise both keep the
        // SelectedRequestParams defaults, unlike getSelectedItem, which falls back to a size of 6.
        // A non-numeric num throws NumberFormatException before the request is sent.
        if (bean != null && bean.selectedItem.page_info != null) {
            params.page = BookCityUtils.updateItemPage(bean);
            params.num = Integer.parseInt(bean.selectedItem.page_info.num);
        }

        BookCityService mService = RetrofitHelper.getInstance().createService(BookCityService.class);
        mService.getHotLabel(params)
                .compose(this.<BaseResult<List<SelectedBean>>>asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> selectedBeans, Disposable disposable) {
                        if (!Utils.isEmptyList(selectedBeans)) {
                            if (callback != null) {
                                callback.onResponse(selectedBeans.get(0));
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(-11282, "no data");
                            }
                        }

                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Loads the full category list for mCategoryView. The "0" argument is fixed, so callers cannot
     * choose it here, unlike book_source in getSubCategories.
     */
    public void getAllCategories() {
        // View-based methods report the offline case through showError instead of a callback.
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext()) && mCategoryView != null) {
            mCategoryView.showError(-1, "no net");
            return;
        }

        BookCityService mService = RetrofitHelper.getInstance().createService(BookCityService.class);
        mService.getAllCategories("0")
                .compose(this.<BaseResult<List<SelectedCategoryBean>>>asyncRequest())
                .subscribe(new BaseObserver<List<SelectedCategoryBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedCategoryBean>> baseResult, List<SelectedCategoryBean> selectedCategoryBeans, Disposable disposable) {
                        // Content is shown only when BaseResult.isNotNull accepts the result.
                        // Otherwise the view receives neither content nor an error.
                        if (mCategoryView != null && BaseResult.isNotNull(baseResult)) {
                            if (mCategoryView != null) {
                                mCategoryView.showContent(baseResult);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (mCategoryView != null) {
                            mCategoryView.showError(code, msg);
                        }
                    }
                });
    }


    /**
     * Fetches one CategoryBean for the given book_source and passes it straight to the callback,
     * with none of the empty checks that the list-returning methods apply.
     */
    public void getSubCategories(String book_source, final INetCommCallback<CategoryBean> callback) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        BookCityService mService = RetrofitHelper.getInstance().createService(BookCityService.class);
        mService.getSubCategories(book_source)
                .compose(this.<BaseResult<CategoryBean>>asyncRequest())
                .subscribe(new BaseObserver<CategoryBean>() {
                    @Override
                    public void onResponse(BaseResult<CategoryBean> baseResult, CategoryBean categoryBean, Disposable disposable) {
                        if (callback != null) {
                            callback.onResponse(categoryBean);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * rootPath is passed together with params to getMaleOrFemaleSelectFinished. Results go to
     * mMvpView after the same isNotNull filter that getAllCategories uses.
     */
    public void getSelectFinishedBooks(PageRequestParams params, String rootPath) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext()) && mMvpView != null) {
            mMvpView.showError(-1, "no net");
            return;
        }

        BookCityService mService = RetrofitHelper.getInstance().createService(BookCityService.class);
        mService.getMaleOrFemaleSelectFinished(params, rootPath)
                .compose(this.<BaseResult<List<SelectedBean>>>asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> selectedBeans, Disposable disposable) {
                        if (mMvpView != null && BaseResult.isNotNull(baseResult)) {
                            mMvpView.showContent(baseResult);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (mMvpView != null) {
                            mMvpView.showError(code, msg);
                        }
                    }
                });
    }

    /**
     * Delivers the whole hot-search book list rather than its first element, and an empty list
     * becomes error -11282.
     */
    public void getHotSearch(final INetCommCallback<List<BookInfo>> callback) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        BookCityService mService = RetrofitHelper.getInstance().createService(BookCityService.class);
        mService.getHotSearch()
                .compose(this.<BaseResult<List<BookInfo>>>asyncRequest())
                .subscribe(new BaseObserver<List<BookInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> bookInfos, Disposable disposable) {
                        // The empty check covers both a null list and a zero-length one, so the
                        // callback never receives an empty list.
                        if (!Utils.isEmptyList(bookInfos)) {
                            if (callback != null) {
                                callback.onResponse(bookInfos);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(-11282, "no data");
                            }
                        }

                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * userFlag 0 selects getSearchYouLike, and any other value, such as 1 or -1, selects
     * getSearchYouWenLike. Both endpoints take the same params and share the same empty-list
     * handling below.
     */
    public void getSearchYouLike(int userFlag, PageRequestParams params, final INetCommCallback<List<BookInfo>> callback) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        BookCityService mService = RetrofitHelper.getInstance().createService(BookCityService.class);
        Observable<BaseResult<List<BookInfo>>> observable;
        if (userFlag == 0) {
            observable = mService.getSearchYouLike(params);
        } else {
            observable = mService.getSearchYouWenLike(params);
        }

        observable.compose(this.<BaseResult<List<BookInfo>>>asyncRequest())
                .subscribe(new BaseObserver<List<BookInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> bookInfos, Disposable disposable) {
                        if (!Utils.isEmptyList(bookInfos)) {
                            if (callback != null) {
                                callback.onResponse(bookInfos);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(-11282, "no data");
                            }
                        }

                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Delivers the whole match list to the callback. Unlike doSearch, it treats an empty result as
     * error -11282, so callers get an error instead of an empty list.
     */
    public void doFuzzySearch(SearchRequestParams params, final INetCommCallback<List<BookInfo>> callback) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        BookCityService mService = RetrofitHelper.getInstance().createService(BookCityService.class);
        mService.doFuzzySearch(params)
                .compose(this.<BaseResult<List<BookInfo>>>asyncRequest())
                .subscribe(new BaseObserver<List<BookInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> bookInfos, Disposable disposable) {
                        if (!Utils.isEmptyList(bookInfos)) {
                            if (callback != null) {
                                callback.onResponse(bookInfos);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(-11282, "no data");
                            }
                        }

                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Sends the full BaseResult to mBookView without filtering, so an empty result reaches
     * showContent rather than showError.
     */
    public void doSearch(SearchRequestParams params) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext()) && mBookView != null) {
            mBookView.showError(-1, "no net");
            return;
        }

        BookCityService mService = RetrofitHelper.getInstance().createService(BookCityService.class);
        mService.doSearch(params)
                .compose(this.<BaseResult<List<BookInfo>>>asyncRequest())
                .subscribe(new BaseObserver<List<BookInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> bookInfos, Disposable disposable) {
                        if (mBookView != null) {
                            mBookView.showContent(baseResult);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (mBookView != null) {
                            mBookView.showError(code, msg);
                        }
                    }
                });
    }

    /**
     * Delivers results exactly as doSearch does, but takes PageRequestParams and calls the
     * userSearch endpoint; both methods write to mBookView.
     */
    public void userSearch(PageRequestParams params) {
        if (!NetUtils.isNetworkAvailable(MainApplication.getAppContext()) && mBookView != null) {
            mBookView.showError(-1, "no net");
            return;
        }

        BookCityService mService = RetrofitHelper.getInstance().createService(BookCityService.class);
        mService.userSearch(params)
                .compose(this.<BaseResult<List<BookInfo>>>asyncRequest())
                .subscribe(new BaseObserver<List<BookInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> bookInfos, Disposable disposable) {
                        if (mBookView != null) {
                            mBookView.showContent(baseResult);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (mBookView != null) {
                            mBookView.showError(code, msg);
                        }
                    }
                });
    }

    /**
     * Calls super first, then nulls all four views so that responses arriving later hit the null
     * checks and are dropped. Callbacks given to the callback-style methods are not stored here,
     * so this does not clear them.
     */
    @Override
    public void detachView() {
        super.detachView();
        mMvpView = null;
        mCategoryView = null;
        mBookView = null;
        mBookDetailsView = null;
    }
}
