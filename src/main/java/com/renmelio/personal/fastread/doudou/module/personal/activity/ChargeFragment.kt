/*
 * Lists pay packages and starts payment for the tapped one. One integer from the fragment
 * arguments controls both which service call fills the list and which argument set pay gives
 * PayTypeSelectDialog. BaseListFragment supplies mList, mRequestParams, showContent and showError.
 * The list is fetched once, when the host activity is created. Tapping a package first checks
 * login, then opens the dialog.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.os.Bundle
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.personal.fastread.doudou.module.pay.PayTypeSelectDialog
import com.renmelio.personal.fastread.doudou.module.personal.adapter.RechargeAdapter
import com.renmelio.personal.fastread.doudou.module.personal.bean.PayConfig
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import io.reactivex.disposables.Disposable

/**
 * newInstance writes the arguments under this key and the type getter reads them back.
 */
const val KEY_TYPE = "charge_type"
const val KEY_BOOK_ID = "key_book_id"

/**
 * The charge page: the pay packages of its type (2: no-ad days from yd/appfreepayconf/lists, else
 * coins from app/wechatpayconf/lists); a tapped package opens the pay-type dialog, login first.
 */
class ChargeFragment : BaseListFragment<PayConfig>() {

    /**
     * The arguments are re-read on every access. A fragment with no arguments, or without this
     * key, behaves as type 1.
     */
    private val type: Int
        get() = arguments?.getInt(KEY_TYPE, 1) ?: 1

    override fun provideAdapter(): BaseQuickAdapter<*> {
        // The adapter is built over the same mList that showContent fills. It is also handed to
        // pay so that pay can ask it for a package's extra coins.
        val adapter = RechargeAdapter(activity, mList, type, false)
        adapter.setOnItemClickListener { _, position -> pay(mList[position], adapter) }
        return adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loads the list once the host activity exists. Later refreshes go through
        // BaseListFragment's own calls to getContentAysnc.
        getContentAysnc(mRequestParams)
    }

    override fun getContentAysnc(params: PageRequestParams) {
        val service = RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
        (if (type == 2) service.noADPayConfig else service.payConfig)
                .compose(asyncRequest())
                .subscribe(object : BaseObserver<List<PayConfig>>() {
                    override fun onResponse(result: BaseResult<List<PayConfig>>?, data: List<PayConfig>?, disposable: Disposable?) {
                        showContent(result)
                    }

                    override fun onError(code: Int, msg: String?) {
                        // The base handler runs before showError swaps in the error view.
                        super.onError(code, msg)
                        showError(code, msg)
                    }
                })
    }

    private fun pay(config: PayConfig, adapter: RechargeAdapter) {
        if (!isLogin()) {
            ARouterUtils.toActivity("/personal/personal_login_flash")
            return
        }
        if (type == 2) {
            // For the no-ad type, the dialog gets total_fee and pay_day as integers, plus 0 and
            // the type value 2.
            PayTypeSelectDialog.show(activity, config.total_fee.toInt(), 0, config.pay_day.toInt(), 2)
        } else {
            // Coins are pay_fee × pay_rate plus the adapter's extra coins. For example, 6 × 100 +
            // 60 = 660 coins. The first dialog argument is pay_fee × 100, which is 600 in this
            // example.
            val coin = config.pay_fee.toInt() * config.pay_rate.toInt() + adapter.getCoins(config)
            PayTypeSelectDialog.show(activity, config.pay_fee.toInt() * 100, coin)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int): ChargeFragment {
            val fragment = ChargeFragment()
            // The type goes into the arguments Bundle, which Android restores when it recreates
            // the fragment, so the type getter still finds it.
            fragment.arguments = Bundle().apply { putInt(KEY_TYPE, type) }
            return fragment
        }
    }
}
