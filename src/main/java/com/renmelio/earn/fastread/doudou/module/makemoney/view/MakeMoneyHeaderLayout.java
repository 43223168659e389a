/*
 * Header of the make-money screen that shows the bonus pool amount, a countdown until the pool
 * opens, and buttons for the strategy page and for opening the pool. refresh fetches the bonus
 * info and writes the formatted amount. It then either hides the countdown or starts a
 * CountdownHelper. The helper's callbacks fill the day, hour and minute fields, and at zero they
 * unlock the pool and refetch the info with refreshBean. onClick reads the state that refresh and
 * the countdown leave in mTimeLeft, mTimeUnlock and mMakeMoneyBonusBean to decide what opening the
 * pool does.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StringUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.activity.MakeMoneyStrategyActivity;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.MakeMoneyBonusBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;
import com.renmelio.earn.fastread.doudou.module.makemoney.utils.CountdownHelper;

public class MakeMoneyHeaderLayout extends FrameLayout implements View.OnClickListener {
    protected TextView mStrategy;
    protected TextView mDay;
    protected TextView mHour;
    protected TextView mMin;
    protected TextView mPoolRmb;
    protected ImageView mOpenPool;
    protected LinearLayout mTimeContainer;
    CountdownHelper mCountdownHelper;
    /**
     * Marks that the server gave no wait time, so no pool opening is configured.
     */
    public static final long NO_CONFIG = -1;
    /**
     * Holds NO_CONFIG until refresh reads wait_seconds, and 0 once the wait is over.
     */
    long mTimeLeft = NO_CONFIG;
    /**
     * Set true when the wait reaches zero, either straight from the server or when the countdown
     * finishes.
     */
    boolean mTimeUnlock;

    public MakeMoneyHeaderLayout(Context context) {
        super(context);
        init();
    }

    public MakeMoneyHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MakeMoneyHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCountdownHelper = new CountdownHelper();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_make_money_header, this);
        View mask = new View(getContext());
        mask.setBackgroundColor(getResources().getColor(R.color.day_night_mask));
        // Added after inflating, so as the last child of this FrameLayout it draws over the whole
        // header in the mask color.
        addView(mask, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        initView(this);
        setBackgroundColor(getResources().getColor(R.color.day_night_bg_color));
        // Only the strategy text and the open-pool image receive clicks.
        DisplayUtils.setOnClickListener(this, this, new int[]{R.id.strategy, R.id.open_pool});
    }

    private void initView(View itemView) {
        mStrategy = itemView.findViewById(R.id.strategy);
        mOpenPool = itemView.findViewById(R.id.open_pool);
        mDay = itemView.findViewById(R.id.day);
        mHour = itemView.findViewById(R.id.hour);
        mMin = itemView.findViewById(R.id.min);
        mTimeContainer = itemView.findViewById(R.id.time_container);
        mPoolRmb = itemView.findViewById(R.id.pool_rmb);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.strategy) {
            AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.YM_POSITION17));
            MakeMoneyStrategyActivity.actionStart(getContext());
        } else if (v.getId() == R.id.open_pool) {
            AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQ_KAIQI));
            // The checks run in order: login first, then whether a wait is configured, then
            // whether the wait is over and the info is loaded, and last the account's unlock flag.
            if (!MMKVUserManager.getInstance().isUserLogin()) {
                ARouterUtils.toActivity("/personal/personal_login_flash");
                return;
            }
            if (mTimeLeft == NO_CONFIG) {
                ToastUtil.showMessage("分红池未配置");
                return;
            }
            // mMakeMoneyBonusBean is null until a fetch succeeds, so taps before that show the
            // not-opened message.
            if (mMakeMoneyBonusBean != null && mTimeUnlock) {
                // Only an unlock value of 1 opens the bonus page; any other value shows the
                // sign-in requirement message.
                if (mMakeMoneyBonusBean.account_info.unlock == 1) {
                    ARouterUtils.toActivity("/personal/bonus_open");
                } else {
                    ToastUtil.showMessage("签到次数未满足条件");
                }
            } else {
                ToastUtil.showMessage("分红池未开启");
            }
        }
    }

    MakeMoneyBonusBean mMakeMoneyBonusBean;

    @Override
    protected void onDetachedFromWindow() {
        // Only calls super; the countdown keeps running until detach is called.
        super.onDetachedFromWindow();
    }

    /**
     * Without this call, the countdown keeps ticking and calling back into this view.
     */
    public void detach() {
        if (mCountdownHelper != null) {
            mCountdownHelper.detach();
        }
    }

    /**
     * Treats num as hundredths of a yuan and formats it with one decimal place. Above 100000000,
     * it first divides by 10000 and switches the unit to 万元. For example, 12340 gives "123.4" 元,
     * and 250000000 becomes 25000 and then "250.0" 万元.
     */
    public static RMBYuan formatYuan(int num) {
        RMBYuan rmbYuan = new RMBYuan();
        // The test is strictly greater, so exactly 100000000 stays in 元 as "1000000.0".
        if (num > 100000000) {
            rmbYuan.unit = "万元";
            num = num / 10000;
        }
        rmbYuan.total = String.format("%1$.1f", num / 100f);
        return rmbYuan;
    }

    public static class RMBYuan {
        public String unit = "元";
        public String total = "0.0";
    }

    /**
     * 重新从网络获取对象
     */
    private void refreshBean() {
        // Refetches only to update mMakeMoneyBonusBean, so the unlock flag that onClick reads is
        // current once the wait is over. No view is touched and errors are ignored.
        new MakeMoneyPresenter(null).getMakeMoneyBonusInfo(new INetCommCallback<MakeMoneyBonusBean>() {
            @Override
            public void onResponse(MakeMoneyBonusBean makeMoneyBonusBean) {
                if (makeMoneyBonusBean != null) {
                    mMakeMoneyBonusBean = makeMoneyBonusBean;
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    public void refresh() {
        new MakeMoneyPresenter(null).getMakeMoneyBonusInfo(new INetCommCallback<MakeMoneyBonusBean>() {
            @Override
            public void onResponse(MakeMoneyBonusBean makeMoneyBonusBean) {
                // Returns if the views were never bound, since everything below writes to them.
                if (mTimeContainer == null) return;
                if (makeMoneyBonusBean != null) {
                    mMakeMoneyBonusBean = makeMoneyBonusBean;
                    if (TextUtils.isEmpty(makeMoneyBonusBean.residue_amount)) {
                        mPoolRmb.setText("0.0");
                    } else {
                        // residue_amount is parsed as an int, so a non-numeric or out-of-range
                        // string throws NumberFormatException. Only the total is shown, not the
                        // unit.
                        RMBYuan rmbYuan = formatYuan(Integer.parseInt(makeMoneyBonusBean.residue_amount));
                        mPoolRmb.setText(rmbYuan.total);
                    }
                    if (TextUtils.isEmpty(makeMoneyBonusBean.wait_seconds)) {
                        // With no wait time the open button is shown, but tapping it reports that
                        // the pool is not configured.
                        mTimeLeft = NO_CONFIG;
                        DisplayUtils.gone(mTimeContainer);
                        DisplayUtils.visible(mOpenPool);
                    } else {
                        // A wait of zero means the pool is already open, so no countdown is
                        // started.
                        if (Long.parseLong(makeMoneyBonusBean.wait_seconds) == 0) {
                            mTimeUnlock = true;
                            mTimeLeft = 0;
                            DisplayUtils.gone(mTimeContainer);
                            DisplayUtils.visible(mOpenPool);
                            refreshBean();
                        } else {
                            // init replaces any countdown left from an earlier refresh before
                            // starting this one.
                            mCountdownHelper.init(Long.parseLong(makeMoneyBonusBean.wait_seconds), new CountdownHelper.ICountdownComplete() {
                                @Override
                                public void onFinish() {
                                    mTimeLeft = 0;
                                    mTimeUnlock = true;
                                    DisplayUtils.gone(mTimeContainer);
                                    DisplayUtils.visible(mOpenPool);
                                    refreshBean();
                                }

                                @Override
                                public void onShowTime(String time) {
                                    if (TextUtils.isEmpty(time)) {
                                        return;
                                    }
                                    // While counting, the countdown is shown in place of the open
                                    // button; onFinish switches them back.
                                    DisplayUtils.visible(mTimeContainer);
                                    DisplayUtils.gone(mOpenPool);
                                    // The helper sends "days:hours:minutes", so the three parts go
                                    // to the day, hour and minute fields; a string with fewer
                                    // parts changes no text.
                                    String[] times = time.split(":");
                                    if (times.length >= 3) {
                                        if (mDay != null) {
                                            mDay.setText(times[0]);
                                        }
                                        if (mHour != null) {
                                            mHour.setText(times[1]);
                                        }
                                        if (mMin != null) {
                                            mMin.setText(times[2]);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

}
