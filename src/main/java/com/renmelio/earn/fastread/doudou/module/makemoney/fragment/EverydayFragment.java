/*
 * Shows the daily reading-reward tasks (the 30, 90 and 150 tiers plus phone binding) and lets the
 * user claim each reading reward. onCreateView finds the views, registers with EventBus, then init
 * creates the presenter, wires pull-to-refresh and the three claim click handlers, and requests
 * data. The presenter answers through showContent or showError. showContent caches the latest
 * EverydayBean in mEverydayBean, which the click handlers read to decide whether a claim is
 * allowed and then update after a successful claim. Events posted elsewhere trigger a refetch, and
 * onDestroyView detaches the presenter and unregisters from EventBus.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.base.basemvp.IGenrialMvpView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo;
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.business.event.SignInEvent;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.EverydayBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;
import com.renmelio.earn.fastread.doudou.module.makemoney.retrofit.ReceiveParams;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The type argument fixes what the presenter hands to showContent, whose EverydayBean is unwrapped
 * from data.result.data.
 */
public class EverydayFragment extends BaseFragment implements IGenrialMvpView<BaseResult<EverydayBean>> {

    TextView m30MinLabel;
    TextView m2CoinBean;
    /**
     * Each progress SuperTextView is both the status badge restyled by setProgressViewColor and
     * the claim button wired in init.
     */
    SuperTextView m30MinProgress;
    TextView m90MinLabel;
    TextView m4CoinBean;
    SuperTextView m90MinProgress;
    TextView m150MinLabel;
    TextView m8CoinBean;
    SuperTextView m150MinProgress;
    TextView mBindPhone;
    TextView mOneYuan;
    /**
     * Display only: no click handler is set, so binding is shown but never claimed here.
     */
    SuperTextView mBindPhoneProgress;

    MakeMoneyPresenter mPresenter;
    TwinklingRefreshLayout mSwipeRefresh;
    LoadingDialog loadingDialog;
    /**
     * Stays null until showContent receives non-null data, and the click guards ignore taps until
     * then.
     */
    EverydayBean mEverydayBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params are not resolved against
        // container.
        View contentView = inflater.inflate(R.layout.fragment_everyday_make_money_layout, null);
        initView(contentView);
        // Registration here is paired with unregister in onDestroyView, so each view lifetime
        // registers exactly once.
        EventBus.getDefault().register(this);
        init();
        return contentView;
    }

    private void init() {
        mPresenter = new MakeMoneyPresenter(lifeCyclerSubject);
        // Routes presenter results back to showContent and showError.
        mPresenter.setEverydayView(this);

        EverydayFragment fragment = this;
        // A pull refetches, and both showContent and showError end the refresh animation.
        SwipeRefreshHelper.init(mSwipeRefresh, () -> mPresenter.getEverydayInfo());
        mPresenter.getEverydayInfo();
        // One ReceiveParams is shared by all three handlers, so each handler overwrites
        // receive_type just before its own request.
        ReceiveParams params = new ReceiveParams();
        m30MinProgress.setOnClickListener(view -> {
            // Claim only when data is loaded, the tier is reached and not yet claimed: read_30 =
            // 45 with receive_time_30 = 0 passes, while read_30 = 29 or receive_time_30 = 1 is
            // ignored. These match the "领取奖励" branch in showContent.
            if (mEverydayBean != null && mEverydayBean.read_30 >= 30 && mEverydayBean.receive_time_30 <= 0) {
                fragment.showLoading("");
                params.receive_type = "receive_time_30";
                mPresenter.receiveTask(params, new INetCommCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean data) {
                        fragment.dismissLoading();
                        m30MinProgress.setText("已领取");
                        setProgressViewColor(m30MinProgress, 2);
                        // Marking the cached bean claimed makes a second tap fail the guard
                        // without waiting for a refetch.
                        mEverydayBean.receive_time_30 = 1;
                        EventBus.getDefault().post(new UpdateInfoEvent());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        fragment.dismissLoading();
                        // The badge is left unchanged on failure, but UpdateInfoEvent is still
                        // posted so listeners refresh either way.
                        EventBus.getDefault().post(new UpdateInfoEvent());
                    }
                });
            }
        });

        m90MinProgress.setOnClickListener(view -> {
            // Same guard as the 30 tier with threshold 90, e.g. read_90 = 120 and receive_time_90
            // = 0 allows a claim.
            if (mEverydayBean != null && mEverydayBean.read_90 >= 90 && mEverydayBean.receive_time_90 <= 0) {
                params.receive_type = "receive_time_90";
                fragment.showLoading("");
                mPresenter.receiveTask(params, new INetCommCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean data) {
                        fragment.dismissLoading();
                        m90MinProgress.setText("已领取");
                        setProgressViewColor(m90MinProgress, 2);
                        mEverydayBean.receive_time_90 = 1;
                        EventBus.getDefault().post(new UpdateInfoEvent());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        EventBus.getDefault().post(new UpdateInfoEvent());
                        fragment.dismissLoading();
                    }
                });
            }
        });

        m150MinProgress.setOnClickListener(view -> {
            // Same guard with threshold 150.
            if (mEverydayBean != null && mEverydayBean.read_150 >= 150 && mEverydayBean.receive_time_150 <= 0) {
                fragment.showLoading("");
                params.receive_type = "receive_time_150";
                mPresenter.receiveTask(params, new INetCommCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean data) {
                        fragment.dismissLoading();
                        m150MinProgress.setText("已领取");
                        setProgressViewColor(m150MinProgress, 2);
                        mEverydayBean.receive_time_150 = 1;
                        EventBus.getDefault().post(new UpdateInfoEvent());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        fragment.dismissLoading();
                        EventBus.getDefault().post(new UpdateInfoEvent());
                    }
                });
            }
        });
    }

    @Override
    protected void updateViews() {
        super.updateViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with setEverydayView in init.
        mPresenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery means the refetch starts on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTaskEvent(TaskEvent taskEvent){
        mPresenter.getEverydayInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindEvent(BindEvent bindEvent) {
        // Refetches only when code is 1, and any other code is ignored.
        if (bindEvent.code == 1) {
            mPresenter.getEverydayInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindInfo(BindInfo bindInfo){
        // Refetches only when result is true.
        if (bindInfo.result) {
            mPresenter.getEverydayInfo();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInEvent(SignInEvent signInEvent) {
        // Refetches only when status is 0.
        if (signInEvent.status == 0) {
            mPresenter.getEverydayInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent loginEvent){
        mPresenter.getEverydayInfo();
    }

    /**
     * The dialog is created once and reused, so only the msg of the first call is used and later
     * messages are ignored. The isShowing check stops a second show while a claim is pending.
     */
    @Override
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), msg);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        // A no-op if showLoading was never called or the dialog is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showContent(BaseResult<EverydayBean> data) {
        // The refresh is ended before the null check so the indicator stops even when no data
        // arrives.
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
        EverydayBean result = data.result.data;
        // A null payload keeps the previous mEverydayBean and leaves the badges as they were.
        if (result == null) {
            return;
        }
        mEverydayBean = result;
        int receivedBg = R.mipmap.ic_finish_task;
        int finishBg = R.mipmap.ic_wait_task;
        int receivedColor = Color.parseColor("#ff232b71");
        int recivingColor = Color.parseColor("#ffc66600");

        // Each tier has three states checked in this order: claimed (receive_time > 0) wins over
        // reached (read >= threshold), which wins over pending. For example read_30 = 40 with
        // receive_time_30 = 2 shows "已领取", not "领取奖励".
        if (result.receive_time_30 > 0) {
            m30MinProgress.setText("已领取");
            setProgressViewColor(m30MinProgress,2);
        } else if (result.read_30 >= 30) {
            setProgressViewColor(m30MinProgress,1);
            m30MinProgress.setText("领取奖励");
        } else {
            setProgressViewColor(m30MinProgress,0);
            m30MinProgress.setText("待完成");
        }

        if (result.receive_time_90 > 0) {
            setProgressViewColor(m90MinProgress,2);
            m90MinProgress.setText("已领取");
        } else if (result.read_90 >= 90) {
            m90MinProgress.setText("领取奖励");
            setProgressViewColor(m90MinProgress,1);
        } else {
            m90MinProgress.setText("待完成");
            setProgressViewColor(m90MinProgress,0);
        }

        if (result.receive_time_150 > 0) {
            setProgressViewColor(m150MinProgress,2);
            m150MinProgress.setText("已领取");
        } else if (result.read_150 >= 150) {
            setProgressViewColor(m150MinProgress,1);
            m150MinProgress.setText("领取奖励");
        } else {
            setProgressViewColor(m150MinProgress,0);
            m150MinProgress.setText("待完成");
        }

        // Binding has only two states, bound or pending, and no claimable style.
        if (result.bind_phone > 0) {
            mBindPhoneProgress.setText("已绑定");
            setProgressViewColor(mBindPhoneProgress, 2);
        } else {
            setProgressViewColor(mBindPhoneProgress,0);
            mBindPhoneProgress.setText("待完成");
        }
    }
     /**
      * Status 0 is not met (white fill, 1f outline in noMeetColor), 1 is claimable (filled with
      * noMeetColor, no stroke), and 2 is claimed (white fill, outline and text in receivedColor).
      * Any other status leaves the view unchanged. Colors are read from mContext resources on each
      * call.
      */
     final void setProgressViewColor(SuperTextView view, int status){
         int noMeetColor = mContext.getResources().getColor(R.color.make_money_text_color0);
         int wiatColor = mContext.getResources().getColor(R.color.make_money_text_color1);
         int receivedColor = mContext.getResources().getColor(R.color.make_money_text_color2);
         int whiteColor = mContext.getResources().getColor(R.color.white);

         switch (status) {
             //未达成
             case 0:
                 view.setSolid(whiteColor);
                 view.setTextColor(noMeetColor);
                 view.setStrokeColor(noMeetColor);
                 view.setStrokeWidth(1f);
                 break;
             //未领取
             case 1:
                 view.setStrokeColor(whiteColor);
                 view.setSolid(noMeetColor);
                 view.setTextColor(wiatColor);
                 view.setStrokeWidth(0f);
                 break;
             //已领取
             case 2:
                 view.setSolid(whiteColor);
                 view.setStrokeColor(receivedColor);
                 view.setTextColor(receivedColor);
                 view.setStrokeWidth(1f);
                 break;
         }
     }

    @Override
    public void showError(int code, String msg) {
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
    }

    /**
     * Must run before init, which uses these fields; each id must exist in the inflated layout
     * with a matching view type or the cast fails.
     */
    private void initView(View rootView) {
        m30MinLabel = (TextView) rootView.findViewById(R.id.label1);
        m2CoinBean = (TextView) rootView.findViewById(R.id.label2);
        m30MinProgress = (SuperTextView) rootView.findViewById(R.id.label3);
        m90MinLabel = (TextView) rootView.findViewById(R.id.label5);
        m4CoinBean = (TextView) rootView.findViewById(R.id.label6);
        m90MinProgress = (SuperTextView) rootView.findViewById(R.id.label7);
        m150MinLabel = (TextView) rootView.findViewById(R.id.label9);
        m8CoinBean = (TextView) rootView.findViewById(R.id.label10);
        m150MinProgress = (SuperTextView) rootView.findViewById(R.id.label11);
        mBindPhone = (TextView) rootView.findViewById(R.id.label13);
        mOneYuan = (TextView) rootView.findViewById(R.id.label14);
        mBindPhoneProgress = (SuperTextView) rootView.findViewById(R.id.label15);
        mSwipeRefresh = (TwinklingRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
    }
}
