/*
 * Runs a new-user gift screen driven by two server calls through the same service. On creation the
 * screen is put in the locked state, then a check request reads receive_time and picks one of four
 * states: failure, already claimed, claimable (unlocked, with claim buttons) or waiting, which
 * starts a per-second countdown. Either claim button sends the claim request; on success it shows
 * the amount, posts an UpdateInfoEvent on the default EventBus, locks the screen and then either
 * counts down to the next claim or shows a completion message. A countdown that reaches zero
 * unlocks the gift again. Amounts are the server's rmb value divided by 100 and shown with two
 * decimals.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.RookieGift
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_new_gifts_activity.*
import org.greenrobot.eventbus.EventBus

class NewGiftsActivity : BaseActivity() {

    /**
     * Created once per activity instance and shared by the check and claim requests.
     */
    val apiService = RetrofitHelper.getInstance().createService(PersonCenterService::class.java)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("新手礼包")
        setContentView(R.layout.activity_new_gifts_activity)
        // The make-money shortcut appears only when the MMKV flag enables that module.
        val enableMakeMoneyModule = MMKVDefaultManager.getInstance().isEnableMakeMoneyModule
        btn_make_money.visibility = if (enableMakeMoneyModule) View.VISIBLE else View.GONE
        // The screen starts locked so nothing can be claimed before the server answers, and a
        // failed check leaves it that way.
        lockGift()
        btn_make_money.setOnClickListener {
            this@NewGiftsActivity.finish()
            // The activity finishes first, then routes to /home/page with tab_index "1".
            ARouterUtils.toActivity("/home/page", "tab_index", "1")
        }
        checkRookieGift()
        btn_get.setOnClickListener {
            getRookieGift()
        }
        btn_get2.setOnClickListener {
            getRookieGift()
        }
    }

    private fun checkRookieGift() {
        apiService.checkRookieGift().compose(asyncRequest())
                .subscribe(object : Observer<BaseResult<RookieGift>> {
                    override fun onNext(baseResultBean: BaseResult<RookieGift>) {
                        // A missing result, data or receive_time maps to -2, so a malformed reply
                        // is handled like a failed check.
                        val receiveTime = baseResultBean.result?.data?.receive_time ?: -2
                        when {
                            // -2 is a failure, -1 means already claimed, 0 means claimable now,
                            // and any other value is a wait in seconds handed to the countdown.
                            receiveTime == -2L -> {
                                lockGift()
                                status.text = "接口异常"
                            }
                            receiveTime == -1L -> {
                                // For example, rmb 150 becomes 1.5 and shows as "1.50"; a missing
                                // rmb shows "0.00".
                                total_amount.text = String.format("%1\$.2f", (baseResultBean.result?.data?.rmb?.toFloat()
                                        ?: 0f) / 100f)
                                countDownView?.visibility = View.INVISIBLE
                                status.text = "已经领取过新手礼包，不能再领取"
                                lockGift()
                            }
                            receiveTime == 0L -> {
                                unlockGift()
                            }
                            else -> {
                                total_amount.text = String.format("%1\$.2f", (baseResultBean.result?.data?.rmb?.toFloat()
                                        ?: 0f) / 100f)
                                status.text = "已自动存入零钱包"
                                lockGift()
                                startCountDown(receiveTime)
                            }
                        }
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onError(e: Throwable) {
                        // Errors are logged and shown in the status text, and the screen keeps the
                        // locked state set in onCreate.
                        e.printStackTrace()
                        status.text = "接口异常"
                    }

                    override fun onComplete() {

                    }
                })
    }

    companion object {
        /**
         * Lets Java callers use NewGiftsActivity.actionStart(activity) without going through
         * Companion.
         */
        @JvmStatic
        fun actionStart(activity: Activity) {
            activity.startActivity(Intent(activity, NewGiftsActivity::class.java))

        }
    }

    /**
     * Shows both claim buttons and hides the countdown, tips, incoming and status views.
     */
    private fun unlockGift() {
        top_container.setBackgroundResource(R.mipmap.gift_unlock_bg)
        btn_get.visibility = View.VISIBLE
        btn_get2.visibility = View.VISIBLE
        countDownView.visibility = View.GONE
        total_tips.visibility = View.GONE
        incoming.visibility = View.GONE
        status.visibility = View.GONE
    }

    /**
     * Shows the countdown, incoming and status views, hides btn_get and uses the locked
     * background.
     */
    private fun lockGift() {
        top_container.setBackgroundResource(R.mipmap.gift_lock_bg)
        btn_get.visibility = View.GONE
        countDownView.visibility = View.VISIBLE
        total_tips.visibility = View.GONE
        incoming.visibility = View.VISIBLE
        status.visibility = View.VISIBLE
    }

    /**
     * intervalRange emits start 1 for totalLeft + 1 values, the first at once and then one per
     * second. For totalLeft = 3, it emits 1, 2, 3, 4, so the view gets 2, 1, 0, -1.
     */
    private fun startCountDown(totalLeft: Long) {
        ic_clock.visibility = View.VISIBLE
        countDownView.visibility = View.VISIBLE
        // The stream ends when lifeCyclerSubject emits. Each call starts a new stream.
        Observable.intervalRange(1, totalLeft + 1L, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(this.lifeCyclerSubject)
                .subscribe(object : Observer<Long> {
                    override fun onNext(t: Long) {
                        // Remaining seconds are totalLeft minus the tick number.
                        updateCountDonwView(totalLeft - t)
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Pads a number with zeros to at least two digits. Hours above 99 print in full.
     */
    private val str2W = "%1\$02d"
    private val preFixCountDownStr = "下次领取时间还剩："
    private fun updateCountDonwView(l: Long) {
        // At zero the gift unlocks, and the text is not updated for that tick.
        if (l == 0L) {
            unlockGift()
            return
        }
        val hours = (l + 1) / 3600
        val rest = (l + 1) % 3600
        val minutes = rest / 60
        // The time shown is one second higher than l, with carry. For example, 3661 gives
        // 01: 01: 02.
        val seconds = rest % 60
        // The text is the fixed prefix followed by hours, minutes and seconds, joined by ": ".
        countDownView.text = StringBuilder(preFixCountDownStr)
                .append(String.format(str2W, hours))
                .append(": ")
                .append(String.format(str2W, minutes))
                .append(": ")
                .append(String.format(str2W, seconds))
                .toString()
    }

    private fun getRookieGift() {
        // The claim is sent with an empty parameter map.
        apiService.getRookieGift(mutableMapOf()).compose(asyncRequest())
                .subscribe(object : Observer<BaseResult<RookieGift>> {
                    override fun onNext(t: BaseResult<RookieGift>) {
                        // Only status code 0 counts as success. Any other code shows the server's
                        // msg in the toast, and the screen is left unchanged.
                        if (t.result?.status?.code == 0) {
                            ToastUtil.showMessage("领取成功")
                            EventBus.getDefault().post(UpdateInfoEvent())
                            // A missing times counts as 0, so the completion message is shown
                            // instead of a countdown.
                            val times = t.result?.data?.times ?: 0
                            status.text ="已自动存入零钱包"
                            total_amount.text = String.format("%1\$.2f", (t.result?.data?.rmb?.toFloat()
                                    ?: 0f) / 100f)
                            lockGift()
                            if (times > 0) {
                                // A missing next_time passes 0 to the countdown.
                                startCountDown(t.result?.data?.next_time ?: 0)
                            } else {
                                countDownView.text = "恭喜~您的新手礼包已全部到账！"
                                ic_clock.visibility = View.GONE
                            }
                        } else {
                            ToastUtil.showMessage("领取失败: ${t.result?.status?.msg}")
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // A transport or parse failure only logs the error and shows a generic toast.
                    // The screen keeps its current state.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        ToastUtil.showMessage("领取失败")
                    }

                    override fun onComplete() {
                    }

                })
    }

}
