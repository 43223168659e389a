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
import com.renmelio.personal.fastread.doudou.module.personal.bean.CashRecordInfo
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 我的零钱: the change records from app/userrmb/lists (got and spent, in fen), in the slide-up
 * container.
 */
@Route(path = "/personal/fragment_my_change")
class MyChangeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_cash_record, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.title = "我的零钱"
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java).getCashRecord()
                .enqueue(object : Callback<ResponseData<List<CashRecordInfo>>> {
                    override fun onResponse(call: Call<ResponseData<List<CashRecordInfo>>>, response: Response<ResponseData<List<CashRecordInfo>>>) {
                        val list = response.body()?.result?.data ?: emptyList()
                        view.findViewById<TextView>(R.id.empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                        RecyclerViewHelper.initRecyclerViewV(context, view.findViewById<RecyclerView>(R.id.recycler), Adapter(list))
                    }

                    override fun onFailure(call: Call<ResponseData<List<CashRecordInfo>>>, t: Throwable) {
                        view.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                    }
                })
    }

    inner class Adapter(list: List<CashRecordInfo>) : BaseQuickAdapter<CashRecordInfo>(context, list) {
        override fun attachLayoutRes() = R.layout.item_cash_record

        override fun convert(holder: BaseViewHolder, item: CashRecordInfo, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.title).text = item.title
            holder.itemView.findViewById<TextView>(R.id.time).text = item.createtime
            holder.itemView.findViewById<TextView>(R.id.amount).text = String.format("%1\$+.2f", item.rmb / 100f)
        }
    }
}
