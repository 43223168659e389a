/*
 * Fetches the user's membership orders once the host activity exists and hands the whole response
 * to the base list fragment, whose showContent and showError decide what the list shows.
 * RecordAdapter turns each order into a row of the shared record layout: membership kind, order
 * time and paid amount.
 */
package com.renmelio.personal.fastread.doudou.module.personal.fragment

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.MonthlyMembershipRecordInfo
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import io.reactivex.disposables.Disposable

/**
 * "交易记录" of the monthly membership: the user's paid no-ad orders (app/userfreead/li).
 */
@Route(path = "/personal/fragment_person_monthly_membership_record")
class MonthlyMembershipRecordFragment : BaseListFragment<MonthlyMembershipRecordInfo>() {

    override fun provideAdapter(): BaseQuickAdapter<*> {
        // activity!! throws if the fragment is not attached when the base class asks for the
        // adapter.
        return RecordAdapter(activity!!, mList)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load starts with the base class's current request params.
        getContentAysnc(mRequestParams)
    }

    override fun getContentAysnc(params: PageRequestParams) {
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java).monthlyMembershipRecordInfo
                .compose(asyncRequest())
                .subscribe(object : BaseObserver<List<MonthlyMembershipRecordInfo>>() {
                    override fun onResponse(result: BaseResult<List<MonthlyMembershipRecordInfo>>?, data: List<MonthlyMembershipRecordInfo>?, disposable: Disposable?) {
                        // The whole BaseResult is passed on rather than the unpacked list.
                        showContent(result)
                    }

                    override fun onError(code: Int, msg: String?) {
                        // super.onError runs first, then the list shows its error state with the
                        // same code and message.
                        super.onError(code, msg)
                        showError(code, msg)
                    }
                })
    }

    class RecordAdapter(context: Context, data: List<MonthlyMembershipRecordInfo>) : BaseQuickAdapter<MonthlyMembershipRecordInfo>(context, data) {

        override fun attachLayoutRes(): Int {
            return R.layout.item_account_record
        }

        override fun convert(holder: BaseViewHolder, item: MonthlyMembershipRecordInfo, position: Int) {
            // day "-1" means a permanent membership; otherwise a day such as "30" reads "包月会员30天".
            holder.setText(R.id.record_title, if (item.day == "-1") "永久会员" else "包月会员" + item.day + "天")
            holder.setText(R.id.record_time, item.createtime)
            // total_fee is fen held as a string: "1800" shows "18.00元", and a null or non-numeric
            // fee shows "0.00元".
            holder.setText(R.id.record_amount, String.format("%1$.2f元", (item.total_fee?.toIntOrNull() ?: 0) / 100f))
        }
    }
}
