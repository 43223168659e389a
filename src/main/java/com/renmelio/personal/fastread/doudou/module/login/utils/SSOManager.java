/*
 * Checks with the server once a minute whether this device's login token is still current, and
 * resets the local session when it is not. A single lazily built instance owns a daemon Timer;
 * start schedules the polling task and cancel stops it. Each tick moves to the main thread and,
 * only for a logged-in user, calls changeSSOLogin. On status 0 it compares the returned token with
 * the stored one, resets state and posts a LoginEvent, then shows a toast or opens the SSO login
 * page.
 */
package com.renmelio.personal.fastread.doudou.module.login.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ActivateService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;
import com.renmelio.common.fastread.doudou.common.util.DownLoadHelper;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.personal.fastread.doudou.module.login.bean.SSOLoginStatusBean;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SSOManager {

    private static volatile SSOManager sManager;
    /**
     * Despite the name this value is in milliseconds: 60 * 1000 = 60000, the one-minute period
     * given to the Timer.
     */
    private static final int VALIDE_CHECK_MINS = 60 * 1000;
    private static final int MAX_MIN = 1;

    private TimerTask mTimerTask;
    private Timer mTimer;
    /**
     * Guards start so the same TimerTask is never scheduled twice, which java.util.Timer rejects
     * with an exception.
     */
    private boolean mStart;

    private SSOManager() {
        RetrofitHelper.getInstance().createService(PersonCenterService.class);
        // A daemon timer thread named sso, so it does not keep the process alive.
        mTimer = new Timer("sso", true);
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on the timer thread, so the login check, the call setup and all
                // UI work are moved to the Android main thread.
                AndroidSchedulers.mainThread().scheduleDirect(() -> {
                    if (MMKVUserManager.getInstance().isUserLogin()) {
                        RetrofitHelper.getInstance().createService(PersonCenterService.class)
                                .changeSSOLogin()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseObserver<SSOLoginStatusBean>() {
                                    @Override
                                    @SuppressLint("ApplySharedPref")
                                    public void onResponse(BaseResult<SSOLoginStatusBean> result, SSOLoginStatusBean bean, Disposable disposable) {
                                        String loginToken = MMKVUserManager.getInstance().getLoginToken();
                                        // Only a response with status code 0 is acted on; nothing
                                        // in this method touches the session for other codes.
                                        if (result != null && result.result.status.code == 0) {
                                            // An empty token and a token that differs from the
                                            // stored one both end the session. The user id is kept
                                            // as the offline id, the activation queue and
                                            // downloaded books are cleared, login state drops to
                                            // 0, and the device user id becomes the current user
                                            // id.
                                            if (TextUtils.isEmpty(bean.token) || !TextUtils.equals(bean.token, loginToken)) {
                                                MMKVDefaultManager.getInstance().setOfflineUserId(UserUtils.getUserId());
                                                if (ARouter.getInstance().navigation(ActivateService.class) != null) {
                                                    ARouter.getInstance().navigation(ActivateService.class).clearQueue();
                                                }
                                                DownLoadHelper.clearAllDownLoadBook();
                                                MMKVUserManager.getInstance().setLoginState(0);
                                                UserUtils.saveUserId(MMKVDefaultManager.getInstance().getDeviceUserId());
                                                LoginEvent loginEvent = new LoginEvent();
                                                // Posted after the local reset, so subscribers see
                                                // the logged-out state.
                                                EventBus.getDefault().post(loginEvent);
                                            }

                                            // Picks the user-facing reaction: an empty token gets
                                            // only a toast, while a different non-empty token
                                            // opens the SSO login page.
                                            if (TextUtils.isEmpty(bean.token)) {
                                                Log.d("SSOManager", "token过期，请重新登录");
                                                ToastUtil.showStaticMessage("数据升级完毕，请重新登录。");
                                            } else if (!TextUtils.equals(bean.token, loginToken)) {
                                                // Skips navigation while a page tagged
                                                // sso_login_page is open, so repeated one-minute
                                                // ticks do not stack login pages.
                                                if (ActivityMgr.getInstance().existPageByTag("sso_login_page")) {
                                                    return;
                                                }
                                                ARouterUtils.toActivity("/login/sso_");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        super.onError(errorCode, message);
                                    }
                                });
                    }
                });
            }
        };
    }

    /**
     * Double-checked locking on the volatile field builds the single instance once, even with
     * concurrent callers.
     */
    public static SSOManager getInstance() {
        if (sManager == null) {
            synchronized (SSOManager.class) {
                if (sManager == null) {
                    sManager = new SSOManager();
                }
            }
        }
        return sManager;
    }

    public void start() {
        if (mStart) {
            return;
        }
        // The first check runs 1200 ms after start, then every 60000 ms.
        mTimer.schedule(mTimerTask, 1200L, VALIDE_CHECK_MINS);
        mStart = true;
    }

    public void cancel() {
        mTimerTask.cancel();
        mTimer.cancel();
        mStart = false;
    }
}
