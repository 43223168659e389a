/*
 * Builds a task row on the style-2 layout that shows a percentage progress bar and text, instead
 * of a button, while the task is unfinished. Once task_status is non-zero, the bar and text are
 * hidden and the status button appears. It is either a claim button, which reports a statistic
 * chosen by task id and calls the base obtainBeans, or a grey, inert completed label. Each branch
 * sets the visibility of all three views, so a rebound row never mixes the two modes.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.common.bean.TaskEntity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StringUtils;
import com.renmelio.earn.fastread.doudou.R;

public class MakeMoneyItem4Layout extends MakeMoneyItemBaseLayout {

    private TextView mProgressTip;
    private ProgressBar mProgressBar;

    public MakeMoneyItem4Layout(Context context) {
        super(context);
    }

    public MakeMoneyItem4Layout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MakeMoneyItem4Layout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        mProgressTip = findViewById(R.id.task_progress_txt);
        mProgressBar = findViewById(R.id.task_progress);
        // All three lookups target the style-2 layout inflated into the right container by
        // super.init().
        mTaskStatus = findViewById(R.id.task_status);
    }

    @Override
    protected int getRightContainerId() {
        return R.layout.item_make_money_style2_layout;
    }

    @Override
    protected void refreshItem(final TaskEntity task) {
        if (task.task_status == 0) {//任务未完成
            DisplayUtils.visible(mProgressTip, mProgressBar);
            mProgressTip.setTextColor(Color.parseColor("#FF6700"));
            // Integer division truncates: 3 completed of 8 gives 300 / 8 = 37, shown as "进度37%",
            // and the same 37 drives the bar.
            int progress = task.task_completed * 100 / task.task_total;
            mProgressTip.setText("进度" + progress + "%");
            // Resource 0 removes any background from the text view.
            mProgressTip.setBackgroundResource(0);
            mProgressBar.setProgress(progress);
            // This branch sets no click handler; the status button is simply hidden.
            DisplayUtils.gone(mTaskStatus);
        } else {//任务完成
            DisplayUtils.gone(mProgressTip, mProgressBar);
            DisplayUtils.visible(mTaskStatus);
            if (task.task_recevie_status == 0) {//可领取
                mTaskStatus.setText("领金豆");
                mTaskStatus.setTextColor(Color.parseColor("#FF6700"));
                mTaskStatus.setBackgroundResource(R.drawable.make_money_wait_for_completing_bg);
                mTaskStatus.setOnClickListener(v -> {
                    // Only task ids 4 and 5 report a statistic; any other id claims without one.
                    if (task.task_id == 4) {
                        AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQ_POSITION3));
                    } else if (task.task_id == 5) {
                        AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQ_POSITION4));
                    }
                    // processTaskStatus sets task_recevie_status to 1 on this same entity after a
                    // successful claim, so later clicks do nothing.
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
