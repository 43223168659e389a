/*
 * Loads the user's base info to show the change balance and to learn the phone the SMS code goes
 * to; pull-to-refresh reloads it. Submitting chains three requests: the bound-account list, then
 * the check, then the apply. Each starts only from the previous one's success, and any error just
 * toasts its message. The amount, account type and code are read fresh from the views and the
 * shared code holder each time withdrawParams builds a request.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity
import com.renmelio.common.fastread.doudou.common.bean.UserData
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.bean.UserRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.common.fastread.doudou.common.view.VerificationCodeInput
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.WithdrawResult
import com.renmelio.personal.fastread.doudou.module.personal.fragment.BindCashAccountFragment
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * 零钱提现: the change balance, the account type (WeChat "1" / Alipay "2"), the amount in yuan and
 * the 4-box SMS code. Withdrawing needs a bound account of that type (else the bind dialog opens),
 * then app/extract/check and app/extract/apply; the result page follows.
 */
@Route(path = "/personal/enchashment")
class CashWithdrawalActivity : SlideUpFragmentContainerActivity() {

    /**
     * One service instance, created with the activity, serves every request below.
     */
    private val service = RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
    /**
     * Holder handed to the code input's completion listener and read by withdrawParams, so both
     * work on the same value; it starts empty so a request built before anything sets it still has
     * a string to send.
     */
    private val code = Ref.ObjectRef<String>()
    /**
     * Replaced on each successful load; an error keeps the previous value.
     */
    private var userData: UserData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_encashment)
        setTitle("零钱提现")
        setRightTitle("提现记录")
        rightTitle?.setOnClickListener(View.OnClickListener(CashWithdrawalOnCreateClick))
        code.element = ""

        val input1 = findViewById<EditText>(R.id.input1)
        val input2 = findViewById<EditText>(R.id.input2)
        val input3 = findViewById<EditText>(R.id.input3)
        val input4 = findViewById<EditText>(R.id.input4)
        // Each of the four boxes passes its text changes to a handler that also holds its
        // neighbouring boxes, the first and last having one neighbour each.
        input1.onTextChanged(RequestFocusIfNotEmpty(input2))
        input2.onTextChanged(FocusBetween1And3(input1, input3))
        input3.onTextChanged(FocusBetween2And4(input2, input4))
        input4.onTextChanged(RequestFocusIfEmpty(input3))
        findViewById<VerificationCodeInput>(R.id.code_input).setOnCompleteListener(ValidateCodeListener(code))

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(SwipeRefreshListenerWrapper { loadData() })
        findViewById<TextView>(R.id.send_code).setOnClickListener { sendCode() }
        findViewById<TextView>(R.id.submit).setOnClickListener { withdraw() }
        loadData()
    }

    /**
     * Adapts a lambda to TextWatcher so only onTextChanged carries behaviour; the before and after
     * callbacks do nothing.
     */
    private fun EditText.onTextChanged(f: (CharSequence?, Int, Int, Int) -> Unit) = addTextChangeListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = f(s, start, before, count)
        override fun afterTextChanged(s: Editable?) {}
    })

    private fun loadData() {
        service.getUserBaseInfo(UserRequestParams(type = "1")).compose(asyncRequest())
                .subscribe(object : BaseObserver<UserData>() {
                    override fun onResponse(baseResult: BaseResult<UserData>, data: UserData?, disposable: Disposable?) {
                        // The refresh spinner is stopped on both success and error so a pull never
                        // leaves it spinning.
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                        userData = data
                        // rmb_balance arrives as a string of fen; missing or non-numeric gives 0,
                        // and "1234" shows as 12.34.
                        val fen = data?.account_info?.rmb_balance?.toIntOrNull() ?: 0
                        findViewById<TextView>(R.id.balance).text = String.format("%1\$.2f", fen / 100f)
                    }

                    override fun onError(code: Int, msg: String?) {
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                        ToastUtil.showMessage(msg)
                    }
                })
    }

    private fun sendCode() {
        val params = LinkedHashMap<String, String>()
        // Before the first successful load userData is null, so a code requested then goes out
        // with an empty phone.
        params["phone"] = userData?.phone ?: ""
        service.getValidateCode(params).compose(asyncRequest())
                .subscribe(object : BaseObserver<String>() {
                    override fun onResponse(baseResult: BaseResult<String>, data: String?, disposable: Disposable?) {
                        ToastUtil.showMessage("验证码已发送")
                    }

                    override fun onError(code: Int, msg: String?) {
                        ToastUtil.showMessage(msg)
                    }
                })
    }

    /**
     * Read from the radio button at each use: Alipay checked gives "2", anything else, including
     * neither checked, gives "1" (WeChat).
     */
    private val type: String
        get() = if (findViewById<RadioButton>(R.id.type_alipay).isChecked) "2" else "1"

    private fun withdraw() {
        service.getAccountBindInfo().compose(asyncRequest())
                .subscribe(object : BaseObserver<List<BindInfo>>() {
                    override fun onResponse(baseResult: BaseResult<List<BindInfo>>, data: List<BindInfo>?, disposable: Disposable?) {
                        // A null list, or one without an entry of the chosen type, counts as
                        // unbound, and the bind dialog for that type opens instead of the check.
                        if (data?.any { it.type == type } == true) {
                            check()
                        } else {
                            BindCashAccountFragment.newInstance(if (type == "2") BindCashAccountFragment.BIND_TYPE_ZHIFUBAO else BindCashAccountFragment.BIND_TYPE_WECHAT)
                                    .show(supportFragmentManager, "bind_cash_account")
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        ToastUtil.showMessage(msg)
                    }
                })
    }

    private fun withdrawParams(): Map<String, String> {
        // Blank or unparseable input becomes 0.0.
        val yuan = findViewById<EditText>(R.id.amount).text.toString().toDoubleOrNull() ?: 0.0
        val params = LinkedHashMap<String, String>()
        // Yuan to fen with rounding rather than truncation: "0.29" gives 28.999999999999996 after
        // the multiply, which rounds to 29 where toInt would give 28.
        params["rmb"] = (yuan * 100).roundToInt().toString()
        params["type"] = type
        params["code"] = code.element
        return params
    }

    private fun check() {
        service.chechWithdraw(withdrawParams()).compose(asyncRequest())
                .subscribe(object : BaseObserver<String>() {
                    override fun onResponse(baseResult: BaseResult<String>, data: String?, disposable: Disposable?) {
                        // apply builds its own params from the fields, the same way the check did.
                        apply()
                    }

                    override fun onError(code: Int, msg: String?) {
                        ToastUtil.showMessage(msg)
                    }
                })
    }

    private fun apply() {
        service.withdrawApply(withdrawParams()).compose(asyncRequest())
                .subscribe(object : BaseObserver<WithdrawResult>() {
                    override fun onResponse(baseResult: BaseResult<WithdrawResult>, data: WithdrawResult?, disposable: Disposable?) {
                        // Tells EventBus subscribers of UpdateInfoEvent that the account has
                        // changed.
                        EventBus.getDefault().post(UpdateInfoEvent())
                        data?.let { CashWithdrawalResultActivity.actionStart(this@CashWithdrawalActivity, it) }
                        // The page closes even when no result came back, in which case no result
                        // page opens.
                        finish()
                    }

                    override fun onError(code: Int, msg: String?) {
                        ToastUtil.showMessage(msg)
                    }
                })
    }
}
