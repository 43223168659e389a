/*
 * Supplies the change-record request and the row filling to RecordListFragment, which handles the
 * loading, the empty state and cancellation.
 */
package com.renmelio.personal.fastread.doudou.module.personal.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.CashRecordInfo
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

/** 我的零钱: the change records from app/userrmb/lists (got and spent, in fen). */
@Route(path = "/personal/fragment_my_change")
class MyChangeFragment : RecordListFragment<CashRecordInfo>("我的零钱") {

    /**
     * A new service and Call are created each time the base class asks for records.
     */
    override fun records() = RetrofitHelper.getInstance().createService(PersonCenterService::class.java).getCashRecord()

    override fun convert(holder: BaseViewHolder, item: CashRecordInfo) {
        holder.setText(R.id.record_title, item.title)
        holder.setText(R.id.record_time, item.createtime)
        // The + flag always prints a sign: -150 fen shows "-1.50", 200 shows "+2.00", and 0 shows
        // "+0.00".
        holder.setText(R.id.record_amount, String.format("%1\$+.2f", item.rmb / 100f))
    }
}
