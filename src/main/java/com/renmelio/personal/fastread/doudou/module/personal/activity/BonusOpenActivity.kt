/*
 * Shows a bonus pool's remaining amount and the user's bean balance, and lets the user exchange
 * beans through the exchangeBeans service. The pool comes from the "data" extra that aciontStart
 * sets. If that extra is missing or cannot be read, it comes from getBonuspools instead. Either
 * path stores the pool in bonusPool and then calls initData, so bonusPool must be set before
 * initData, doChange or switchSuccess run. The button checks the input, and doChange checks it
 * against the balance. On status code 0, switchSuccess hides the form and shows the exchanged
 * amount and the beans left.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.BonusPool
import com.renmelio.personal.fastread.doudou.module.personal.bean.ExchangeResult
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 分红池金豆兑换页面
 */
@Route(path = "/personal/bonus_open")
class BonusOpenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bonus_open)
        setTitle("分红池")

        // Any exception while reading the extra takes the same network fallback as a missing
        // extra.
        try {
            val bonusPool = intent?.getParcelableExtra<BonusPool>("data")
            if (bonusPool == null) {
                loadBonusPoolInfo()
            } else {
                this.bonusPool = bonusPool
                initData()
            }
        } catch (exception: Exception) {
            loadBonusPoolInfo()
        }
    }

    /**
     * Assigned only in onCreate or in loadBonusPoolInfo's onNext. Reading it before either one
     * throws UninitializedPropertyAccessException.
     */
    lateinit var bonusPool: BonusPool
    private fun initData() {
        // A null residue_amount shows as 0. formatYuan's total and unit go to countView and txt2
        // respectively.
        val total = bonusPool.residue_amount?.toInt() ?: 0
        val yuan = formatYuan(total)
        findViewById<TextView>(R.id.countView).text = yuan.total
        findViewById<TextView>(R.id.txt2).text = yuan.unit
        findViewById<TextView>(R.id.beanCount).text =
            String.format(
                getString(R.string.left_bean_format),
                bonusPool.account_info?.beans_balance ?: "0"
            )
        findViewById<SuperTextView>(R.id.btn_change).setOnClickListener {
            val input = findViewById<EditText>(R.id.input).text.toString()
            // The nine-character cap keeps input.toInt() inside Int range: 999999999 fits, but a
            // ten-digit number can pass 2147483647.
            if (TextUtils.isEmpty(input) || input.length > 9) {
                ToastUtil.showMessage("请输入有效的兑换数量")
                return@setOnClickListener
            }
            doChange(input.toInt())
        }
    }

    override fun initStatusbar() {
        super.initStatusbar()
        // Enables the immersion bar's keyboard handling, so the page can react when the soft
        // keyboard opens over the input field.
        mImmersionBar.keyboardEnable(true)
    }

    private fun doChange(beans: Int) {
        // A missing balance counts as 0, so every positive entry is refused. For example, with a
        // balance of "500", entering 600 shows the toast and sends no request.
        val balance = bonusPool.account_info?.beans_balance?.toInt() ?: 0
        if (beans > balance) {
            ToastUtil.showMessage("可兑换金豆小于输入数量")
            return
        }
        // The request body holds a single entry: the requested bean count as text.
        val params = LinkedHashMap<String, String>().apply {
            put("beans", beans.toString())
        }
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
            .exchangeBeans(params).compose(asyncRequest())
            .subscribe(object : Observer<BaseResult<ExchangeResult>> {
                override fun onNext(t: BaseResult<ExchangeResult>) {
                    val baseResult = t.result
                    // A missing status becomes -1. Only code 0 together with non-null data leads
                    // to switchSuccess; every other reply shows the server's message.
                    val statusCode = baseResult?.status?.code ?: -1
                    val result = baseResult?.data
                    if (statusCode == 0 && result != null) {
                        switchSuccess(result)
                    } else {
                        ToastUtil.showMessage("兑换失败: ${t.result?.status?.msg}")
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showMessage("兑换失败")
                    e.printStackTrace()
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {

                }
            })
    }

    private fun switchSuccess(result: ExchangeResult) {
        findViewById<EditText>(R.id.input).visibility = View.GONE
        findViewById<SuperTextView>(R.id.btn_change).visibility = View.GONE
        findViewById<TextView>(R.id.title_count).setText(R.string.title_change_success)
        // amount is divided by 100 and printed with two decimals, so 1234 shows as 12.34.
        val total = result.amount.toFloat() / 100

        findViewById<TextView>(R.id.countView).text = String.format("%1\$.2f", total)
        // The remaining beans are computed locally from the balance loaded earlier. For example,
        // 500 − 200 leaves 300. bonusPool itself keeps the old balance.
        val left = bonusPool.account_info!!.beans_balance!!.toInt() - result.beans
        findViewById<TextView>(R.id.beanCount).text =
            String.format(getString(R.string.left_bean_format), left.toString())
    }

    private fun loadBonusPoolInfo() {
        // Both onNext and onError dismiss this loading indicator.
        showLoading(null)
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
            .getBonuspools().compose(asyncRequest())
            .subscribe(object : Observer<BaseResult<BonusPool>> {
                override fun onNext(t: BaseResult<BonusPool>) {
                    dismissLoading()
                    // When the reply has no data, the loading indicator closes and the page stays
                    // unfilled.
                    t.result?.data?.let {
                        bonusPool = it
                        initData()
                    }
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    ToastUtil.showMessage("加载失败")
                    e.printStackTrace()
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {

                }
            })

    }

    companion object {
        @JvmStatic
        fun aciontStart(activity: Activity, pool: BonusPool?) {
            // A null pool starts nothing, so the activity opened this way always has its extra.
            if (pool == null) return
            val intent = Intent(activity, BonusOpenActivity::class.java)
            intent.putExtra("data", pool)
            activity.startActivity(intent)
        }
    }
}
