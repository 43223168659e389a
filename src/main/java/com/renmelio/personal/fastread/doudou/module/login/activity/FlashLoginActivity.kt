/*
 * Runs one-tap phone login with a transparent, title-less screen. FlashVerifyHelper.verify
 * produces a result, which is sent as JSON to flashLogin and unwrapped into a UserBean. On success
 * the user id, balance, token, sex and login state are stored, a LoginEvent is posted and the user
 * is routed onward. On failure certain FlashException codes just close the screen, and every other
 * error opens the regular login page. The chain's Disposable is disposed on back and on destroy,
 * and every finish goes through jumpToHomeIfNeed and a slide-down exit animation.
 */
package com.renmelio.personal.fastread.doudou.module.login.activity

import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.renmelio.common.fastread.doudou.app.Xutils
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager
import com.renmelio.common.fastread.doudou.common.business.routerservice.ActivateService
import com.renmelio.common.fastread.doudou.common.business.routerservice.BookBussinessService
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.DownLoadHelper
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.flashverify.FlashException
import com.renmelio.common.flashverify.FlashVerifyHelper
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import com.ss.android.tea.common.lib.EventUtils
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import sjj.alog.Log

/**
 * 闪验验证一键登录
 */
@Route(path = "/personal/personal_login_flash")
class FlashLoginActivity : BaseActivity() {

    /**
     * Holds the whole verify-and-login chain so onBackPressed and onDestroy can cancel it and stop
     * its callbacks from running after the screen closes.
     */
    private var loginDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        goneTitlebar()
        mRoot.setBackgroundColor(resources.getColor(R.color.transparent))
        showLoading("")

        loginDisposable?.dispose()

        val context = Xutils.sContext
        // The server call runs only after verification emits, and the map step unwraps the server
        // result into the UserBean handed to the success consumer.
        loginDisposable = FlashVerifyHelper.verify(context)
            .flatMap { flashBean ->
                RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
                    .flashLogin(Gson().toJson(flashBean))
                    .map { result -> result.data() }
            }
            .compose(asyncRequest())
            .subscribe(Consumer<UserBean> { bean ->
                dismissLoading()
                AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION26)
                if (ARouter.getInstance().navigation(ActivateService::class.java) != null) {
                    ARouter.getInstance().navigation(ActivateService::class.java).clearQueue()
                }
                MMKVUserManager.getInstance().setLoginState(0)
                // This compares against the id saved before this login, because saveUserId runs
                // afterwards. When the account changed, queued activation work and downloaded
                // books are cleared and read-book records are reset with the new-user flag.
                if (!TextUtils.equals(bean.user_id, UserUtils.getUserId())) {
                    ARouter.getInstance().navigation(ActivateService::class.java)?.clearQueue()
                    DownLoadHelper.clearAllDownLoadBook()
                    MMKVUserManager.getInstance().isUserLogin()
                    ARouter.getInstance().navigation(BookBussinessService::class.java)
                        .reSetUserReadBook(TextUtils.equals("1", bean.is_new_user), bean.user_id)
                }
                // The new id is saved before the offline-id check below, so that check compares
                // against the account that just logged in.
                UserUtils.saveUserId(bean.user_id)
                // An is_new_user value of "1" is reported as a registration, and any other value
                // as a login.
                if (TextUtils.equals(bean.is_new_user, "1")) {
                    EventUtils.setRegister("mobile", true)
                } else {
                    EventUtils.setLogin("mobile", true)
                }
                MMKVUserManager.getInstance().setLoginBeans(bean.beans_balance)
                MMKVUserManager.getInstance().setLoginState(200)
                MMKVUserManager.getInstance().setLoginToken(bean.token)
                MMKVUserManager.getInstance().setLoginSex(bean.sex)
                // The event is posted only after the token and other user fields are written, so
                // listeners read the new account's data.
                EventBus.getDefault().post(LoginEvent())
                if (TextUtils.equals("1", bean.is_new_user)) {
                    ARouterUtils.toActivity("/personal/login_in_new_user")
                } else {
                    // For example, a stored offline id "A" and a new login as "B" give false, so
                    // the home page opens. A stored "A" with a login as "A", or no stored id at
                    // all, gives true and no redirect.
                    var dontRedirect: Boolean
                    if (!TextUtils.equals(MMKVDefaultManager.getInstance().getOfflineUserId(), "")) {
                        dontRedirect = TextUtils.equals(
                            MMKVDefaultManager.getInstance().getOfflineUserId(), UserUtils.getUserId()
                        )
                    } else {
                        dontRedirect = true
                    }
                    // The offline id is cleared on every returning-user login, so the comparison
                    // applies once.
                    MMKVDefaultManager.getInstance().setOfflineUserId("")
                    if (!dontRedirect) {
                        ARouterUtils.toActivity("/home/page")
                    }
                }
                // Every success path closes this screen, including the one that opens the new-user
                // page.
                finish()
            }, Consumer { throwable ->
                Log.i("闪验验证失败 " + throwable.message + " ", throwable)
                dismissLoading()
                // FlashException code 7, code 3, and code 2 with result 1011 or 1012 only close
                // the screen. Code 2 with any other result and every other error fall through to
                // the phone login page.
                if (throwable is FlashException) {
                    when (throwable.code) {
                        7 -> {
                            finish()
                            return@Consumer
                        }
                        2 -> {
                            when (throwable.result) {
                                1011, 1012 -> {
                                    finish()
                                    return@Consumer
                                }
                            }
                        }
                        3 -> {
                            finish()
                            return@Consumer
                        }
                    }
                }
                ARouterUtils.toActivity("/personal/login_in", "phone", "")
                finish()
            })

    }

    /**
     * Disposing after super still stops a login still in flight from running its callbacks after
     * the user backs out.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        loginDisposable?.dispose()
        dismissLoading()
    }

    /**
     * isNeedRemoveWindowBackground returns false here, so the window background is always kept.
     */
    override fun onBeforeSetContentView() {
        if(isNeedRemoveWindowBackground()) {
            window.setBackgroundDrawable(null)
        }
    }

    override fun isNeedRemoveWindowBackground() = false

    override fun getDirectionMode(): Int {
        return 1
    }

    override fun onDestroy() {
        super.onDestroy()
        loginDisposable?.dispose()
        dismissLoading()
    }

    /**
     * Every close path, whether success, failure or back, runs jumpToHomeIfNeed before the
     * activity finishes and then applies the fade-in and swipe-down transition.
     */
    override fun finish() {
        Utils.jumpToHomeIfNeed()
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, com.renmelio.common.fastread.doudou.R.anim.activity_swipe_down)
    }
}
