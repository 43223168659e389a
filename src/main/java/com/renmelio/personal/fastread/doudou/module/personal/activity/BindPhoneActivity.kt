/*
 * onCreate wires two buttons to one PersonCenterService. The send button requests a code for the
 * typed phone; the confirm button submits the phone plus the code. Input is checked by length
 * only. On success the number is stored per user and posted through EventBus, then the result page
 * opens and this screen closes. Errors only show a toast.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.app.MainApplication
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.BindPhoneInfo
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * Binds a phone to an account that has none (opened from the profile's phone row): a code to the
 * typed phone, then app/mfxsjuser/bindphone; the result page follows.
 */
@Route(path = "/personal/bind_phone")
class BindPhoneActivity : SlideUpFragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_bindphone)
        setTitle("绑定手机号码")
        val phone = findViewById<EditText>(R.id.input_phone)
        val code = findViewById<EditText>(R.id.invited_code)
        val service = RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
        findViewById<View>(R.id.send_checkcode).setOnClickListener {
            // Only the length of 11 is checked, not whether every character is a digit.
            if (phone.length() != 11) {
                ToastUtil.showMessage("输入的手机号码格式不正确")
                return@setOnClickListener
            }
            // The phone is read at click time, so the code goes to whatever number was typed at
            // that moment.
            service.getValidateCode(mutableMapOf("phone" to phone.text.toString())).compose(asyncRequest())
                    .subscribe(object : BaseObserver<String>() {
                        override fun onResponse(baseResult: BaseResult<String>?, data: String?, disposable: Disposable?) {
                            ToastUtil.showMessage("获取验证码成功")
                        }

                        override fun onError(errCode: Int, msg: String?) {
                            ToastUtil.showMessage("获取验证码失败,请稍后再试:$msg")
                        }
                    })
        }
        findViewById<View>(R.id.sure_update).setOnClickListener {
            if (phone.length() != 11) {
                ToastUtil.showMessage("输入的手机号码格式不正确")
                return@setOnClickListener
            }
            // The code must be exactly 4 characters. The phone is checked again because it may
            // have been edited after the code was sent.
            if (code.length() != 4) {
                ToastUtil.showMessage("输入的验证码格式不正确")
                return@setOnClickListener
            }
            service.bindPhoneNum(mutableMapOf("phone" to phone.text.toString(), "code" to code.text.toString()))
                    .compose(asyncRequest())
                    .subscribe(object : BaseObserver<BindPhoneInfo>() {
                        override fun onResponse(baseResult: BaseResult<BindPhoneInfo>?, data: BindPhoneInfo?, disposable: Disposable?) {
                            val number = phone.text.toString()
                            // The key ends in the current user id, so user 42 gets
                            // user_bind_phone42 in the "config" store, and each account on the
                            // device keeps its own number.
                            StorageUtils.setPreference(MainApplication.getAppContext(), "config", "user_bind_phone" + UserUtils.getUserId(), number)
                            val bindEvent = BindEvent()
                            bindEvent.code = 1
                            bindEvent.data = number
                            // The event is posted before the result page opens and this activity
                            // finishes.
                            EventBus.getDefault().post(bindEvent)
                            // When the response has no BindPhoneInfo, a new one holding only the
                            // typed phone is passed, so the result page always gets a non-null
                            // "data".
                            ARouterUtils.toActivity("/personal/bind_result", mapOf("data" to (data ?: BindPhoneInfo().apply { this.phone = number })))
                            // Finishing takes this form off the back stack, so going back from the
                            // result page skips it.
                            finish()
                        }

                        // On failure nothing is stored or posted, and the form keeps its input for
                        // another try.
                        override fun onError(errCode: Int, msg: String?) {
                            ToastUtil.showMessage(msg)
                        }
                    })
        }
    }
}
