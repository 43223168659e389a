/*
 * Shows the phone number already bound to the account, masked by Utils.securityShowPhone, and the
 * reward paid for binding it, and offers a way to replace that phone. Everything on the page comes
 * from the BindPhoneInfo extra, and no request is made here.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.BindPhoneInfo

/**
 * The account's bound phone (extra "data", a BindPhoneInfo) with the binding reward; changing the
 * phone goes through the security check of the old one.
 */
@Route(path = "/personal/bind_result")
class BindResultActivity : SlideUpFragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_result)
        setTitle("手机号码")
        // as? yields null for a missing extra or one of another type; the page then passes null on
        // to securityShowPhone and hides the reward.
        val info = intent.getSerializableExtra("data") as? BindPhoneInfo
        findViewById<TextView>(R.id.bind_state).text = "已绑定手机号：" + Utils.securityShowPhone(info?.phone)
        val reward = findViewById<TextView>(R.id.bind_reward)
        val rmb = info?.rmb ?: 0
        // rmb is in fen, so 250 becomes "绑定手机奖励2.50元"; a zero or negative reward hides the line
        // below.
        reward.text = String.format("绑定手机奖励%1$.2f元", rmb / 100f)
        reward.visibility = if (rmb > 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.change_phone).setOnClickListener {
            ARouterUtils.toActivity("/personal/security_check", "phone", info?.phone)
            // Finishing here means coming back from the security check does not land on the old
            // binding page.
            finish()
        }
    }
}
