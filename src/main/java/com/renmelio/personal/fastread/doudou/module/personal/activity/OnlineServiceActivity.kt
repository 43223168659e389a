/*
 * Shows a customer-service screen with the support QQ number, the user's ID or a guest label, and
 * the app version, all filled in during onCreate. The QQ number comes from MMKVDefaultManager; if
 * it is null or blank, the routed ConfigService is asked for it and the label is refilled on
 * success. Tapping the chat row opens a QQ chat URI, and two page-view statistics are recorded per
 * creation.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.personal.fastread.doudou.R

@Route(path = "/personal/online_service")
class OnlineServiceActivity : SlideUpFragmentContainerActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_service)

        setTitle("在线客服")

        // Read once here; the blank check further down uses this snapshot, not any later value.
        var customerServiceQQ = MMKVDefaultManager.getInstance().customerServiceQQ

        findViewById<TextView>(R.id.custome_service).let {
            it.text = "客服QQ：$customerServiceQQ"
        }

        findViewById<TextView>(R.id.user_id).let {
            // Logged-in users see their ID; anyone else sees the guest-mode label.
            it.text = if (MMKVUserManager.getInstance().isUserLogin) "ID:${UserUtils.getUserId()}" else "游客模式"
        }

        findViewById<TextView>(R.id.version).let {
            it.text = "版本V${Utils.getVersionName(activity)}"
        }

        findViewById<SuperTextView>(R.id.online_chat).let {
            it.setOnClickListener {
                try {
                    // The number is read again at tap time, so a value stored after onCreate is
                    // used.
                    val url =
                        "mqqwpa://im/chat?chat_type=wpa&uin=${MMKVDefaultManager.getInstance().customerServiceQQ}&version=1"
                    activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                } catch (ex: Exception) {
                    ToastUtil.showMessage("请安装手机QQ或TIM")
                }
            }
        }
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.YM_POSITION14)
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION17)
        // No cached number: fetch it from the config service and refresh the label
        if (customerServiceQQ.isNullOrBlank()) {
            // If routing yields no ConfigService, the fetch is skipped and the label keeps the
            // blank number.
            ARouter.getInstance().navigation(ConfigService::class.java)?.let {
                it.getCustomerServiceQQ().compose(this.asyncRequest()).subscribe({
                    // The emitted value is ignored; the label is refilled from MMKVDefaultManager.
                    findViewById<TextView>(R.id.custome_service).let {
                        it.text = "客服QQ：${MMKVDefaultManager.getInstance().customerServiceQQ}"
                    }
                }, {
                    ToastUtil.showStaticMessage("客服QQ获取失败")
                })
            }
        }
    }
}
