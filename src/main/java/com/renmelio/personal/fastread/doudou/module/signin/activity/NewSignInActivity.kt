/*
 * Shows which days of this week the user has signed in on and lets them sign in for today.
 * onCreate binds the day row and the button, then loads the week through the presenter.
 * showSignData rebuilds one text cell per returned day and works out today's backend week number
 * from the server's current_time, and doSign sends that number. After a sign-in attempt, whether
 * it succeeds or fails, the week is loaded again, so the button's state is set from fresh data
 * rather than by the tap. A successful sign-in also posts a SignInEvent carrying the beans and an
 * UpdateInfoEvent on the default EventBus.
 */
package com.renmelio.personal.fastread.doudou.module.signin.activity

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData
import com.renmelio.common.fastread.doudou.common.business.event.SignInEvent
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.SignInResult
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterPresenter
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

/**
 * Daily sign-in: this week's days (signed or not) from app/signin/info, and today's sign-in through
 * app/signin/addV1, which adds the day's beans.
 */
@Route(path = "/sign_in/page")
class NewSignInActivity : BaseActivity() {

    private val mPresenter = PersonCenterPresenter(lifeCyclerSubject)
    private lateinit var mDays: LinearLayout
    private lateinit var mSignIn: TextView
    /**
     * Today's backend week number (1 Monday … 7 Sunday), set by showSignData. It stays 0 until the
     * first load succeeds, so a tap before then sends 0 to doSign.
     */
    private var mToday = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_sign_in)
        setTitle("每日签到")
        mDays = findViewById(R.id.sign_days)
        mSignIn = findViewById(R.id.sign_in)
        mSignIn.setOnClickListener { doSign() }
        loadSignData()
    }

    private fun loadSignData() {
        mPresenter.getSignData(object : BaseObserver<SignInData>() {
            override fun onResponse(result: BaseResult<SignInData>, data: SignInData?, disposable: Disposable?) {
                // A null payload leaves the cells and the button as they were.
                if (data != null) showSignData(data)
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                ToastUtil.showMessage(msg)
            }
        })
    }

    private fun showSignData(data: SignInData) {
        val calendar = Calendar.getInstance()
        // current_time is in seconds and Calendar takes milliseconds. Today is taken from the
        // server's clock in the default time zone, not from the device's clock.
        calendar.timeInMillis = data.other.current_time * 1000L
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). A Sunday gives index 0 and
        // week 7, and a Monday gives index 1 and week 1.
        mToday = daysInWeek[calendar.get(Calendar.DAY_OF_WEEK) - 1]
        // Clears the previous cells, so the reload after a sign-in does not append a second week.
        mDays.removeAllViews()
        var signedToday = false
        data.lists?.forEach {
            val day = TextView(this)
            day.gravity = Gravity.CENTER
            // week must be 1 to 7, or the name lookup goes out of bounds. Any signin value other
            // than 1 shows as unsigned.
            day.text = WEEK_NAMES[it.week - 1] + "\n" + if (it.signin == 1) "已签" else "未签"
            day.setTextColor(resources.getColor(if (it.signin == 1) R.color.color_ff6700 else R.color.personal_login_text))
            // A width of 0 with weight 1 makes every cell share the row equally, whatever the
            // number of days.
            mDays.addView(day, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            // Only today's entry decides the button. Earlier signed days leave it enabled, and a
            // null list leaves signedToday false.
            if (it.week == mToday && it.signin == 1) signedToday = true
        }
        mSignIn.isEnabled = !signedToday
        mSignIn.text = if (signedToday) "今日已签到" else "签到"
        mSignIn.setBackgroundColor(resources.getColor(if (signedToday) R.color.color_d7d7d7 else R.color.color_ff6700))
    }

    private fun doSign() {
        // Disabled before the request, so repeated taps send only one sign-in. It is enabled again
        // only through showSignData after the reload.
        mSignIn.isEnabled = false
        mPresenter.doSign(mToday, object : BaseObserver<SignInResult>() {
            override fun onResponse(result: BaseResult<SignInResult>, data: SignInResult?, disposable: Disposable?) {
                // A missing payload is reported as 0 beans, both here and in the event.
                ToastUtil.showMessage("签到成功，获得${data?.beans ?: 0}金豆")
                val event = SignInEvent()
                event.signin = 1
                event.coin = data?.beans ?: 0
                EventBus.getDefault().post(event)
                EventBus.getDefault().post(UpdateInfoEvent())
                loadSignData()
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                ToastUtil.showMessage(msg)
                // Reloading after a failure is what enables the button again when today is still
                // unsigned.
                loadSignData()
            }
        })
    }

    companion object {
        /**
         * The backend's week number (1 Monday … 7 Sunday) of each Calendar.DAY_OF_WEEK - 1 (0 Sunday …
         * 6 Saturday).
         */
        @JvmStatic
        val daysInWeek = intArrayOf(7, 1, 2, 3, 4, 5, 6)

        /**
         * Indexed by the backend week number minus 1, so Monday comes first.
         */
        private val WEEK_NAMES = arrayOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
    }
}
