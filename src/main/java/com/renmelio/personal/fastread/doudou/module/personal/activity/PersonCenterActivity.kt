/*
 * Runs the personal center screen, which shows the user's avatar, name, ID, cash balance, bean
 * balance and weekly sign-in state, and routes each menu entry to another screen through ARouter.
 * onCreate wires the click listeners and starts the pull-to-refresh, whose listener calls
 * loadUserInfo. That sends two independent requests, one for user data and one for sign-in data.
 * Each result is stored in its field, and then refreshUi redraws the whole screen from both
 * fields. EventBus events registered in onCreate (and released in onDestroy) restart the same
 * refresh, and onResume rechecks the feedback dot.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatDelegate
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renmelio.common.fastread.doudou.app.MainApplication
import com.renmelio.common.fastread.doudou.base.baseui.ARG_PARAM_FRAGMENT_PATH
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity
import com.renmelio.common.fastread.doudou.common.bean.ReadFeedbackBean
import com.renmelio.common.fastread.doudou.common.bean.UserData
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent
import com.renmelio.common.fastread.doudou.common.business.event.PayActionEvent
import com.renmelio.common.fastread.doudou.common.business.event.ReaderFinishEvent
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent
import com.renmelio.common.fastread.doudou.common.business.event.SignInEvent
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager
import com.renmelio.common.fastread.doudou.common.business.routerservice.IPersonalService
import com.renmelio.common.fastread.doudou.common.net.bean.UserRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.SimpleRetrofit
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.Drawables
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper
import com.renmelio.common.fastread.doudou.common.view.scrolllayout.ScrollTextView
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import com.renmelio.personal.fastread.doudou.module.signin.activity.NewSignInActivity
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar

/**
 * ARouter opens this activity by this path string.
 */
@Route(path = "/personal/center")
class PersonCenterActivity : SlideUpFragmentContainerActivity() {

    /**
     * This field is null until the first sign-in request succeeds, and a failed request leaves the
     * previous value in place.
     */
    private var signInData: SignInData? = null
    /**
     * This field is null until the first user request succeeds; on error, refreshUi redraws from
     * whatever value is already here.
     */
    private var userData: UserData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_center)

        setDayNightMask(false)

        setTitle("我的")

        findViewById<View>(R.id.sign).setOnClickListener(SignClickListener(context = this))

        // The avatar click first records a statistic, then opens the user info page when logged
        // in, or the login page otherwise.
        findViewById<View>(R.id.user_click).setOnClickListener {
            AdPresenter.pvuvStaticsByStringLoginStatus(R.string.WD_TOUXIANG)
            if (isUserLogin) {
                ARouterUtils.toActivity("/personal/user_info")
            } else {
                ARouterUtils.toActivity("/personal/personal_login_flash")
            }
        }
        findViewById<TextView>(R.id.cash_withdrawal).setOnClickListener(CashWithdrawalClickListener())

        // The change page is not a route of its own; it opens inside the generic slide-up
        // container, with the fragment path passed as an argument.
        findViewById<View>(R.id.money).setOnClickListener {
            AdPresenter.pvuvStaticsByStringLoginStatus(R.string.WD_CHANGE)
            if (isUserLogin) {
                ARouterUtils.toActivity(
                        "/base/slide_up_fragment_container",
                        ARG_PARAM_FRAGMENT_PATH,
                        "/personal/fragment_my_change")
            } else {
                ARouterUtils.toActivity("/personal/personal_login_flash")
            }
        }

        findViewById<TextView>(R.id.monthly_membership).setOnClickListener(MonthlyMembershipClickListener())
        findViewById<TextView>(R.id.make_money_task).setOnClickListener(MakeMoneyTaskClickListener())

        // Pull-to-refresh is the only caller of loadUserInfo, so every reload, whether by hand, on
        // open or from an event, goes through this listener.
        SwipeRefreshHelper.init(findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh), SwipeRefreshLayout.OnRefreshListener {
            loadUserInfo()
        })

        findViewById<TextView>(R.id.night_mode).setOnClickListener(NightModeClickListener())
        findViewById<TextView>(R.id.help_info).setOnClickListener(HelpInfoClickListener())
        findViewById<TextView>(R.id.feedback).setOnClickListener(FeedbackClickListener())
        findViewById<TextView>(R.id.online_service).setOnClickListener(OnlineServiceClickListener())
        findViewById<TextView>(R.id.setting).setOnClickListener(SettingClickListener())
        findViewById<TextView>(R.id.my_shelf).setOnClickListener(MyShelfClickListener())

        // backBtn comes from the base class and may be null, so the listener is attached only when
        // it exists.
        backBtn?.setOnClickListener {
            finish()
            AdPresenter.pvuvStaticsByStringLoginStatus(R.string.WD_EXIT)
        }

        // In night mode, the left compound drawable of the setting entry is tinted with the
        // personal center text colour.
        if (dayNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            val setting = findViewById<TextView>(R.id.setting)
            val oldDrawable = setting.compoundDrawables[0]
            val drawable = Drawables.tintDrawable(oldDrawable,
                    ColorStateList.valueOf(resources.getColor(R.color.personal_center_text_color_one)))
            findViewById<TextView>(R.id.setting).setCompoundDrawables(drawable, null, null, null)
        }

        // There is no direct loadUserInfo call here, so loading on open relies on this refresh
        // reaching the listener set above.
        findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh).startRefresh()
        // Registration comes after every view is set up, because the handlers look views up and
        // restart the refresh.
        EventBus.getDefault().register(this)

        checkNewVersion()
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.YM_POSITION8)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in onCreate; without it the bus keeps delivering to,
        // and holding, a destroyed activity.
        EventBus.getDefault().unregister(this)
    }


    @SuppressLint("SetTextI18n")
    private fun refreshUi() {
        // Network callbacks can arrive after the activity is finishing, so nothing is drawn then.
        if (isFinishing) {
            return
        }
        val userData = this.userData

        // Guest mode is shown whenever the user is logged out or no user data has arrived yet.
        if (!isUserLogin || userData == null) {
            Glide.with(MainApplication.getAppContext()).load(R.mipmap.ic_head_logout).into(findViewById<RoundedImageView>(R.id.user_head_img))
            findViewById<ScrollTextView>(R.id.username).text = "游客模式"
            findViewById<ScrollTextView>(R.id.user_id).text = "点击登录"
            findViewById<ScrollTextView>(R.id.user_money).text = "0"
            findViewById<ScrollTextView>(R.id.user_golden_bean).text = "0"
        } else {
            Glide.with(MainApplication.getAppContext()).load(userData.headimgurl)
                    .apply(RequestOptions().error(R.mipmap.ic_head_default)).into(findViewById<RoundedImageView>(R.id.user_head_img))
            findViewById<ScrollTextView>(R.id.username).text = userData.nickname
            findViewById<ScrollTextView>(R.id.user_id).text = "用户ID：" + userData.user_id

            val accountInfo = userData.account_info
            // rmb_balance holds cents as a string; a missing or non-numeric value becomes 0. For
            // example, "1234" is shown as 12.34.
            var cent = accountInfo?.rmb_balance?.toIntOrNull() ?: 0
            findViewById<ScrollTextView>(R.id.user_money).text = String.format("%1$.2f", cent.toFloat() / 100)
            // The bean balance is shown as the raw string, so a missing account_info gives a null
            // text.
            findViewById<ScrollTextView>(R.id.user_golden_bean).text = accountInfo?.beans_balance
            // 更新sex
            MMKVUserManager.getInstance().setLoginSex(userData.sex)

            // The phone number is saved under a key ending in the user ID, so each account keeps
            // its own entry in the "config" preferences.
            StorageUtils.setPreference(MainApplication.getAppContext(), "config",
                    "user_bind_phone" + userData.user_id, userData.phone, true)
        }

        //页面展示签到界面
        val signInData = this.signInData
        if (signInData != null && isUserLogin) {
            // Days with signin 1 or 2 count as signed; a null list gives 0.
            val signCount = signInData.lists?.filter { item ->
                item.signin == 1 || item.signin == 2
            }?.size
            findViewById<TextView>(R.id.sign_count).text = "本周已累计签到" + (signCount ?: 0) + "天"
            // The icon is cleared first, so a stale selection is dropped when today is not signed.
            findViewById<ImageView>(R.id.sign_in).isSelected = false
            val calendar = Calendar.getInstance()
            // current_time is in seconds and the Calendar needs milliseconds.
            calendar.timeInMillis = signInData.other.current_time * 1000
            var dayInWeek = calendar.get(Calendar.DAY_OF_WEEK)
            // DAY_OF_WEEK runs from 1 (Sunday) to 7; subtracting one gives a 0 to 6 index into
            // daysInWeek. For example, Wednesday is 4, which gives index 3.
            dayInWeek -= 1
            signInData.lists?.forEach {
                if ((it.signin == 1 || it.signin == 2)
                        && NewSignInActivity.daysInWeek[dayInWeek] == it.week) {
                    findViewById<ImageView>(R.id.sign_in).isSelected = true
                }
            }
        } else {
            // This branch covers a logged-out user or sign-in data that has not loaded yet.
            findViewById<TextView>(R.id.sign_count).text = "本周已累计签到0天"
            findViewById<ImageView>(R.id.sign_in).isSelected = false
        }
    }

    private fun loadUserInfo() {
        // The service is resolved at runtime; if navigation returns null, this block is skipped
        // and no user request is made from here.
        ARouter.getInstance().navigation(IPersonalService::class.java)?.apply {
            getUserData(UserRequestParams(UserRequestParams.NEED_DATA, UserRequestParams.NEED_DATA,
                    UserRequestParams.NEED_DATA, UserRequestParams.NEED_DATA))
                    .compose(asyncRequest())
                    .subscribe(Consumer<UserData> { userData ->
                        this@PersonCenterActivity.userData = userData
                        refreshUi()
                        findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh)?.finishRefreshing()
                    }, Consumer<Throwable> { e ->
                        refreshUi()
                        findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh)?.finishRefreshing()
                    })
        }

        // Only a successful sign-in response updates the screen; the error callback stays at its
        // no-op default and does not touch the refresh indicator.
        doShowSign(success = {
            signInData = it
            refreshUi()
        })

    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the dot reflects feedback that was read on another screen.
        checkFeedBack()
    }

    @SuppressLint("CheckResult")
    private fun checkFeedBack() {
        ARouter.getInstance().navigation(IPersonalService::class.java)?.apply {
            checkReadFeedback().compose(asyncRequest())
                    .subscribe(Consumer<ReadFeedbackBean> { bean ->
                        if (!bean.isRead) {
                            // The dot shows while feedback is unread; INVISIBLE keeps its layout
                            // space.
                            findViewById<View>(R.id.feed_back_read_point).visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.feed_back_read_point).visibility = View.INVISIBLE
                        }
                    })
        }
    }


    private fun checkNewVersion() {
        // The settings dot follows the stored new-app flag, and it is rechecked when a
        // RedPointEvent arrives.
        if (MMKVDefaultManager.getInstance().hasNewApp()) {
            findViewById<View>(R.id.setting_read_point).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.setting_read_point).visibility = View.INVISIBLE
        }
    }

    /**
     * Both callbacks default to no-ops, so callers pass only the ones they need; ShowSignObserver
     * decides which one runs.
     */
    private fun doShowSign(
            success: (signInData: SignInData) -> Unit = {},
            error: () -> Unit = {}
    ) {
        SimpleRetrofit.getInstance().create(PersonCenterService::class.java).signData
                .compose(asyncRequest())
                .subscribe(ShowSignObserver(success, error))
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleBindEvent(event: BindEvent) {
        // Only code 1 is acted on: a non-empty phone number is written into the cached user before
        // the reload, so the screen shows it even if the request fails.
        if (event.code == 1) {
            if (!TextUtils.isEmpty(event.data) && userData != null) {
                userData?.phone = event.data
            }
            findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh)?.startRefresh()
        }
    }

    /**
     * Like most handlers below, this one only restarts the refresh, which reloads both user and
     * sign-in data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handlePayActionEvent(event: PayActionEvent) {
        findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh)?.startRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleLoginEvent(event: LoginEvent) {
        findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh)?.startRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleRedPointEvent(event: RedPointEvent) {
        checkNewVersion()
    }

    /**
     * This handler shares its name with the BindEvent handler, but EventBus routes by parameter
     * type. Priority 100 places it ahead of lower-priority subscribers on the same thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public fun handleBindEvent(event: BindInfo) {
        // Unsuccessful bind results leave the screen unchanged.
        if (!event.result) {
            return
        }
        findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh)?.startRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleSignInEvent(event: SignInEvent) {
        findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh)?.startRefresh()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleFinishEvent(event: ReaderFinishEvent) {
        findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh)?.startRefresh()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleEditInfo(event: UpdateInfoEvent) {
        findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh)?.startRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleTaskEvent(event: TaskEvent) {
        findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh)?.startRefresh()
    }


}
