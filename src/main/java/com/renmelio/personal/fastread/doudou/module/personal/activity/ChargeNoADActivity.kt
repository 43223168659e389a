/*
 * Shows a ChargeFragment built with argument 2 inside the base activity, opened through an ARouter
 * path or the static actionStart helper.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity

import kotlin.jvm.JvmStatic

/**
 * Lets ARouter open this screen by this path string as well as through actionStart.
 */
@Route(path = "/personal/charge_no_ad")
class ChargeNoADActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 2 selects the no-ad charge page
        showFragment(
            ChargeFragment.newInstance(
                2
            ), "No AD"
        )
        title = "免广告阅读"
    }

    companion object {
        @JvmStatic
        fun actionStart(activity: Activity) {
            // Sends no extras, because the fragment's mode is fixed in onCreate.
            activity.startActivity(Intent(activity, ChargeNoADActivity::class.java))
        }
    }
}
