/*
 * Builds a task row on the style-1 layout like the item-2 row, but it also shows a completed/total
 * counter while the task is unfinished. It reports ZQ_POSITION2 on each click. refreshItem
 * branches on task_status first and then on task_recevie_status. An unfinished task opens login,
 * the last-read book or the home page. A finished, unclaimed task claims beans through the base
 * obtainBeans, and a claimed task greys out the button and drops its handler. The counter's
 * visibility is set in both branches, so a row rebound into another state never keeps a stale
 * count.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.common.bean.TaskEntity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StringUtils;
import com.renmelio.earn.fastread.doudou.R;

public class MakeMoneyItem3Layout extends MakeMoneyItemBaseLayout {

    private TextView mProgressTip;

    public MakeMoneyItem3Layout(Context context) {
        super(context);
    }

    public MakeMoneyItem3Layout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MakeMoneyItem3Layout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        mTaskStatus = findViewById(R.id.task_status);
        // Visibility is left to refreshItem, which sets it in both of its branches.
        mProgressTip = findViewById(R.id.progress_tip);
    }

    @Override
    protected int getRightContainerId() {
        return R.layout.item_make_money_style1_layout;
    }

    @Override
    protected void refreshItem(final TaskEntity task) {
        // Only task_status 0 means unfinished; any other value is handled as done.
        if (task.task_status == 0) {//任务未完成
            mTaskStatus.setText("去完成");
            mTaskStatus.setTextColor(Color.parseColor("#FF6700"));
            mTaskStatus.setBackgroundResource(R.drawable.make_money_wait_for_completing_bg);
            // A fresh listener on each bind replaces the one from the row's previous state.
            mTaskStatus.setOnClickListener(v -> {
                AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQ_POSITION2));
                // This reads the captured entity at click time.
                if (task.task_status == 0) {
                    // When the user is not logged in, this opens login and stops, so the per-user
                    // record key is never built for a guest.
                    if (!MMKVUserManager.getInstance().isUserLogin()) {
                        ARouterUtils.toActivity("/personal/personal_login_flash");
                        return;
                    }
                    // Same record format as the item-2 row: the first "#" field is the book id,
                    // opened with the default source.
                    String recentReadRecord = MMKVDefaultManager.getInstance().getUserMMKV().getString("recentReadRecord@" + UserUtils.getUserId(), "");
                    if (!TextUtils.isEmpty((recentReadRecord))) {
                        String[] split = recentReadRecord.split("#");
                        // A record such as "##" splits to an empty array, so it falls through to
                        // the home page.
                        if (split.length > 0) {
                            ReaderInputParams readerInputParams = new ReaderInputParams();
                            readerInputParams.book_id = split[0];
                            ReaderJumpConfig.startReaderActivity(getContext(), readerInputParams);
                            return;
                        }
                    }
                    // With no record or no usable field, this opens the home page on tab index
                    // "0".
                    ARouterUtils.toActivity("/home/page", "tab_index", "0");
                }
            });
            // Raw counts, e.g. 2 of 5 shows "2/5". The tip is shown again in case a finished
            // state hid it before.
            mProgressTip.setText(task.task_completed + "/" + task.task_total);
            DisplayUtils.visible(mProgressTip);
        } else {//任务已完成
            // The counter is hidden first, so both finished sub-states show only the button.
            DisplayUtils.gone(mProgressTip);
            if (task.task_recevie_status == 0) {//可领取
                mTaskStatus.setText("领金豆");
                mTaskStatus.setTextColor(Color.parseColor("#FF6700"));
                mTaskStatus.setBackgroundResource(R.drawable.make_money_wait_for_completing_bg);
                mTaskStatus.setOnClickListener(v -> {
                    AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQ_POSITION2));
                    // A successful claim sets task_recevie_status to 1 on this same entity in
                    // processTaskStatus, so repeat clicks stop calling obtainBeans.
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
