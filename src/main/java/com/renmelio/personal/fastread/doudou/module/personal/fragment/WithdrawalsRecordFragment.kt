/*
 * Supplies the withdrawal-record request to RecordListFragment and turns each record into a row
 * showing the account, status, time and a negative amount.
 */
package com.renmelio.personal.fastread.doudou.module.personal.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.EncashRecordInfo
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

/** 提现记录: the user's withdrawals from app/extract/applists, newest first. */
@Route(path = "/personal/fragment_person_withdrawals_record")
class WithdrawalsRecordFragment : RecordListFragment<EncashRecordInfo>("提现记录") {

    override fun records() = RetrofitHelper.getInstance().createService(PersonCenterService::class.java).getEncashRecord()

    override fun convert(holder: BaseViewHolder, item: EncashRecordInfo) {
        // type "2" reads as Alipay and any other value as WeChat; status "1" reads as paid and any
        // other value as under review.
        holder.setText(R.id.record_title,
                (if (item.type == "2") "支付宝提现" else "微信提现") + if (item.status == "1") "（已到账）" else "（审核中）")
        holder.setText(R.id.record_time, item.createtime)
        // The minus sign is literal text: 5000 fen shows "-50.00".
        holder.setText(R.id.record_amount, String.format("-%1\$.2f", item.rmb / 100f))
    }
}
