/*
 * Runs an Alipay authorization for binding an account, off the main thread, and reports the
 * outcome as a BindInfo event. bindAliPayUser queues doBindAlipayUser on the RxJava IO scheduler.
 * That method calls auth, which builds the authorization parameter string, appends the caller's
 * signature and makes the blocking authV2 call, then turns the result into a BindInfo. The event
 * is posted from the IO thread, so subscribers that update views need main-thread delivery.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin

import android.app.Activity
import android.text.TextUtils
import android.util.Log

import com.alipay.sdk.app.AuthTask
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo
import com.renmelio.personal.fastread.doudou.R

import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class AlipayLogin constructor(private val activity: Activity){

    private var appId = activity.getString(R.string.alipay_app_id_withdraw)
    private val PID = "YOUR_ALIPAY_PID"

    /**
     * Authorizes the Alipay user on an IO worker and posts the resulting BindInfo on the event bus.
     */
    fun bindAliPayUser(sign: String, targetId: String) {

        Schedulers.io().scheduleDirect{
            val bindInfo = doBindAlipayUser(sign, targetId)
            EventBus.getDefault().post(bindInfo)
        }
    }

    private fun doBindAlipayUser(sign: String, targetId: String):BindInfo {

        // The BindInfo starts with result false, so any path that is not a success posts a failed
        // bind with type "2".
        val bindInfo = BindInfo(false)
        bindInfo.type = "2"

        val authResult = auth(sign, targetId)
        // Both resultStatus "9000" and resultCode "200" must match. TextUtils.equals treats a null
        // field as unequal to these strings, so a missing field counts as a failure.
        if (TextUtils.equals(authResult.resultStatus, "9000") && TextUtils.equals(authResult.resultCode, "200")) {
            bindInfo.result = true
            bindInfo.authorization_id = authResult.authCode
            bindInfo.type_user_id = authResult.alipayOpenId
        } else {
            Log.i("test", "authCode == null")
        }

        return bindInfo
    }


    private fun auth(sign: String, targetId: String): AuthResult {

        val authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(PID, appId, targetId, true)
        val info = OrderInfoUtil2_0.buildOrderParam(authInfoMap)

        // The signature follows an '&' after the built parameters, making one query-style string
        // for authV2.
        val signBindInfo = "$info&$sign"

        // 构造AuthTask 对象
        val authTask = AuthTask(activity)
        // 调用授权接口，获取结果
        val result = authTask.authV2(signBindInfo, false)
        val keys = result.keys
        if (keys != null) {
            for (key in keys) {
                // Only the keys are logged; the values carry the auth code and user id
                Log.i("test", key)
            }
        }
        val authResult = AuthResult(result, true)
        authResult.resultStatus
        return authResult
    }





}
