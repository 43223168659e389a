/*
 * Shows the user's consumption history as a paged list, loading pages through an AccountPresenter
 * that reports back to this fragment as its consume view. Loading starts in updateViews and
 * continues through getContentAysnc. A non-zero BindEvent or a successful PayActionEvent empties
 * the list and reloads from page 1. The presenter's view has to be set again after onDestroyView,
 * because detachView clears it and cancels the model's requests.
 */
package com.renmelio.personal.fastread.doudou.module.personal.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.PayActionEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.adapter.ConsumeAdapter;
import com.renmelio.personal.fastread.doudou.module.login.bean.ConsumeBean;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.AccountPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsumeHistoryFragment extends BaseListFragment<ConsumeBean> {
    /**
     * Built with the base class's lifeCyclerSubject when the fragment instance is created, so the
     * same presenter outlives each recreation of the view.
     */
    AccountPresenter mPresenter = new AccountPresenter(lifeCyclerSubject);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        mEmptyLayout.setNoDataTip("您还没有消费记录", R.mipmap.ic_charge_no_data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindEvent(BindEvent event) {
        // A code of 0 leaves the current list as it is; any other code clears it and reloads from
        // the first page.
        if (event.code == 0) {
            return;
        }
        mList.clear();
        mRequestParams.page = 1;
        mPresenter.getConsumeInfos(mRequestParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayActionEvent(PayActionEvent event) {
        if (event.isSuccess) {
            // Empties the list and resets to page 1, like the bind handler.
            mList.clear();
            mRequestParams.page = 1;
            mPresenter.getConsumeInfos(mRequestParams);
        }
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, each time the view is created, and unregistered in onDestroyView.
        // Events posted between those two points reach the handlers above. The view is set again
        // because detachView cleared it and updateViews runs only once.
        mPresenter.setConsumeView(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean isSwipeRefreshEnable() {
        // Returns false, telling BaseListFragment not to turn on swipe refresh for this list.
        return false;
    }

    @Override
    protected BaseQuickAdapter provideAdapter() {
        // The adapter is stored in the inherited mAdapter field as well as being returned.
        mAdapter = new ConsumeAdapter(getActivity(), mList);
        mAdapter.setNoMoreDataDesc("没有更多内容");
        return mAdapter;
    }

    @Override
    protected void getContentAysnc(PageRequestParams pageRequestParams) {
        // Fetches using mRequestParams. The result arrives later through dismissLoading and then
        // showContent or showError on this fragment.
        mPresenter.getConsumeInfos(mRequestParams);
    }

    @Override
    protected void updateViews() {
        super.updateViews();
        // The view is attached before the first request, so the presenter's null check does not
        // drop the first response.
        mPresenter.setConsumeView(this);
        mPresenter.getConsumeInfos(mRequestParams);
    }
}
