/*
 * Starts a WeChat authorization request, either for login or for the withdraw binding flow, and
 * keeps a loading dialog up until a result event arrives. Each entry point debounces taps and sets
 * WXEntryActivity.authType. It then creates a new instance that registers itself on the EventBus.
 * That instance dismisses its dialog and unregisters when a BindEvent or BindInfo arrives, or at
 * once when WeChat is not installed.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import android.content.Context;

import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.ksgb.fastread.doudou.mfxsj.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WxLogin {

    private Context mContext;
    /**
     * Shared by login and bindWithdraw, so a tap on either blocks the other. With an accepted tap
     * at 1000 ms, a tap at 1300 ms gives 300, which is under 500, and is dropped.
     */
    private static long sClickTime;
    LoadingDialog mLoadingDialog;

    public static void login(Context mContext) {
        if (UserUtils.isLogin()) {
            return;
        }
        long time = System.currentTimeMillis();
        if (time - sClickTime < 500L) {
            return;
        }
        sClickTime = time;
        WXEntryActivity.authType = 1;
        WxLogin login = new WxLogin(mContext);
        login.startLogin();
    }

    public WxLogin(Context context) {
        mContext = context;
        // Registration keeps this instance reachable from the bus until a handler or the
        // not-installed branch unregisters it.
        EventBus.getDefault().register(this);
    }

    private void startLogin() {
        mLoadingDialog = new LoadingDialog(mContext, "正在加载中");
        mLoadingDialog.show();
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, WXEntryActivity.getAppId(mContext));
        api.registerApp(WXEntryActivity.getAppId(mContext));
        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = mContext.getPackageName();
            api.sendReq(req);
        } else {
            mLoadingDialog.dismiss();
            EventBus.getDefault().unregister(this);
            ToastUtil.showMessage(mContext, "请安装微信客户端");
        }
    }

    /**
     * Priority 100 runs this ahead of lower-priority main-thread subscribers. It only closes the
     * dialog and detaches, and leaves the event for others.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(BindEvent bindEvent) {
        mLoadingDialog.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unlike login, this runs even for a logged-in user; otherwise it follows the same debounce
     * and start path with authType 2.
     */
    public static void bindWithdraw(Context mContext) {
        long time = System.currentTimeMillis();
        if (time - sClickTime < 500L) {
            return;
        }
        sClickTime = time;
        WXEntryActivity.authType = 2;
        WxLogin login = new WxLogin(mContext);
        login.startLogin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(BindInfo info) {
        mLoadingDialog.dismiss();
        EventBus.getDefault().unregister(this);
    }
}
