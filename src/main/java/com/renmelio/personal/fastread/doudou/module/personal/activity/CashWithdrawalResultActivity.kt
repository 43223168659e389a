/*
 * Shows the result of a change withdrawal. The WithdrawResult that actionStart puts in the "data"
 * extra has its rmb value divided by 100 and shown with two decimals, so 1050 shows as 10.50.
 * Without that extra, the activity closes at once.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.WithdrawResult

/**
 * 零钱提现结果展示页面
 */
@Route(path = "/personal/enchashment_result")
class CashWithdrawalResultActivity : SlideUpFragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_encashment_result)
        setTitle("零钱提现")
        // The let block ends in an assignment and so returns Unit, which means finish runs only
        // when the extra is null.
        intent.getParcelableExtra<WithdrawResult>("data")?.let {
            val rmb = it.rmb.toFloat() / 100
            val rmbText = String.format("%1\$.2f", rmb)
            findViewById<TextView>(R.id.total_amount).text = rmbText
        } ?: finish()
    }

    companion object {
        @JvmStatic
        fun actionStart(activity: Activity, data: WithdrawResult) {
            val intent = Intent(activity, CashWithdrawalResultActivity::class.java)
            intent.putExtra("data", data)
            activity.startActivity(intent)
        }
    }
}
