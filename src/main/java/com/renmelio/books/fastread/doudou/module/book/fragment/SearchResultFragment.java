/*
 * Runs a keyword search through the presenter, gathers every returned page into mAllBookList and
 * shows only the books that pass four local filter positions. When the last search page is reached
 * and nothing passes the filters, it switches mResultModel to 1 and shows recommendations instead.
 * Those come from the SettingManager cache, or from userSearch when the cache is empty.
 * onActivityCreated must run before any search, because it creates both request objects, registers
 * this fragment as SearchActivity's callback and subscribes to shelf events. Shelf events flip
 * join_bookcase on matching rows.
 */
package com.renmelio.books.fastread.doudou.module.book.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.activity.SearchActivity;
import com.renmelio.books.fastread.doudou.module.book.adapter.SearchResultAdapter;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.SearchRequestParams;
import com.renmelio.books.fastread.doudou.module.book.view.AdSearchResultHeaderLayout;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchResultFragment extends BaseListFragment<BookInfo> implements SearchActivity.CallBack {

    /**
     * Built at field initialisation; it gets its view only in onActivityCreated.
     */
    BookCityPresenter mPresenter = new BookCityPresenter(lifeCyclerSubject);
    String mKeyWord;
    AdSearchResultHeaderLayout mAdSearchResultHeaderLayout;
    /**
     * Page cursor for the recommendation list (mResultModel 1); mRequestParams pages the keyword
     * search.
     */
    PageRequestParams mPageRequestParams;
    /**
     * Set once a search page reports more pages. Only reSetScreeningConditions clears it.
     * onScreening reads it to decide whether to fetch more search results or fall back to
     * recommendations.
     */
    boolean isSearchMore;


    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.setBookView(this);
        // A SearchRequestParams is required, because getContentAysnc and startSearch cast
        // mRequestParams to it.
        mRequestParams = new SearchRequestParams();
        mPageRequestParams = new PageRequestParams();
        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) (getActivity())).setCallBack(this);
        }
        EventBus.getDefault().register(this);
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION22);
    }

    // 筛选条件
    int mStatusPosition = 0;
    int mWordCountPosition = 0;
    int mCategoryPosition = 0;
    int mMoneyCategoryPosition = 0;

    /**
     * Unfiltered search results from page 1 up to the current page; mList holds only the filtered
     * view of it.
     */
    List<BookInfo> mAllBookList = new ArrayList<>();

    /**
     * 0 means keyword results filtered locally from mAllBookList; 1 means the recommendation list
     * loaded page by page into mList.
     */
    int mResultModel = 0;


    @Override
    public void showContent(BaseResult<List<BookInfo>> data) {

        // In search mode, page 1 resets the accumulated results. Each later page is appended, and
        // then the whole list is filtered again.
        if (mResultModel == 0) {
            if (mRequestParams.page == 1) {
                mAllBookList.clear();
                mAdapter.setIsNoMoreData(false);
            }

            mAllBookList.addAll(data.result.data);

            onScreening();

            if (mEmptyLayout != null) {
                mEmptyLayout.hide();
            }
            SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);

            // Example: total_page 3 and page 3 just loaded. If the filters leave mList empty,
            // recommendations are shown; otherwise the adapter is marked as having no more data.
            if (mRequestParams.page >= data.result.total_page) {
                if (mList.size() == 0) {
                    mResultModel = 1;
                    mPageRequestParams.page = 1;
                    //如果有缓存的搜索推荐数据，则直接展示
                    List<BookInfo> bookInfos = SettingManager.getInstance().getSearchBookInfos();
                    if (Utils.isEmptyList(bookInfos)) {
                        mPageRequestParams = new PageRequestParams();
                        getContentAysnc(mPageRequestParams);
                    } else {
                        // The header shows the keyword, and whether any raw search result existed,
                        // above the recommendations.
                        mAdSearchResultHeaderLayout.hideOrShow(false, mKeyWord, mAllBookList.size() > 0 ? true : false);
                        // Cached items count as page 1, so the next load-more asks for page 2.
                        ++mPageRequestParams.page;
                        mList.addAll(bookInfos);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mAdapter.noMoreData();
                }
            } else {
                // The page is advanced here, so onLoadMore and onScreening request the next page
                // directly.
                mRequestParams.page++;
                isSearchMore = true;
                // If this page's books were all filtered out, the next page is fetched at once.
                // Example: page 1 of 3 yields 0 matches, so page 2 is requested with no user
                // action.
                if (mList.size() == 0) {
                    mResultModel = 0;
                    getContentAysnc(mRequestParams);
                }
            }

        } else {
            // Recommendation mode. The header shows the keyword and whether the raw search found
            // anything.
            mAdSearchResultHeaderLayout.hideOrShow(false, mKeyWord, mAllBookList.size() > 0 ? true : false);
            if (mPageRequestParams.page == 1) {
                // Caches the first recommendation page for later fallbacks, even when it is empty.
                SettingManager.getInstance().saveSearchBookInfos(data.result.data);
                // An empty first page with nothing on screen shows the empty layout with code
                // -11282 and skips the adapter refresh.
                if (Utils.isEmptyList(data.result.data) && mList.size() <= 0) {
                    if (mEmptyLayout == null) {
                        return;
                    }
                    showEmptyByCode(-11282);
                    SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
                    return;
                }
                mList.clear();
                mAdapter.setIsNoMoreData(false);
            }

            mList.addAll(data.result.data);


            if (mEmptyLayout != null) {
                mEmptyLayout.hide();
            }
            SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);

            if (mPageRequestParams.page >= data.result.total_page) {
                mAdapter.noMoreData();
            } else {
                ++mPageRequestParams.page;
            }
        }
        handleHeaderSearchReuslt();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reports to SearchActivity whether the raw search found anything. The keyword is highlighted
     * only in search mode; an empty keyword leaves the adapter's keyword unchanged.
     */
    private void handleHeaderSearchReuslt() {
        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) (getActivity())).setSearchState(mAllBookList.size() > 0);
        }
        if (!TextUtils.isEmpty(mKeyWord)) {
            ((SearchResultAdapter) mAdapter).setKeyWord(mResultModel == 0 ? mKeyWord : "");
        }
    }


    @Override
    protected BaseQuickAdapter provideAdapter() {
        mAdapter = new SearchResultAdapter(getActivity(), mList);
        mAdSearchResultHeaderLayout = new AdSearchResultHeaderLayout(getActivity());
        // Passing true first is the state restored at each new search, and again when filtered
        // results exist.
        mAdSearchResultHeaderLayout.hideOrShow(true, "", true);
        mAdapter.addHeaderView(mAdSearchResultHeaderLayout);
        return mAdapter;
    }

    @Override
    protected void getContentAysnc(PageRequestParams pageRequestParams) {
        if (mResultModel == 0) {
            mPresenter.doSearch((SearchRequestParams) pageRequestParams);
        } else {
            mPresenter.userSearch(pageRequestParams);
        }
    }

    // showContent already advanced the page of the current model
    @Override
    protected void onLoadMore() {
        getContentAysnc(mResultModel == 0 ? mRequestParams : mPageRequestParams);
    }

    @Override
    public void doSearch(String text, String str) {
        startSearch(text, str);
    }

    /**
     * Starts a new keyword search at page 1 with 40 items per page. Filter positions are kept, so
     * onScreening applies the previous filters to the new results.
     */
    private void startSearch(String text, String str) {
        mAdSearchResultHeaderLayout.hideOrShow(true, "", true);
        mSwipeRefresh.setEnableRefresh(true);
        mKeyWord = text;
        mRequestParams.page = 1;
        mRequestParams.num = 40;
        ((SearchRequestParams) mRequestParams).keyword = mKeyWord;
        showLoading(null);
        // Must be set before getContentAysnc, which picks the endpoint from this value.
        mResultModel = 0;
        getContentAysnc(mRequestParams);
        AdPresenter.pvuvStaticsSearch(text);
    }

    //用户输入的时候
    @Override
    public void clearInput() {

        if (mAdapter != null && mList != null) {
            mList.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVagueNoData() {
        //即时搜索无数据，改变空布局状态
        if (null != mEmptyLayout) {
            mEmptyLayout.setEmptyStatus(3);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShelfEvent(ShelfEvent shelfEvent) {
        // Rows are matched by book_id. The adapter position is offset by the header count, because
        // the header sits before the first list item.
        switch (shelfEvent.code) {
            case ShelfEvent.ADD_TO_SHELF_SUCCESS:
                BookInfo bookInfo = (BookInfo) shelfEvent.obj;
                if (bookInfo != null && !Utils.isEmptyList(mList)) {
                    for (int i = 0; i < mList.size(); i++) {
                        if (TextUtils.equals(bookInfo.book_id, mList.get(i).book_id)) {
                            mList.get(i).join_bookcase = "1";
                            mAdapter.notifyItemChanged(i + mAdapter.getHeaderViewsCount());
                            // The toast appears once for each matching row.
                            ToastUtil.showStaticMessage("加入书架成功");
                        }
                    }
                }
                break;
            case ShelfEvent.DEL_FROM_SHELF_SUCCESS:
                // For deletions, obj is a list of book ids. Every matching row in mList is set
                // back to "0".
                List<String> bookIds = (List<String>) shelfEvent.obj;
                if (!Utils.isEmptyList(bookIds) && !Utils.isEmptyList(mList)) {
                    for (String bookId : bookIds) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (TextUtils.equals(bookId, mList.get(i).book_id)) {
                                mList.get(i).join_bookcase = "0";
                                mAdapter.notifyItemChanged(i + mAdapter.getHeaderViewsCount());
                            }
                        }
                    }
                }
                break;
        }
    }


    /**
     * 顶部筛选回调
     *
     * @param statusPosition        书籍状态
     * @param wordPosition          书籍字数区间
     * @param categoryPosition      类目
     * @param moneyCategoryPosition 收费类型
     */
    public void onScreening(int statusPosition, int wordPosition, int categoryPosition, int moneyCategoryPosition) {
        // Stores the new positions, then filters the already loaded results again without a
        // request.
        mStatusPosition = statusPosition;
        mWordCountPosition = wordPosition;
        mCategoryPosition = categoryPosition;
        mMoneyCategoryPosition = moneyCategoryPosition;
        onScreening();

        // Filtered results exist, so the screen returns to search mode.
        if (mList.size() != 0) {
            mResultModel = 0;
            mAdSearchResultHeaderLayout.hideOrShow(true, "", true);
        } else {
            // Nothing matches. If more search pages remain, the next page is fetched, since
            // showContent already advanced mRequestParams.page.
            if (isSearchMore) {
                getContentAysnc(mRequestParams);
            } else {
                mResultModel = 1;
                mPageRequestParams.page = 1;
                //如果有缓存的搜索推荐数据，则直接展示
                List<BookInfo> bookInfos = SettingManager.getInstance().getSearchBookInfos();
                if (Utils.isEmptyList(bookInfos)) {
                    mPageRequestParams = new PageRequestParams();
                    getContentAysnc(mPageRequestParams);
                } else {

                    mAdSearchResultHeaderLayout.hideOrShow(false, mKeyWord, mAllBookList.size() > 0 ? true : false);
                    ++mPageRequestParams.page;
                    mList.addAll(bookInfos);
                    mAdapter.notifyDataSetChanged();
                }
                // Clearing the keyword makes handleHeaderSearchReuslt skip setting the adapter's
                // keyword. The header has already been given the old keyword on the line above.
                mKeyWord = "";
                handleHeaderSearchReuslt();
            }
        }
    }

    /**
     * All four filters return to 0 (no filtering) and isSearchMore is cleared, so an empty
     * filtered result goes straight to recommendations.
     */
    public void reSetScreeningConditions() {
        mStatusPosition = 0;
        mWordCountPosition = 0;
        mCategoryPosition = 0;
        mMoneyCategoryPosition = 0;
        isSearchMore = false;
    }


    /**
     * Rebuilds mList from mAllBookList; a book must pass every active filter.
     */
    private void onScreening() {
        long count;
        List<BookInfo> tempList = new ArrayList<>();
        for (BookInfo bookInfo : mAllBookList) {
            // Status position p keeps books whose writing_process equals p - 1; for example,
            // position 1 keeps "0".
            if (mStatusPosition != 0 && !TextUtils.equals(bookInfo.writing_process, String.valueOf(mStatusPosition - 1))) {
                continue;
            }
            // Category position p keeps books whose site equals p itself, with no offset.
            if (mCategoryPosition != 0 && !TextUtils.equals(bookInfo.site, String.valueOf(mCategoryPosition))) {
                continue;
            }
            if (mMoneyCategoryPosition != 0) {
                // Position 2 keeps books whose book_source is "0" or empty; any other non-zero
                // position keeps only "1".
                if (mMoneyCategoryPosition == 2) {
                    if (!TextUtils.equals(bookInfo.book_source, "0") && !TextUtils.isEmpty(bookInfo.book_source)) {
                        continue;
                    }
                } else {
                    if (!TextUtils.equals(bookInfo.book_source, "1")) {
                        continue;
                    }
                }
            }
            count = bookInfo.word_count;
            // Bounds are inclusive. Position 1 is up to 100000, 2 is 100000 to 300000, 3 is 300000
            // to 500000, 4 is 500000 to 1000000 and 5 is 1000000 or more. A position above 5 keeps
            // nothing.
            switch (mWordCountPosition) {
                case 0:
                    tempList.add(bookInfo);
                    break;
                case 1:
                    if (count <= 100000L) {
                        tempList.add(bookInfo);
                    }
                    break;
                case 2:
                    if (100000L <= count && count <= 300000L) {
                        tempList.add(bookInfo);
                    }
                    break;
                case 3:
                    if (300000L <= count && count <= 500000L) {
                        tempList.add(bookInfo);
                    }
                    break;
                case 4:
                    if (500000L <= count && count <= 1000000L) {
                        tempList.add(bookInfo);
                    }
                    break;
                case 5:
                    if (count >= 1000000L) {
                        tempList.add(bookInfo);
                    }
                    break;
            }

        }

        mList.clear();
        mList.addAll(tempList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
        // Pairs with the register call in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
