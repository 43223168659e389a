package com.renmelio.personal.fastread.doudou.module.personal.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.dl7.recycler.helper.RecyclerViewHelper
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment
import com.renmelio.common.fastread.doudou.common.net.ResponseData
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.EncashRecordInfo
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 提现记录: the user's withdrawals from app/extract/applists, newest first, in the slide-up container.
 */
@Route(path = "/personal/fragment_person_withdrawals_record")
class WithdrawalsRecordFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_cash_record, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.title = "提现记录"
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java).getEncashRecord()
                .enqueue(object : Callback<ResponseData<List<EncashRecordInfo>>> {
                    override fun onResponse(call: Call<ResponseData<List<EncashRecordInfo>>>, response: Response<ResponseData<List<EncashRecordInfo>>>) {
                        val list = response.body()?.result?.data ?: emptyList()
                        view.findViewById<TextView>(R.id.empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                        RecyclerViewHelper.initRecyclerViewV(context, view.findViewById<RecyclerView>(R.id.recycler), Adapter(list))
                    }

                    override fun onFailure(call: Call<ResponseData<List<EncashRecordInfo>>>, t: Throwable) {
                        view.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                    }
                })
    }

    inner class Adapter(list: List<EncashRecordInfo>) : BaseQuickAdapter<EncashRecordInfo>(context, list) {
        override fun attachLayoutRes() = R.layout.item_cash_record

        override fun convert(holder: BaseViewHolder, item: EncashRecordInfo, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.title).text =
                    (if (item.type == "2") "支付宝提现" else "微信提现") + if (item.status == "1") "（已到账）" else "（审核中）"
            holder.itemView.findViewById<TextView>(R.id.time).text = item.createtime
            holder.itemView.findViewById<TextView>(R.id.amount).text = String.format("-%1\$.2f", item.rmb / 100f)
        }
    }
}
