/*
 * Shows a personal-center screen with the user's profile, balances and weekly sign-in state, and
 * routes taps on its entries to other screens, logging a statistics call for most of them. Two
 * independent requests feed it: user data through IPersonalService and sign-in data through
 * PersonCenterService. Each stores its result in a field and calls refreshUi, which redraws every
 * view from whatever both fields currently hold. startRefresh starts both loads and shows the
 * spinner; it runs when the view is created and on many EventBus events. A sign-in tap while
 * logged out is remembered in mLoginAction so that onResume can continue sign-in after login.
 */
package com.renmelio.personal.fastread.doudou.module.personal.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renmelio.common.fastread.doudou.app.MainApplication
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment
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
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.net.bean.UserRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.SimpleRetrofit
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper
import com.renmelio.common.fastread.doudou.common.util.isUserLogin
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog
import com.renmelio.common.fastread.doudou.common.view.scrolllayout.ScrollTextView
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.activity.*
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import com.renmelio.personal.fastread.doudou.module.signin.activity.NewSignInActivity
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar

@Route(path = "/personal/home_personal_center_fragment")
class PersonCenterFragment : BaseFragment() {
    /**
     * 此时用户没有触发登录流程
     */
    private val LOGIN_ACTION_IDLE = 0
    /**
     * 此时用户点击了签到按钮,触发了登录流程
     */
    private val LOGIN_ACTION_SIGN = 1

    /**
     * Latest user data from a successful request; it stays null until one arrives and keeps its
     * old value when a later request fails. refreshUi shows guest values while it is null or the
     * user is logged out.
     */
    private var userData: UserData? = null
    /**
     * Cached sign-in data: when it is set, sign() navigates straight to the sign-in page without a
     * request. It is overwritten by every successful doShowSign call.
     */
    private var signInData: SignInData? = null
    /**
     * Holds LOGIN_ACTION_SIGN only between a logged-out sign-in tap and the next onResume, which
     * resets it to idle whatever the login outcome.
     */
    private var mLoginAction = LOGIN_ACTION_IDLE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            = inflater.inflate(R.layout.fragment_person_center, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records two statistics and then runs sign(), which itself chooses between the sign-in
        // page and login.
        view.findViewById<View>(R.id.sign).setOnClickListener {
            AdPresenter.pvuvStaticsByStringLoginStatus(R.string.WD_POSITION1)
            AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GWD_QD)
            sign()
        }
        view.findViewById<View>(R.id.beans).setOnClickListener {
            AdPresenter.pvuvStaticsByStringLoginStatus(R.string.WD_POSITION2)
            // Logged-in users reach the golden bean detail screen; everyone else is sent to login.
            // The GWD_JDMX statistic is only recorded in the first case.
            if (isUserLogin)  {
                AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GWD_JDMX)
                ARouterUtils.toActivity("/personal/personal_my_golden_bean")
            }
            else {
                ARouterUtils.toActivity("/personal/personal_login_flash")
            }
        }
        view.findViewById<View>(R.id.user_click).setOnClickListener {
            ARouterUtils.toActivity(if (isUserLogin) "/personal/user_info" else "/personal/personal_login_flash")
        }

        // GWD_TX is logged only for logged-in users, WD_POSITION4 for everyone, and then the click
        // is handed to CashWithdrawalClickListener with the tapped view.
        view.findViewById<TextView>(R.id.cash_withdrawal).setOnClickListener {
            if (isUserLogin) {
                AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GWD_TX)
            }
            AdPresenter.pvuvStaticsByStringLoginStatus(R.string.WD_POSITION4)
            CashWithdrawalClickListener().onClick(it)
        }
        // This tap only records statistics; it opens nothing.
        view.findViewById<View>(R.id.money).setOnClickListener {
            if (isUserLogin) {
                AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GWD_JBDH)
            }
            AdPresenter.pvuvStaticsByStringLoginStatus(R.string.WD_POSITION3)
        }
        view.findViewById<TextView>(R.id.monthly_membership).setOnClickListener(MonthlyMembershipClickListener())
        view.findViewById<TextView>(R.id.make_money_task).setOnClickListener {
            AdPresenter.pvuvStaticsByStringLoginStatus(R.string.YM_POSITION10)
            AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION11)
            MakeMoneyTaskClickListener().onClick(it)
        }
        // Pull-to-refresh calls loadUserInfo directly rather than startRefresh, because the layout
        // is already showing its own spinner.
        SwipeRefreshHelper.init(view.findViewById(R.id.swipe_refresh),
                object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        loadUserInfo()
                    }
                })

        view.findViewById<ImageView>(R.id.night_mode).setOnClickListener(NightModeClickListener())
        view.findViewById<TextView>(R.id.help_info).setOnClickListener(HelpInfoClickListener())
        view.findViewById<TextView>(R.id.feedback).setOnClickListener(FeedbackClickListener())
        view.findViewById<TextView>(R.id.online_service).setOnClickListener(OnlineServiceClickListener())
        view.findViewById<ImageView>(R.id.setting).setOnClickListener(SettingClickListener())

        view.findViewById<TextView>(R.id.my_shelf).setOnClickListener(MyShelfClickListener())
        // gold_charge and gold only log a statistic, and only for logged-in users.
        view.findViewById<TextView>(R.id.gold_charge).setOnClickListener {
            if (isUserLogin)
                AdPresenter.pvuvStaticsByStringLoginStatus(R.string.WD_POSITION6)
        }
        view.findViewById<View>(R.id.gold).setOnClickListener {
            if (isUserLogin)
                AdPresenter.pvuvStaticsByStringLoginStatus(R.string.WD_POSITION5)
        }

        // The first load is started before registering with EventBus, so events posted before
        // registration do not trigger a refresh.
        startRefresh()

        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice while still registered.
        EventBus.getDefault().register(this)
        //检查更新
        checkNewVersion()
        //检查意见反馈
        checkFeedBack()
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.YM_POSITION8)
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION9)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, but only acts after sign() sent a logged-out user to login. If
        // login did not happen, the pending action is simply dropped.
        if (mLoginAction == LOGIN_ACTION_SIGN) {
            mLoginAction = LOGIN_ACTION_IDLE
            if (isUserLogin) {
                // Clears the cache so that sign() fetches sign-in data for the newly logged-in
                // user instead of reusing older data.
                signInData = null
                sign()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Opens the sign-in page with the cached data when there is any; otherwise it shows a loading
     * dialog, fetches the data, caches it and navigates. Logged-out users go to login with the
     * pending action recorded.
     */
    private fun sign() {
        if (isUserLogin) {
            if (signInData != null) {
                ARouter.getInstance().build("/sign_in/page").withParcelable("data", signInData).navigation()
            } else {
                // context!! throws if the fragment is detached when the tap arrives.
                val loadingDialog = LoadingDialog(context!!, "")
                loadingDialog.show()
                doShowSign(success = {
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                    signInData = it
                    ARouter.getInstance().build("/sign_in/page").withParcelable("data", it).navigation()
                }, error = {
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                })
            }
        } else {
            // Must be set before navigating so that onResume sees it when the login screen
            // returns.
            mLoginAction = LOGIN_ACTION_SIGN
            ARouterUtils.toActivity("/personal/personal_login_flash")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshUi() {
        // Does nothing while the activity is finishing or absent; the view!! calls below assume
        // the fragment's view still exists.
        activity?.let { activity ->
            if (activity.isFinishing) {
                return@let
            }
            // The local copy lets the null check stay valid even though the field may change.
            val userData = userData
            if (isUserLogin && userData != null) {
                Glide
                        .with(MainApplication.getAppContext())
                        .load(userData.headimgurl)
                        .apply(RequestOptions().error(R.mipmap.ic_head_default))
                        .into(view!!.findViewById<RoundedImageView>(R.id.user_head_img));
                view!!.findViewById<ScrollTextView>(R.id.username).text = userData.nickname
                view!!.findViewById<ScrollTextView>(R.id.user_id).text = "用户ID：${userData.user_id}"
                view!!.findViewById<ScrollTextView>(R.id.user_gold).text = userData.account_info?.account_balance
                // rmb_balance is parsed as an integer and shown divided by 100 with two decimals,
                // for example "1234" gives 12.34. A null or non-numeric value shows 0.00.
                val money = (userData.account_info?.rmb_balance?.toIntOrNull() ?: 0).toFloat()
                view!!.findViewById<ScrollTextView>(R.id.user_money).text = String.format("%1\$.2f", money / 100)
                view!!.findViewById<ScrollTextView>(R.id.user_golden_bean).text = userData.account_info?.beans_balance
                // Saves the sex and the phone number, the phone under a key that includes the user
                // id, so that each user's phone is stored separately.
                MMKVUserManager.getInstance().setLoginSex(userData.sex)
                StorageUtils.setPreference(MainApplication.getAppContext(),
                        "config", "user_bind_phone" + userData.user_id, userData.phone, true)
            } else {
                Glide
                        .with(MainApplication.getAppContext())
                        .load(R.mipmap.ic_head_logout)
                        .into(view!!.findViewById<RoundedImageView>(R.id.user_head_img))
                view!!.findViewById<ScrollTextView>(R.id.username).text = "游客模式"
                view!!.findViewById<ScrollTextView>(R.id.user_id).text = "点击登录"
                view!!.findViewById<ScrollTextView>(R.id.user_gold).text = "0"
                // The guest branch writes "0" here, not the "0.00" format used for logged-in
                // users.
                view!!.findViewById<ScrollTextView>(R.id.user_money).text = "0"
                view!!.findViewById<ScrollTextView>(R.id.user_golden_bean).text = "0"
            }

            val signInData = signInData
            if (signInData != null && isUserLogin) {
                val lists = signInData.lists
                // Counts the entries whose signin is 1 or 2; if lists is null the count is null
                // and the text shows 0.
                val count = lists?.filter { signInBeanNew -> signInBeanNew.signin == 1 || signInBeanNew.signin == 2 }?.size
                view!!.findViewById<TextView>(R.id.sign_count).text = "本周已累计签到${count ?: 0}天"
                view!!.findViewById<ImageView>(R.id.sign_in).isSelected = false
                val calendar = Calendar.getInstance()
                // current_time is treated as seconds and converted to milliseconds, for example
                // 1000 becomes 1000000.
                calendar.timeInMillis = signInData.other.current_time * 1000
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so day - 1 is an index from 0
                // to 6 into NewSignInActivity.daysInWeek, for example Monday gives 2 and index 1.
                val day = calendar.get(Calendar.DAY_OF_WEEK)
                signInData.lists?.apply {
                    for (it in this) {
                        if (!(it.signin == 1 || it.signin == 2)) {
                            continue
                        }
                        // The sign_in icon is selected only when an entry signed with value 1 or 2
                        // matches today's weekday.
                        if (NewSignInActivity.daysInWeek[day - 1] == it.week) {
                            view!!.findViewById<ImageView>(R.id.sign_in).isSelected = true
                        }
                    }
                }
            } else {
                view!!.findViewById<TextView>(R.id.sign_count).text = "本周已累计签到0天"
                view!!.findViewById<ImageView>(R.id.sign_in).isSelected = false
            }
        }
    }

    /**
     * Sends the user and sign-in requests in parallel, and each one redraws on its own, so their
     * order of completion does not matter. Only the user request stops the spinner; if the service
     * lookup returns null, no callback here clears it.
     */
    private fun loadUserInfo() {
        ARouter.getInstance().navigation(IPersonalService::class.java)?.let {
            it.getUserData(UserRequestParams(UserRequestParams.NEED_DATA, UserRequestParams.NEED_DATA,
                    UserRequestParams.NEED_DATA, UserRequestParams.NEED_DATA))
                    .compose(asyncRequest())
                    .subscribe({
                        userData = it
                        refreshUi()
                        SwipeRefreshHelper.swipeRefreshCompleted(view!!.findViewById(R.id.swipe_refresh), null)
                    }, {
                        refreshUi()
                        SwipeRefreshHelper.swipeRefreshCompleted(view!!.findViewById(R.id.swipe_refresh), null)
                    })
        }

        // Sign-in errors use the default empty handler, so the previous signInData stays on
        // screen.
        doShowSign(success = {
            signInData = it
            refreshUi()
        })
    }

    private fun checkFeedBack() {
        // The feedback dot is shown when the stored flag for the current user id is true and
        // hidden otherwise; the default when nothing is stored is false.
        val read = StorageUtils.getPreference(MainApplication.getAppContext(), "config", "is_read_feedback_" + UserUtils.getUserId(), false)
        if (read) DisplayUtils.visible(view!!.findViewById(R.id.feed_back_read_point)) else DisplayUtils.invisible(view!!.findViewById(R.id.feed_back_read_point))
    }

    private fun checkNewVersion() {
        // Hidden with INVISIBLE rather than GONE, so the dot keeps its space in the layout.
        if (MMKVDefaultManager.getInstance().hasNewApp()) {
            view!!.findViewById<View>(R.id.setting_read_point).visibility = View.VISIBLE
        } else {
            view!!.findViewById<View>(R.id.setting_read_point).visibility = View.INVISIBLE
        }
    }

    /**
     * Both callbacks default to doing nothing. success runs for each emitted SignInData and error
     * runs once on failure; onSubscribe keeps no reference to the Disposable.
     */
    private fun doShowSign(success: (signInData: SignInData) -> Unit = {},
                           error: () -> Unit = {}) {
        val retrofit = SimpleRetrofit.getInstance().create(PersonCenterService::class.java)
        retrofit.signData
                .compose(asyncRequestData())
                .subscribe(object : Observer<SignInData> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: SignInData) {
                        success(t)
                    }

                    override fun onError(e: Throwable) {
                        error()
                    }

                    override fun onComplete() {
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBindEvent(event: BindEvent) {
        // Only code 1 is handled. The phone is updated in memory when both the event data and
        // userData are present, and a refresh follows either way.
        if (event.code == 1) {
            if (!TextUtils.isEmpty(event.data) && userData != null) {
                userData?.phone = event.data
            }
            startRefresh()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlePayActionEvent(event: PayActionEvent) {
        startRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleLoginEvent(event: LoginEvent) {
        startRefresh()
    }

    /**
     * Only rechecks the two red dots from stored flags, with no network request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRedPointEvent(event: RedPointEvent) {
        checkNewVersion()
        checkFeedBack()
    }

    /**
     * With priority 100, EventBus delivers this event to this method before lower-priority
     * subscribers on the same thread mode. It refreshes only when result is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    fun handleBindEvent(event: BindInfo) {
        if (!event.result) {
            return
        }
        startRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleSignInEvent(event: SignInEvent) {
        startRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleFinishEvent(event: ReaderFinishEvent) {
        startRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEditInfo(event: UpdateInfoEvent) {
        startRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleTaskEvent(event: TaskEvent) {
        startRefresh()
    }

    /**
     * Starts the loads first and then turns the spinner on; the user-data callbacks in
     * loadUserInfo turn it off.
     */
    private fun startRefresh() {
        loadUserInfo()
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
    }

}
