package com.renmelio.personal.fastread.doudou.module.personal.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.PayActionEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.adapter.ChargeAdapter;
import com.renmelio.personal.fastread.doudou.module.login.bean.ChargeBean;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.AccountPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the user's charge records a page at a time. A bind event with a nonzero code or a
 * successful payment reloads the list from page 1.
 */
public class ChargeHistoryFragment extends BaseListFragment<ChargeBean> {
    AccountPresenter mPresenter;


   public ChargeHistoryFragment() {
       // Built in the constructor, so the presenter exists before onActivityCreated registers for
       // events that call it.
       mPresenter = new AccountPresenter(lifeCyclerSubject);
   }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        mEmptyLayout.setNoDataTip("您还没有充值记录",R.mipmap.ic_charge_no_data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindEvent(BindEvent event){
        // A code of 0 is ignored. Any other code empties the list and requests page 1 again.
        if(event.code == 0){
            return;
        }
        mList.clear();
        mRequestParams.page = 1;
        mPresenter.getChargeInfos(mRequestParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayActionEvent(PayActionEvent event){
        if(event.isSuccess){
            // Empties the list and resets to page 1, like the bind handler.
            mList.clear();
            mRequestParams.page = 1;
            mPresenter.getChargeInfos(mRequestParams);
        }
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, each time the view is created, and unregistered in onDestroyView.
        // Events posted between those two points reach the handlers above. The view is set again
        // because detachView cleared it and updateViews runs only once.
        mPresenter.setChargeView(this);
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
       return false;
    }

    @Override
    protected BaseQuickAdapter provideAdapter() {
       ChargeAdapter adapter = new ChargeAdapter(getActivity(), mList);
       adapter.setNoMoreDataDesc("没有更多内容");
        return adapter;
    }

    @Override
    protected void getContentAysnc(PageRequestParams pageRequestParams) {
       // Requests with the fragment's own mRequestParams, not the pageRequestParams argument.
       mPresenter.getChargeInfos(mRequestParams);
    }

    @Override
    protected void updateViews() {
        super.updateViews();
        // The view must be set before the request, because the presenter drops results while its
        // charge view is null.
        mPresenter.setChargeView(this);
        mPresenter.getChargeInfos(mRequestParams);
    }
}
