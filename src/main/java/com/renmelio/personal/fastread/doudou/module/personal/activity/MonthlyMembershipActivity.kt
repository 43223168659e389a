/*
 * Shows the user's monthly-membership status and the monthly plan's price, and starts payment for
 * the plan. A refresh, run on create, on login and after a successful payment, loads the pay
 * config and the user data in parallel. Each load stores its result in a field and calls
 * refreshUi, which redraws from whatever both fields currently hold. Payment goes through doNoADs
 * using the pay type picked with the two toggle buttons. The result comes back as a PayActionEvent
 * over EventBus; it is reported to statistics, shown in a dialog, and on failure can be retried by
 * rePay from the stored pay info.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renmelio.common.fastread.doudou.app.AppContext
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity
import com.renmelio.common.fastread.doudou.common.bean.UserData
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs
import com.renmelio.common.fastread.doudou.common.business.dialog.CommonDialog
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent
import com.renmelio.common.fastread.doudou.common.business.event.PayActionEvent
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.business.routerservice.IPersonalService
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.bean.UserRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.SimpleRetrofit
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.CustomDialog
import com.renmelio.common.fastread.doudou.common.view.scrolllayout.ScrollTextView
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.pay.AliPayHelper
import com.renmelio.personal.fastread.doudou.module.pay.PayTypeSelectDialog
import com.renmelio.personal.fastread.doudou.module.pay.WxPayHelper
import com.renmelio.personal.fastread.doudou.module.pay.bean.OrderRequestParams
import com.renmelio.personal.fastread.doudou.module.personal.bean.PayConfig
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.ss.android.tea.common.lib.EventUtils

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_monthly_membership.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/personal/fragment_monthly_membership")
class MonthlyMembershipActivity : SlideUpFragmentContainerActivity() {

    /**
     * Set by doNoADs from the config's pay_day and read back by rePay, so a retry asks for the
     * same number of days; it stays 0 if no payment was started in this activity instance.
     */
    var day: Int = 0
    /**
     * These pay-type codes are sent to PayTypeSelectDialog.pay, and rePay compares the stored pay
     * type against the same literals 5 and 6.
     */
    private val PAY_TYPE_WECHAT = 5
    private val PAY_TYPE_ALLIPAY = 6
    /**
     * Starts as WeChat until the user taps the other button; only the click handlers below change
     * it.
     */
    private var selectPayType = PAY_TYPE_WECHAT
    private var userData: UserData? = null
    private var payConfig: PayConfig? = null
    /**
     * Drops trailing zeros after dividing by 100: 1500 gives "15", 1990 gives "19.9", 1999 gives
     * "19.99".
     */
    private val df = DecimalFormat("0.##")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_monthly_membership)
        setTitle("包月会员")
        setRightTitle("交易记录")
        setRightTitleClickListener {
            ARouterUtils.toActivity(
                "/base/slide_up_fragment_container",
                "ARG_PARAM_FRAGMENT_PATH",
                "/personal/fragment_person_monthly_membership_record"
            )
        }
        setContainerPadding(0)
        setHeadButtonColor(resources.getColor(R.color.person_monthly_membership_head_button_color))
        setTitleTextColor(resources.getColor(R.color.menu_txt_normal))

        setTitleHeight(R.dimen.px_260)
        //1. 监听支付方式按钮

        findViewById<SuperTextView>(R.id.wechat).setOnClickListener {
            // The two handlers mirror each other: the chosen button gets the selected stroke and a
            // visible flag, and the other is reset, so exactly one looks selected.
            findViewById<SuperTextView>(R.id.wechat).setStrokeColor(resources.getColor(R.color.person_monthly_membership_pay_selected_color))
            findViewById<ImageView>(R.id.wechat_flag).visibility = View.VISIBLE
            findViewById<SuperTextView>(R.id.allipay).setStrokeColor(resources.getColor(R.color.person_monthly_membership_pay_unselected_color))
            findViewById<ImageView>(R.id.allipay_flag).visibility = View.INVISIBLE
            selectPayType = PAY_TYPE_WECHAT
        }

        findViewById<SuperTextView>(R.id.allipay).setOnClickListener {
            findViewById<SuperTextView>(R.id.allipay).setStrokeColor(resources.getColor(R.color.person_monthly_membership_pay_selected_color))
            findViewById<ImageView>(R.id.allipay_flag).visibility = View.VISIBLE
            findViewById<SuperTextView>(R.id.wechat).setStrokeColor(resources.getColor(R.color.person_monthly_membership_pay_unselected_color))
            findViewById<ImageView>(R.id.wechat_flag).visibility = View.INVISIBLE
            selectPayType = PAY_TYPE_ALLIPAY
        }
        // 2. 监听支付按钮
        findViewById<SuperTextView>(R.id.pay).setOnClickListener {
            // Paying needs a login; if payConfig has not loaded yet, or its load failed, the tap
            // does nothing.
            if (!isUserLogin()) {
                ToastUtil.showMessage("请先登录")
                return@setOnClickListener
            }
            payConfig?.let { doNoADs(it) }
        }
        //3. 未登录时点击用户名或日期 跳转登录
        val jumoToLogin = View.OnClickListener {
            // When the user is logged in, taps on the name or date do nothing.
            if (!isUserLogin()) {
                ARouterUtils.toActivity("/personal/personal_login_flash")
            }
        }
        findViewById<ScrollTextView>(R.id.user_name).setOnClickListener(jumoToLogin)
        findViewById<TextView>(R.id.date).setOnClickListener(jumoToLogin)
        //4. 设置刷新
        SwipeRefreshHelper.init(findViewById(R.id.swipe_refresh),
            SwipeRefreshLayout.OnRefreshListener {
                // Both requests run at once, and each one calls finishRefreshing when it
                // completes, so the spinner stops when the first of them returns.
                loadPayConfig()
                loadUserInfo()
            })
        // onLoginEvent and a successful payment reuse this same call to reload the page.
        findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh).startRefresh()
        // Both @Subscribe methods below run on the main thread and touch views directly; this
        // registration is undone in onDestroy.
        EventBus.getDefault().register(this)

        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.YM_POSITION11)
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION13)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops events from reaching a destroyed activity whose synthetic views are
        // gone.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(e: LoginEvent) {
        // After a login the user data and the first-purchase pricing can change, so both are
        // reloaded.
        swipe_refresh?.startRefresh()
    }

    /**
     * The config is stored even when it is null, and refreshUi then keeps the old price text. On
     * error the previous payConfig is kept, and only the refresh indicator is stopped.
     */
    private fun loadPayConfig() {
        (SimpleRetrofit.getInstance().create(PersonCenterService::class.java) as PersonCenterService).getMonthlyPayConfig()
            .compose(asyncRequest())
            .subscribe(object : BaseObserver<PayConfig>() {
                override fun onResponse(
                    result: BaseResult<PayConfig>,
                    config: PayConfig?,
                    disposable: Disposable
                ) {
                    this@MonthlyMembershipActivity.payConfig = config
                    refreshUi()
                    swipe_refresh?.finishRefreshing()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    swipe_refresh?.finishRefreshing()
                }

            })
    }

    /**
     * If the router finds no IPersonalService, nothing is requested, and this path never finishes
     * the refresh. On error userData keeps its old value, but the UI is still redrawn.
     */
    private fun loadUserInfo() {
        (ARouter.getInstance().navigation(IPersonalService::class.java) as IPersonalService?)?.getUserData(
            UserRequestParams(
                UserRequestParams.NEED_DATA,
                UserRequestParams.NEED_DATA,
                UserRequestParams.NEED_DATA,
                UserRequestParams.NEED_DATA
            )
        )
            ?.compose(asyncRequest())
            ?.subscribe(Consumer { data ->
                this@MonthlyMembershipActivity.userData = data
                refreshUi()
                swipe_refresh?.finishRefreshing()
            }, Consumer {
                refreshUi()
                swipe_refresh?.finishRefreshing()
            })
    }

    /**
     * May run with only one of userData and payConfig loaded; each section checks its own field.
     */
    private fun refreshUi() {
        val data = userData
        if (isUserLogin() && data != null) {
            user_name.text = data.nickname
            Glide.with(this).load(data.headimgurl).apply(RequestOptions().error(R.mipmap.ic_head_default))
                .into(head_img)
            // Only statuses 0 to 3 are handled; any other value leaves the date text and crown as
            // they were.
            when (data.ad.ad_status) {
                0 -> {
                    date.text = "您还不是包月会员哦~"
                    huang_guan.visibility = View.INVISIBLE
                    vip_text.visibility = View.INVISIBLE

                }
                1 -> {
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    // ad_end_time is in seconds and is scaled to milliseconds before formatting as
                    // year-month-day.
                    date.text = format.format((data.ad.ad_end_time * 1000.toLong()))
                    huang_guan.visibility = View.VISIBLE
                    vip_text.visibility = View.VISIBLE
                }
                2 -> {
                    date.text = "您的会员已过期"
                    huang_guan.visibility = View.INVISIBLE
                    vip_text.visibility = View.INVISIBLE

                }
                3 -> {
                    date.text = "永久会员！"
                    huang_guan.visibility = View.VISIBLE
                    vip_text.visibility = View.VISIBLE
                }
            }
        } else {
            user_name.text = "游客模式"
            date.text = "请登录后购买会员"
            huang_guan.visibility = View.INVISIBLE
            // The guest branch also resets the avatar border and loads the logged-out head image,
            // which the logged-in branch does not undo.
            head_img.borderColor = this@MonthlyMembershipActivity.resources
                .getColor(R.color.person_monthly_membership_head_img_boder)
            Glide.with(AppContext).load(R.mipmap.ic_head_logout).into(head_img)
            vip_text.visibility = View.INVISIBLE
        }

        payConfig?.let {

            // Prices arrive as strings divided by 100; null or non-numeric text counts as 0 and
            // shows as "0". For example, "2990" shows as 29.9.
            original_price.text = getString(R.string.yuan_yue, df.format((it.line_price?.toFloatOrNull() ?: 0f) / 100))
            price.text = getString(R.string.yuan_yue, df.format((it.total_fee?.toFloatOrNull() ?: 0f) / 100))

        }

        // The first-purchase headline wins over everything else. Otherwise a null userData, or a
        // null ad on it, gives the smaller normal-weight renewal text.
        if (payConfig?.is_first == "1") {
            des?.text = "首充优惠"
            des?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            des?.setTextSize(0, resources.getDimensionPixelSize(R.dimen.px_48).toFloat())
        } else {
            if (userData?.ad == null) {
                des?.text = "续费后有效期将延顺"
                des?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                des?.setTextSize(0, resources.getDimensionPixelSize(R.dimen.px_38).toFloat())
            } else {
                des?.text = "包月会员"
                des?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                des?.setTextSize(0, resources.getDimensionPixelSize(R.dimen.px_48).toFloat())
            }
        }

    }

    /**
     * The dialog is given the selected pay type and the config's total_fee.
     */
    private fun doNoADs(config: PayConfig) {
        val day = config.pay_day.toInt()
        this.day = day
        PayTypeSelectDialog.pay(
            0,
            day,
            selectPayType,
            config.total_fee.toInt(),
            2,
            this@MonthlyMembershipActivity
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlePayActionEvent(event: PayActionEvent) {
        // Events with this error code are dropped before any statistics or dialog.
        if (event.errCode == 8188889) return
        // Statistics are recorded for both success and failure before the dialog is shown.
        setPurchase(event)

        if (event.isSuccess) {
            swipe_refresh?.startRefresh()
            // updateAdConfig(true) runs straight after the refresh starts, without waiting for the
            // new user data.
            ADConfigs.updateAdConfig(true)
            CommonDialog.show(
                activity,
                "您已成功开通包月会员",
                "知道啦",
                "",
                object : CustomDialog.Callback {
                    override fun onSure(dialog: Dialog) {
                        dialog.dismiss()
                    }

                    override fun onCancel(dialog: Dialog) {
                        dialog.dismiss()
                    }
                }
            )
        } else {
            // Only payment 1 gets the WeChat message; every other value, including unknown ones,
            // gets the Alipay message.
            val msg = if (1 == event.payment) {
                // 微信支付
                "微信支付失败"
            } else {
                // 支付宝支付
                "支付宝支付失败"
            }
            CommonDialog.show(
                activity,
                msg,
                "重新支付",
                "取消支付",
                object : CustomDialog.Callback {
                    override fun onSure(dialog: Dialog?) {
                        // A retry rebuilds the order from the stored pay info, not from the
                        // current payConfig.
                        rePay()
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: Dialog?) {
                        dialog?.dismiss()
                    }
                }
            )
        }
    }

    /**
     * Only payments 1 and 2 are reported; other values log a warning and skip the report.
     */
    private fun setPurchase(event: PayActionEvent) {
        var payment: String
        if (event.payment == 1) { // 微信支付
            payment = "微信"
        } else if (event.payment == 2) { // 支付宝支付
            payment = "支付宝"
        } else { // 其他支付
            Log.w("Purchase", "头条支付统计，错误")
            return
        }

        val payInfo = MMKVDefaultManager.getInstance().getPayInfo()
        if (!payInfo.isNullOrBlank()) {
            // Stored as coin#total_fee#pay_type[#business_type]
            val payInfos = payInfo.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            payInfos[0].toInt()
            val totalFee = payInfos[1].toInt()
            payInfos[2].toInt()
            if (payInfos.size > 3) {
                payInfos[3].toInt()
            }
            // totalFee / 100 is integer division, so a stored fee of 1990 is reported as 19.
            EventUtils.setPurchase(
                null,
                "免广告",
                "id_2",
                1,
                payment,
                "rmb",
                event.isSuccess,
                totalFee / 100
            )
        }
    }

    /**
     * Rebuilds and resubmits the last order from the stored "#"-separated pay info, and does
     * nothing if no info is stored. For example, "0#1990#6#2" gives coin 0, total_fee 1990, pay
     * type 6 (Alipay) and business_type 2; with only three fields, business_type is 0.
     */
    private fun rePay() {
        val payInfo = MMKVDefaultManager.getInstance().getPayInfo()
        if (TextUtils.isEmpty(payInfo)) return
        val payInfos = payInfo.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val coin = payInfos[0].toInt()
        val total_fee = payInfos[1].toInt()
        val payType = payInfos[2].toInt()
        val business_type = if (payInfos.size > 3) payInfos[3].toInt() else 0
        val orderRequestParams = OrderRequestParams()
        orderRequestParams.coin = coin
        orderRequestParams.day = this.day
        orderRequestParams.total_fee = total_fee
        orderRequestParams.pay_type = payType
        orderRequestParams.business_type = business_type
        // Reads book_id from the "config" preferences under "charge_book_id", with an empty
        // default.
        orderRequestParams.book_id = StorageUtils.getPreference(
            this,
            "config",
            "charge_book_id",
            ""
        )
        // A stored pay type other than 5 or 6 starts no payment.
        if (payType == 6) {
            AliPayHelper(activity).payAction(orderRequestParams)
        } else if (payType == 5) {
            WxPayHelper(activity).payAction(orderRequestParams)
        }
    }

    override fun finish() {
        // Runs before super.finish(), so any jump to home is requested while the activity is still
        // finishing.
        Utils.jumpToHomeIfNeed()
        super.finish()
    }

}
