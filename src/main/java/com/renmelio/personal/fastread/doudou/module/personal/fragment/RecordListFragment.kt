/*
 * Subclasses supply the request and how one record fills a row. This base inflates the list
 * screen, sets the activity title, enqueues the request once the view exists, and shows either the
 * rows or the empty text. The pending Call is kept so it can be cancelled when the view goes away.
 */
package com.renmelio.personal.fastread.doudou.module.personal.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.dl7.recycler.helper.RecyclerViewHelper
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment
import com.renmelio.common.fastread.doudou.common.net.ResponseData
import com.renmelio.personal.fastread.doudou.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One list of money records in the slide-up container (my change, withdrawals): the screen title,
 * one request and the row each record fills.
 */
abstract class RecordListFragment<T>(private val title: String) : BaseFragment() {

    abstract fun records(): Call<ResponseData<List<T>>>

    /**
     * The Call in flight, held only so onDestroyView can cancel it.
     */
    private var recordsCall: Call<ResponseData<List<T>>>? = null

    abstract fun convert(holder: BaseViewHolder, item: T)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_cash_record, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.title = title
        records().also { recordsCall = it }.enqueue(object : Callback<ResponseData<List<T>>> {
            override fun onResponse(call: Call<ResponseData<List<T>>>, response: Response<ResponseData<List<T>>>) {
                // A null body, which Retrofit gives for non-2xx responses, or a missing result is
                // treated as an empty list, so the empty text shows.
                val list = response.body()?.result?.data ?: emptyList()
                view.findViewById<TextView>(R.id.empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                RecyclerViewHelper.initRecyclerViewV(context, view.findViewById<RecyclerView>(R.id.recycler), Adapter(list))
            }

            override fun onFailure(call: Call<ResponseData<List<T>>>, t: Throwable) {
                // A cancelled call also reports failure; returning here avoids touching the view
                // after onDestroyView has cancelled the call.
                if (call.isCanceled) return
                view.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
            }
        })
    }

    override fun onDestroyView() {
        recordsCall?.cancel()
        recordsCall = null
        super.onDestroyView()
    }

    /**
     * Inner so each row can be handed to the subclass's convert through the enclosing fragment.
     */
    inner class Adapter(list: List<T>) : BaseQuickAdapter<T>(context, list) {
        override fun attachLayoutRes() = R.layout.item_cash_record

        override fun convert(holder: BaseViewHolder, item: T, position: Int) = this@RecordListFragment.convert(holder, item)
    }
}
