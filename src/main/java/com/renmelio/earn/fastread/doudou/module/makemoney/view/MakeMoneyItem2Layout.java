/*
 * Builds a task row on the style-1 layout that has a single action button and no visible progress
 * tip. refreshItem chooses one of three states from the TaskEntity. An unfinished task gets a
 * button that opens login, the last-read book or the home page. A finished but unclaimed task gets
 * a button that claims beans through the base obtainBeans. A claimed task gets a grey, inert
 * label. Every click in the first two states first reports the ZQ_POSITION1 statistic.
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

public class MakeMoneyItem2Layout extends MakeMoneyItemBaseLayout {

    private TextView mProgressTip;

    public MakeMoneyItem2Layout(Context context) {
        super(context);
    }

    public MakeMoneyItem2Layout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MakeMoneyItem2Layout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // The status button lives in the style-1 layout that super.init() inflated into the right
        // container, so this lookup must come after the super call.
        mTaskStatus = findViewById(R.id.task_status);
        mProgressTip = findViewById(R.id.progress_tip);
        // The tip is hidden here and this class never shows it again, unlike the item-3 row that
        // uses the same layout.
        DisplayUtils.gone(mProgressTip);
    }

    @Override
    protected int getRightContainerId() {
        return R.layout.item_make_money_style1_layout;
    }

    @Override
    protected void refreshItem(final TaskEntity task) {
        // Only task_status 0 counts as unfinished; any other value falls through to the
        // receive-status checks.
        if (task.task_status == 0) {//任务未完成
            mTaskStatus.setText("去完成");
            mTaskStatus.setTextColor(Color.parseColor("#FF6700"));
            mTaskStatus.setBackgroundResource(R.drawable.make_money_wait_for_completing_bg);
            // Each refreshItem replaces the listener, so a rebound row never keeps the handler
            // from its previous state.
            mTaskStatus.setOnClickListener(v -> {
                AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQ_POSITION1));
                // This reads the captured entity when the button is clicked, not when the row was
                // bound.
                if (task.task_status == 0) {
                    // A logged-out user is sent to login before the per-user record key, built
                    // from the user id, is read.
                    if (!MMKVUserManager.getInstance().isUserLogin()) {
                        ARouterUtils.toActivity("/personal/personal_login_flash");
                        return;
                    }
                    // The record is "#"-separated (bookId#chapterOrder#topPos#chapterTitle#bookTitle):
                    // the first field is the book id. It holds no source, so the book opens with
                    // the default source "0".
                    String recentReadRecord = MMKVDefaultManager.getInstance().getUserMMKV().getString("recentReadRecord@" + UserUtils.getUserId(), "");
                    if (!TextUtils.isEmpty(recentReadRecord)) {
                        String[] split = recentReadRecord.split("#");
                        // A record such as "#" splits to an empty array, so it skips the reader
                        // and lands on the home page.
                        if (split.length > 0) {
                            ReaderInputParams readerInputParams = new ReaderInputParams();
                            readerInputParams.book_id = split[0];
                            ReaderJumpConfig.startReaderActivity(getContext(), readerInputParams);
                            return;
                        }
                    }
                    // This runs when there is no record or no usable field, and opens the home
                    // page on tab index "0".
                    ARouterUtils.toActivity("/home/page", "tab_index", "0");
                }
            });
        } else if (task.task_recevie_status == 0) {//任务已完成
            mTaskStatus.setText("领金豆");
            mTaskStatus.setTextColor(Color.parseColor("#FF6700"));
            mTaskStatus.setBackgroundResource(R.drawable.make_money_wait_for_completing_bg);
            mTaskStatus.setOnClickListener(v -> {
                AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQ_POSITION1));
                // After a successful claim, processTaskStatus sets task_recevie_status to 1 on
                // this same entity, so later clicks during the reward animation no longer call
                // obtainBeans.
                if (task.task_recevie_status == 0) {
                    obtainBeans(task.task_id);
                }
            });
        } else {//完成状态
            mTaskStatus.setText("已完成");
            mTaskStatus.setTextColor(Color.parseColor("#C7C7C7"));
            mTaskStatus.setBackgroundResource(R.drawable.make_money_completed_bg);
            // Removing the handler makes the claimed state inert.
            mTaskStatus.setOnClickListener(null);
        }
    }
}
