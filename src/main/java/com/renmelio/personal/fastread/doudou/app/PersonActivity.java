/*
 * Pass-through screen that hides its title bar, routes to "/personal/center" through ARouterUtils
 * and finishes at once, so only the routed screen stays visible.
 */
package com.renmelio.personal.fastread.doudou.app;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;

public class PersonActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goneTitlebar();
        ARouterUtils.toActivity("/personal/center");
        finish();
    }

}
