/*
 * Screen that shows a single MakeMoneyStrategyFragment under a fixed title, registered under an
 * ARouter path so it can be opened by route or via actionStart. Pressing the title bar's back
 * control sends a statistics event through AdPresenter.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.util.StringUtils;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.fragment.MakeMoneyStrategyFragment;

@Route(path = "/make_money/strategy_activity")
public class MakeMoneyStrategyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("赚钱攻略");
        // Turns off the day/night overlay for this screen.
        setDayNightMask(false);

        // The tag string identifies the fragment instance added by showFragment.
        showFragment(new MakeMoneyStrategyFragment(), "makemoney_strategy");

        // The back listener only sends a statistic; it does not itself finish the activity here.
        mTitle.setBackListener(() -> AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQGL_EXIT)));
    }

    /**
     * Plain explicit-intent launch with no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MakeMoneyStrategyActivity.class);
        context.startActivity(intent);
    }

}
