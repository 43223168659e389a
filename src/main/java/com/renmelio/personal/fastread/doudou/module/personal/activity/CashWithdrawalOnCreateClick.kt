/*
 * Click handler that ignores the clicked view and routes through ARouterUtils to the slide-up
 * container, passing the withdrawals-record fragment path under ARG_PARAM_FRAGMENT_PATH.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.view.View

import com.renmelio.common.fastread.doudou.common.util.ARouterUtils

internal object CashWithdrawalOnCreateClick : (View) -> Unit {
    override fun invoke(it: View) {
        ARouterUtils.toActivity("/base/slide_up_fragment_container",
                "ARG_PARAM_FRAGMENT_PATH", "/personal/fragment_person_withdrawals_record")
    }
}
