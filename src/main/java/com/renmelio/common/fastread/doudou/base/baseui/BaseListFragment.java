/*
 * A paged list fragment built on a shared layout: subclasses provide the adapter and issue the
 * requests, and results come back through showContent or showError. mRequestParams.page is the one
 * page counter. Pull-to-refresh resets it to 1, reaching the bottom increments it, and a failed
 * later page decrements it, so the same page is requested next time. Results are appended to
 * mList, the empty layout shows only while mList is empty, and the adapter's no-more flag comes
 * from the page fields in the reply.
 */
package com.renmelio.common.fastread.doudou.base.baseui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.base.basemvp.BaseView;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表页面: 下拉刷新从第 1 页重新加载, 滑到底部加载下一页; 结果追加到 mList
 */
public abstract class BaseListFragment<T> extends BaseFragment implements BaseView<BaseResult<List<T>>>, EmptyLayout.OnRetryListener {
    // 无数据的错误码
    public static final int CODE_NO_DATA = -11282;

    /**
     * Holds every page loaded since the last refresh; the refresh path clears it before requesting
     * page 1.
     */
    protected List<T> mList = new ArrayList<>();
    protected BaseQuickAdapter mAdapter;
    protected RecyclerView mRecylerView;
    protected TwinklingRefreshLayout mSwipeRefresh;
    protected EmptyLayout mEmptyLayout;
    protected PageRequestParams mRequestParams = new PageRequestParams();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_common_refresh_rv, container, false);
        mRecylerView = view.findViewById(R.id.recyler_view);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        initRecyclerView();
        return view;
    }

    protected void initRecyclerView() {
        mAdapter = provideAdapter();
        RecyclerViewHelper.initRecyclerViewV(getActivity(), mRecylerView, mAdapter);
        mAdapter.setRequestDataListener(this::onLoadMore);
        mSwipeRefresh.setEnableRefresh(isSwipeRefreshEnable());
        SwipeRefreshHelper.init(mSwipeRefresh, () -> {
            // Clearing the list and resetting the page before the request keeps the new first page
            // from being appended to old rows.
            mList.clear();
            mRequestParams.page = 1;
            mAdapter.setIsNoMoreData(false);
            getContentAysnc(mRequestParams);
        });
        mEmptyLayout.setRetryListener(this);
    }

    /**
     * 滑到底部: 默认加载下一页; 自己记页码的页面改写它
     */
    protected void onLoadMore() {
        mRequestParams.page++;
        getContentAysnc(mRequestParams);
    }

    /**
     * 加载中显示在列表的空布局里, showContent 或出错时换掉
     */
    @Override
    public void showLoading(String text) {
        if (mEmptyLayout != null) {
            mEmptyLayout.setEmptyStatus(1);
        }
    }

    protected boolean isSwipeRefreshEnable() {
        return true;
    }

    protected abstract BaseQuickAdapter provideAdapter();

    protected abstract void getContentAysnc(PageRequestParams pageRequestParams);

    @Override
    public void showContent(BaseResult<List<T>> result) {
        // Ends the refresh or load-more indicator before the list changes.
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        // A result that fails isNotNull counts as no new data.
        List<T> data = BaseResult.isNotNull(result) ? result.result.data : null;
        if (data != null) {
            mList.addAll(data);
        }
        if (mList.isEmpty()) {
            showEmptyByCode(CODE_NO_DATA);
        } else if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
        // The last page stops load-more: cur_page 3 of total_page 3 calls noMoreData, while page 2
        // of 3 calls loadComplete; an empty page also stops it.
        if (data == null || data.isEmpty() || result.result.cur_page >= result.result.total_page) {
            mAdapter.noMoreData();
        } else {
            mAdapter.loadComplete();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int errCode, String errMsg) {
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        // 加载下一页失败时退回, 下次加载同一页
        if (mRequestParams.page > 1) {
            // For example, if page 3 fails, the counter goes back to 2 and the next load-more asks
            // for page 3 again; page 1 is never decremented.
            mRequestParams.page--;
        }
        mAdapter.loadComplete();
        // If rows are already shown, an error keeps them and only ends the loading state.
        if (mList.isEmpty()) {
            showEmptyByCode(errCode);
        }
    }

    /**
     * CODE_NO_DATA 显示无数据, 其它错误显示无网络(点击重试)
     */
    protected void showEmptyByCode(int code) {
        if (mEmptyLayout == null) {
            return;
        }
        mEmptyLayout.setEmptyStatus(code == CODE_NO_DATA ? 3 : 2);
    }

    @Override
    public void onRetry() {
        mRequestParams.page = 1;
        getContentAysnc(mRequestParams);
    }
}
