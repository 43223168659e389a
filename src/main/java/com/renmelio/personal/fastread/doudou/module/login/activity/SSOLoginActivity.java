/*
 * Shows a dialog-styled screen telling the user that the account was signed in on another device,
 * and routes them either home or to the login flow. onCreate hides the title bar, inflates the
 * layout, sends three buttons to onClick, clears the root background and sets the dialog texts.
 * The back key and swipe-back are both disabled here, and every button press ends with finish().
 */
package com.renmelio.personal.fastread.doudou.module.login.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.barlibrary.ImmersionBar;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.personal.fastread.doudou.R;

@Route(path = "/login/sso_")
public class SSOLoginActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goneTitlebar(true);
        setContentView(R.layout.activity_sso_login_layout);
        // All three ids are handled by onClick. R.id.close matches neither branch there, so it
        // just finishes the screen.
        DisplayUtils.setOnClickListener(this, this, R.id.dialog_cancel, R.id.dialog_sure, R.id.close);

        // ARGB 0x00000000 is fully transparent, so whatever lies behind the dialog stays visible.
        findViewById(R.id.root).setBackgroundColor(0x00000000);

        TextView tvContent = findViewById(R.id.dialog_content);
        tvContent.setText("您的账号已在其他设备登录请重新登录");

        TextView tvSure = findViewById(R.id.dialog_sure);
        tvSure.setText("登录");


    }

    @Override
    protected void initStatusbar() {
        try {
            mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.keyboardEnable(true);
            mImmersionBar.init();
            // The dark status-bar font is applied only where it is supported. The second init()
            // call is what applies that extra setting.
            if (ImmersionBar.isSupportStatusBarDarkFont()) {
                mImmersionBar.statusBarDarkFont(true).init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            ARouterUtils.toActivity("/home/page");
        } else if (id == R.id.dialog_sure) {
            // Makes sure the home page exists underneath before the login screen opens. When the
            // home page is already present, only the login screen is launched.
            if (!ActivityMgr.getInstance().existPageByTag("home_page")) {
                ARouterUtils.toActivity("/home/page");
            }
            ARouterUtils.toActivity("/personal/personal_login_flash");
        }
        // Reached for all three buttons, including close.
        finish();

    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected String getSpecifyTag() {
        return "sso_login_page";
    }

    @Override
    protected boolean isNeedRemoveWindowBackground() {
        return false;
    }

    /**
     * The empty body swallows the back key, so the buttons are the way out.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * isNeedRemoveWindowBackground returns false in this class, so the window background is kept.
     */
    @Override
    protected void onBeforeSetContentView() {
        if (isNeedRemoveWindowBackground()) {
            getWindow().setBackgroundDrawable(null);
        }
    }
}
