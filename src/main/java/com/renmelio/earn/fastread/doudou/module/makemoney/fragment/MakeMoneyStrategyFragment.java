/*
 * Shows a vertical list of strategy items under a header view, with data fetched by a
 * MakeMoneyPresenter that reports back to this fragment as its strategy view. onCreateView builds
 * everything: it creates and binds the presenter, finds the list, refresh and empty widgets, and
 * attaches an adapter with a header and a spacer footer. It then sends the first strategy request
 * and wires pull-to-refresh. The presenter's callbacks land in showContent or showError, and both
 * end the refresh animation and hide the empty layout. The presenter is detached in onDestroy.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.common.fastread.doudou.base.basemvp.BaseView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.view.BetterRecyclerView;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.adapter.MakeMoneyStrategyAdapter;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.MakeMoneyStrategyBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;
import com.renmelio.earn.fastread.doudou.module.makemoney.view.MakeMoneyStrategyHeaderLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MakeMoneyStrategyFragment extends BaseFragment implements BaseView<BaseResult<List<MakeMoneyStrategyBean>>> {
    private MakeMoneyPresenter mPresenter;
    private MakeMoneyStrategyHeaderLayout mMakeMoneyHeaderLayout;
    private MakeMoneyStrategyAdapter mAdapter;
    /**
     * Handed to the adapter at construction; later results go through mAdapter.setData and are not
     * written back here.
     */
    private List<MakeMoneyStrategyBean> mDatas = new ArrayList<>();

    protected BetterRecyclerView mRecylerView;
    protected TwinklingRefreshLayout mSwipeRefresh;
    protected EmptyLayout mEmptyLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_common_refresh_rv, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The presenter is created during view inflation with the fragment's lifecycle subject, so
        // it exists only after onCreateView; onDestroy relies on that.
        mPresenter = new MakeMoneyPresenter(lifeCyclerSubject);
        // Registering this fragment as the strategy view is what routes the presenter's results
        // into showContent and showError.
        mPresenter.setStrategyView(this);
        mRecylerView = view.findViewById(R.id.recyler_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mRecylerView.setBackgroundColor(getContext().getResources().getColor(R.color.make_money_strategy_bg_color));
        SwipeRefreshHelper.init(mSwipeRefresh, () -> mPresenter.getTaskList());
        mMakeMoneyHeaderLayout = new MakeMoneyStrategyHeaderLayout(getActivity());
        mAdapter = new MakeMoneyStrategyAdapter(getActivity(), mDatas);
        // The header is added before the adapter is attached to the RecyclerView, so it is the
        // first row once the list appears.
        mAdapter.addHeaderView(mMakeMoneyHeaderLayout);
        RecyclerViewHelper.initRecyclerViewV(getActivity(), mRecylerView, mAdapter);

        // The first load is sent once, when the view is built; the argument 21 is passed through
        // unchanged.
        mPresenter.getStrategyHelpList(21);
        SwipeRefreshHelper.init(mSwipeRefresh, () -> mPresenter.getStrategyHelpList(21));

        mEmptyLayout.setBackgroundBgColor(getResources().getColor(R.color.day_night_bg_color));

        // The footer spacer is at least 20dp, converted to pixels by dip2px, and shares the empty
        // layout's background colour to leave a gap below the last item.
        View emptyView = new View(getActivity());
        emptyView.setBackgroundColor(getResources().getColor(R.color.day_night_bg_color));
        emptyView.setMinimumHeight(DisplayUtils.dip2px(getActivity(), 20));

        mAdapter.addFooterView(emptyView);
        // Records a page-view statistic tagged with the current login status each time the view is
        // created.
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION10);
    }

    @Override
    public void showContent(BaseResult<List<MakeMoneyStrategyBean>> result) {
        dismissLoading();
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        // A null or empty result skips setData, so the previously shown list stays in place.
        if (BaseResult.isNotNull(result)) {
            mAdapter.setData(result.result.data);
        }
    }

    @Override
    public void showError(int errCode, String errMsg) {
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        dismissLoading();
    }

    @Override
    public void dismissLoading() {
        // The null check covers calls made before initView has found the empty layout.
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }
}
