/*
 * Builds a task row on the style-1 layout whose unfinished action plays a rewarded video ad
 * instead of opening a book. After a login check, the click shows the base loading dialog and
 * requests an ad through AdUtils. An ad object handed back to onBackAd is shown on the hosting
 * Activity when it is a TTRewardVideoAd. TaskEvent(6) is posted when the listener reports success.
 * A finished task uses the same claim and completed states as the other rows, and every click in
 * the first two states reports ZQ_POSITION5.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.renmelio.common.fastread.doudou.common.bean.TaskEntity;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StringUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.earn.fastread.doudou.R;

import org.greenrobot.eventbus.EventBus;

public class MakeMoneyItem5Layout extends MakeMoneyItemBaseLayout {

    private TextView mProgressTip;

    public MakeMoneyItem5Layout(Context context) {
        super(context);
    }

    public MakeMoneyItem5Layout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MakeMoneyItem5Layout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        mTaskStatus = findViewById(R.id.task_status);
        mProgressTip = findViewById(R.id.progress_tip);
        // The counter stays hidden until refreshItem shows it for an unfinished task.
        DisplayUtils.gone(mProgressTip);
    }

    @Override
    protected int getRightContainerId() {
        return R.layout.item_make_money_style1_layout;
    }

    @Override
    protected void refreshItem(final TaskEntity task) {
        if (task.task_status == 0) {//任务未完成
            mTaskStatus.setText("去完成");
            mTaskStatus.setTextColor(Color.parseColor("#FF6700"));
            DisplayUtils.visible(mProgressTip);
            // Raw counts: 1 completed of 3 reads "1/3".
            mProgressTip.setText(task.task_completed + "/" + task.task_total);
            mTaskStatus.setBackgroundResource(R.drawable.make_money_wait_for_completing_bg);
            mTaskStatus.setOnClickListener(v -> {
                AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQ_POSITION5));
                // This reads the captured entity at click time.
                if (task.task_status == 0) {
                    // A guest is sent to login and no ad is requested.
                    if (!MMKVUserManager.getInstance().isUserLogin()) {
                        ARouterUtils.toActivity("/personal/personal_login_flash");
                        return;
                    }
                    // The dialog stays up until one of the listener callbacks below dismisses it.
                    showLoading(null);
                    // Both Activity casts in this flow require the row to sit in an Activity
                    // context.
                    AdUtils.fetchAdUtil((Activity) getContext(), null, null, 9, 4, 0, new BaseAdListener() {
                        @Override
                        public void onAdLoadSucceeded(View view) {
                            // Success, failure, click and close all dismiss the dialog. Whichever
                            // fires first closes it, and later calls find it hidden and do
                            // nothing.
                            dismissLoading();
                            // The video ad listeners report this on the reward (Toutiao onRewardVerify,
                            // InMobi onAdRewardActionCompleted), so TaskEvent(6) follows a watched video.
                            EventBus.getDefault().post(new TaskEvent(6));
                        }

                        @Override
                        public void onAdLoadFailed() {
                            dismissLoading();
                        }

                        @Override
                        public void onAdClicked() {
                            dismissLoading();
                        }

                        @Override
                        public void onADClosed() {
                            dismissLoading();
                        }

                        @Override
                        public void onBackAd(Object ad) {
                            // Only a TTRewardVideoAd is shown. Any other object, including null,
                            // gets a not-ready toast, and this callback leaves the loading dialog
                            // for the others to close.
                            if (ad instanceof TTRewardVideoAd) {
                                ((TTRewardVideoAd) ad).showRewardVideoAd((Activity) getContext());
                            } else {
                                ToastUtil.showMessage("广告还没有准备好，请稍候！");
                            }
                        }
                    });
                }
            });
        } else {//任务完成
            // The counter is hidden for both finished sub-states.
            DisplayUtils.gone(mProgressTip);
            if (task.task_recevie_status == 0) {//可领取
                mTaskStatus.setText("领金豆");
                mTaskStatus.setTextColor(Color.parseColor("#FF6700"));
                mTaskStatus.setBackgroundResource(R.drawable.make_money_wait_for_completing_bg);
                mTaskStatus.setOnClickListener(v -> {
                    AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQ_POSITION5));
                    // A successful claim sets task_recevie_status to 1 on this same entity, so
                    // repeat clicks skip obtainBeans.
                    if (task.task_recevie_status == 0) {
                        obtainBeans(task.task_id);
                    }
                });
            } else {//不可领取
                mTaskStatus.setText("已完成");
                mTaskStatus.setTextColor(Color.parseColor("#C7C7C7"));
                mTaskStatus.setBackgroundResource(R.drawable.make_money_completed_bg);
                // The claimed state has no click handler.
                mTaskStatus.setOnClickListener(null);
            }
        }
    }
}
