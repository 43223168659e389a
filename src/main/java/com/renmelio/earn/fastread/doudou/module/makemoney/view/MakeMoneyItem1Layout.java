/*
 * Task row style that shows a single status button on the right and hides the progress tip.
 * refreshItem picks one of three states from the TaskEntity. An unfinished task gets an orange
 * button that opens the sign-in page. A finished but unclaimed task gets an orange button that
 * claims beans through obtainBeans. A finished and claimed task gets a grey label with no click
 * action.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.common.bean.TaskEntity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StringUtils;
import com.renmelio.earn.fastread.doudou.R;

public class MakeMoneyItem1Layout extends MakeMoneyItemBaseLayout {
    private TextView mProgressTip;

    public MakeMoneyItem1Layout(Context context) {
        super(context);
    }

    public MakeMoneyItem1Layout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MakeMoneyItem1Layout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // mTaskStatus is declared in the base layout and is bound here from this style's resource.
        mTaskStatus = findViewById(R.id.task_status);
        mProgressTip = findViewById(R.id.progress_tip);
        // This style never shows the progress tip.
        DisplayUtils.gone(mProgressTip);
    }

    @Override
    protected int getRightContainerId() {
        // Layout resource for the right-hand part of the row in this style.
        return R.layout.item_make_money_style1_layout;
    }

    @Override
    protected void refreshItem(final TaskEntity taskEntity) {
        if (taskEntity.task_status == 0) {
            mTaskStatus.setText("去完成");
            mTaskStatus.setTextColor(Color.parseColor("#FF6700"));
            mTaskStatus.setBackgroundResource(R.drawable.make_money_wait_for_completing_bg);
            mTaskStatus.setOnClickListener(v -> {
                AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQ_POSITION6));
                // The listener checks the status again at click time on the same TaskEntity
                // object, so the route is skipped if that object's status has changed since
                // binding.
                if (taskEntity.task_status == 0)
                    ARouterUtils.toActivity("/sign_in/page");
            });
        } else {
            if (taskEntity.task_recevie_status == 0) {
                //领取豆豆
                mTaskStatus.setText("领金豆");
                mTaskStatus.setTextColor(Color.parseColor("#FF6700"));
                mTaskStatus.setBackgroundResource(R.drawable.make_money_wait_for_completing_bg);
                mTaskStatus.setOnClickListener(v -> {
                    // The same click-time check applies here, so beans are claimed only while the
                    // object still reads as unclaimed.
                    if (taskEntity.task_recevie_status == 0) {
                        obtainBeans(taskEntity.task_id);
                        AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQ_POSITION6));
                    }
                });
            } else {
                //已完成
                mTaskStatus.setText("已完成");
                mTaskStatus.setTextColor(Color.parseColor("#C7C7C7"));
                mTaskStatus.setBackgroundResource(R.drawable.make_money_completed_bg);
                // Clears any listener left from an earlier state, since the same button is reused
                // across refreshes.
                mTaskStatus.setOnClickListener(null);
            }
        }
    }
}
