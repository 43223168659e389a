/*
 * Inflates a header whose withdrawal prompt routes the user on tap and hides itself once the
 * server reports a prior extraction. Each constructor calls init, which wires the click handler
 * and then asks MakeMoneyPresenter.checkExtract for the user's status. The asynchronous callback
 * alone changes the prompt's visibility. Until it answers, or when it fails, the prompt keeps the
 * visibility set in the inflated layout.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StringUtils;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.ExtractBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;

public class MakeMoneyStrategyHeaderLayout extends FrameLayout {

    private SuperTextView mPromptWithdrawal;

    public MakeMoneyStrategyHeaderLayout(Context context) {
        super(context);
        init();
    }

    public MakeMoneyStrategyHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MakeMoneyStrategyHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors, so every way of creating this view inflates the layout and
     * fires one extraction-status request.
     */
    private void init() {
        // Passing this as root attaches the inflated layout as a child of this FrameLayout, which
        // is what lets findViewById on the next line find the prompt.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_make_money_strategy_header, this);
        mPromptWithdrawal = findViewById(R.id.prompt_withdrawal);
        mPromptWithdrawal.setOnClickListener(v -> {
            // isUserLogin false sends the tap to the login route, and a logged-in user goes to the
            // enchashment route. Either way a stat is then recorded with the string resource as
            // its key.
            ARouterUtils.toActivity(!MMKVUserManager.getInstance().isUserLogin() ? "/personal/personal_login_flash" : "/personal/enchashment");
            AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.ZQGL_MSTX));
        });
        /** 判断用户是否已经提现，已经提现就隐藏按钮**/
        MakeMoneyPresenter mMakeMoneyPresenter = new MakeMoneyPresenter(null);
        mMakeMoneyPresenter.checkExtract(new INetCommCallback<ExtractBean>() {

            @Override
            public void onResponse(ExtractBean extractBean) {
                // A null bean is treated like "not extracted", so the prompt is shown.
                if (null != extractBean) {
                    // Only the exact value 1 hides the prompt; 0 or any other number shows it.
                    if (extractBean.is_extract == 1) {
                        DisplayUtils.gone(mPromptWithdrawal);
                    } else {
                        DisplayUtils.visible(mPromptWithdrawal);
                    }
                } else {
                    DisplayUtils.visible(mPromptWithdrawal);
                }
            }

            // Errors change nothing, so the prompt stays as the layout declared it.
            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }
}
