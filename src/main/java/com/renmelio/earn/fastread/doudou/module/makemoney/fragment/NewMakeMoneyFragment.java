/*
 * Shows a list of TaskEntity tasks under a header, with pull-to-refresh, an empty or error layout
 * with retry, and EventBus-driven reloads. onCreate creates the presenter and registers on the
 * bus. onCreateView builds the widgets, and onActivityCreated binds this fragment as the task-list
 * view and triggers the first load and header refresh. Login, info-update and task events refresh
 * the header, then reload or patch the list held in mDatas. That list is shared by showContent,
 * showError and handleTaskEvent. Teardown is split: onDestroyView detaches the header, and
 * onDestroy detaches the presenter and unregisters from the bus.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.common.fastread.doudou.base.basemvp.BaseView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.bean.TaskEntity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.BetterRecyclerView;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.adapter.MakeMoneyAdapter;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;
import com.renmelio.earn.fastread.doudou.module.makemoney.view.MakeMoneyHeaderLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页赚钱方式列表
 */

@Route(path = "/make_money/home_make_money_fragment")
public class NewMakeMoneyFragment extends BaseFragment implements BaseView<BaseResult<List<TaskEntity>>> {
    private MakeMoneyPresenter mPresenter;
    private MakeMoneyHeaderLayout mMakeMoneyHeaderLayout;
    private MakeMoneyAdapter mAdapter;
    /**
     * Starts as the list given to the adapter and is reassigned to each successful result. An
     * empty value means nothing has loaded yet, which decides how showError reacts and whether
     * task events can patch anything.
     */
    private List<TaskEntity> mDatas = new ArrayList<>();

    protected BetterRecyclerView mRecylerView;
    protected TwinklingRefreshLayout mSwipeRefresh;
    protected EmptyLayout mEmptyLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so the refresh, retry and event lambdas
        // always find a presenter.
        mPresenter = new MakeMoneyPresenter(lifeCyclerSubject);
        // Paired with the unregister in onDestroy; events can arrive before the view is built,
        // which is why the handlers null-check the header.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_common_refresh_rv, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view is bound before the first getTaskList, so the result has a target in
        // showContent or showError.
        if (mPresenter != null) {
            mPresenter.setTaskListView(this);
            mPresenter.getTaskList();
        }
        if (mMakeMoneyHeaderLayout != null)
            mMakeMoneyHeaderLayout.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    private void initView(View view) {
        mRecylerView = view.findViewById(R.id.recyler_view);
        // Bottom padding equal to the status bar height keeps the last rows clear of it.
        mRecylerView.setPadding(0, 0, 0, DisplayUtils.getStatusBarHeight(getActivity()));
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mRecylerView.setBackgroundColor(getContext().getResources().getColor(R.color.make_money_strategy_bg_color));
        SwipeRefreshHelper.init(mSwipeRefresh, () -> mPresenter.getTaskList());
        mMakeMoneyHeaderLayout = new MakeMoneyHeaderLayout(getActivity());
        mAdapter = new MakeMoneyAdapter(getActivity(), mDatas);
        mAdapter.addHeaderView(mMakeMoneyHeaderLayout);
        RecyclerViewHelper.initRecyclerViewV(getActivity(), mRecylerView, mAdapter);

        // Pull-to-refresh reloads both the task list and the header's own data.
        SwipeRefreshHelper.init(mSwipeRefresh, () -> {
            mPresenter.getTaskList();
            if (mMakeMoneyHeaderLayout != null)
                mMakeMoneyHeaderLayout.refresh();
        });

        mEmptyLayout.setBackgroundBgColor(getResources().getColor(R.color.day_night_bg_color));

        // Retry from the empty or error state does the same reload as pull-to-refresh.
        mEmptyLayout.setRetryListener(() -> {
            mPresenter.getTaskList();
            if (mMakeMoneyHeaderLayout != null)
                mMakeMoneyHeaderLayout.refresh();
        });

        View emptyView = new View(getActivity());
        emptyView.setBackgroundColor(getResources().getColor(R.color.day_night_bg_color));
        emptyView.setMinimumHeight(DisplayUtils.dip2px(getActivity(), 20));

        mAdapter.addFooterView(emptyView);
        // Two separate statistic keys are reported, both tagged with login status.
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.YM_POSITION7);
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION7);
    }

    /**
     * Left empty; the loading state is the empty layout, which dismissLoading hides.
     */
    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void showContent(BaseResult<List<TaskEntity>> result) {
        if (BaseResult.isNotNull(result)) {
            mAdapter.setDatas(result.result.data);
            // mDatas is pointed at the new list so that later error handling and task-event
            // patches see the latest data.
            mDatas = result.result.data;
        }
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        dismissLoading();
    }

    @Override
    public void showError(int errCode, String errMsg) {

        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);

        // With nothing loaded, the empty layout shows an error status chosen by code: errCode -1
        // gives status 2, and any other code, e.g. 500, gives status 3. If data is already shown,
        // the layout is just hidden and the old list stays.
        if (Utils.isEmptyList(mDatas)) {
            if (mEmptyLayout != null) {
                mEmptyLayout.setEmptyStatus(errCode == -1 ? 2 : 3);
            }
        } else {
            dismissLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent loginEvent) {
        if (mMakeMoneyHeaderLayout != null)
            mMakeMoneyHeaderLayout.refresh();
        if (mPresenter != null)
            mPresenter.getTaskList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateInfoEvent(UpdateInfoEvent updateInfoEvent) {
        if (mMakeMoneyHeaderLayout != null)
            mMakeMoneyHeaderLayout.refresh();
        if (mPresenter != null)
            mPresenter.getTaskList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTaskEvent(TaskEvent taskEvent) {
        if (mMakeMoneyHeaderLayout != null)
            mMakeMoneyHeaderLayout.refresh();
        // Type -1 reloads from the server. Type 1 patches the local list without a request. Type 6
        // reports task 6 through the presenter. Any other type only refreshes the header, as done
        // above.
        switch (taskEvent.type) {
            case -1:
                if (mPresenter != null) {
                    mPresenter.getTaskList();
                }
                break;
            case 1:
                if (Utils.isEmptyList(mDatas)) {
                    break;
                }
                // Marks only the first entry with task_id 1 as status 1 and receive status 1, then
                // redraws; if no entry matches, nothing changes.
                for (TaskEntity taskEntity : mDatas) {
                    if (taskEntity.task_id == 1) {
                        taskEntity.task_status = 1;
                        taskEntity.task_recevie_status = 1;
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
                break;
            case 6:
                mPresenter.uploadTask(6, null);
                break;
        }
    }

    @Override
    public void dismissLoading() {
        if (mEmptyLayout != null)
            mEmptyLayout.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMakeMoneyHeaderLayout != null) {
            mMakeMoneyHeaderLayout.detach();
        }
    }
}
