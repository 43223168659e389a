/*
 * Shows the user's golden bean balance above a paged list of bean records. onCreate wires the
 * layout and creates the adapter over dataList, the list the adapter was built with, then loadMore
 * fetches the first page. loadMore also runs on scroll-to-end and on retry from the empty layout.
 * Its success or failure path appends records or rolls the page counter back, and then freshUI
 * picks the empty-layout status from dataList. Each loadMore call also re-requests the balance.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.dl7.recycler.listener.OnRequestDataListener
import com.dl7.recycler.helper.RecyclerViewHelper
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.bean.UserRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.GoldenBeanInfoBean
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_my_golden_bean.*

import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

@Route(path = "/personal/personal_my_golden_bean")
class MyGoldenBeanActivity : BaseActivity() {

    private lateinit var adapter: Adapter
    private var dataList: MutableList<GoldenBeanInfoBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_golden_bean)
        setTitle("我的金豆")
        // Leaves this screen for the home page, passing tab_index "1".
        make_beans.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ARouterUtils.toActivity("/home/page", "tab_index", "1")
                finish()
            }

        })
        empty_layout.setNoDataTip("无金豆记录", R.mipmap.ic_no_record)
        // dataList is passed here and later filled by loadMore, followed by notifyDataSetChanged.
        adapter = Adapter(this, dataList)
        RecyclerViewHelper.initRecyclerViewV(activity, recycle_view, false, adapter, object : OnRequestDataListener {
            override fun onLoadMore() {
                loadMore()
            }
        })
        empty_layout.setRetryListener(object : EmptyLayout.OnRetryListener {
            override fun onRetry() {
                loadMore()
            }
        })
        loadMore()
    }

    /**
     * page is the next page to request; pageNum is the page size sent as num.
     */
    var page = 1
    var pageNum = 20
    @SuppressLint("CheckResult")
    private fun loadMore() {
        val params = mutableMapOf<String, Any>()
        // Post-increment sends the current value and advances the counter, so with page = 1 the
        // request asks for page 1 and page becomes 2.
        params["page"] = page++
        params["num"] = pageNum

        // Only the first page request sets status 1 on the empty layout.
        if (params["page"] == 1) {
            empty_layout.setEmptyStatus(1)
        }

        val personCenterService = RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
        personCenterService.getUserBeanList(params)
                .compose(asyncRequest())
                .subscribe(Consumer<BaseResult<List<GoldenBeanInfoBean>>> { result ->
                    adapter.loadComplete()
                    val data = result?.data()
                    if (data.isNullOrEmpty()) {
                        // nothing new was loaded, so the page counter is rolled back
                        page--
                    } else {
                        dataList.addAll(data)
                        adapter.notifyDataSetChanged()
                        val curPage = result?.result?.cur_page
                        val totalPage = result?.result?.total_page
                        // If result is missing, both values are null and compare equal, which also
                        // stops further loading.
                        if (curPage == totalPage) {
                            adapter.noMoreData()
                        }
                    }

                    freshUI()
                }, Consumer { e ->
                    adapter.loadComplete()
                    ToastUtil.showMessage("似乎出了点问题...")
                    // The failed page is rolled back the same way as an empty one, so a retry
                    // requests it again.
                    page--
                    freshUI()
                })

        // On failure the balance shows a placeholder instead of a number.
        personCenterService.getUserBaseInfo(UserRequestParams(type = "1"))
                .compose(asyncRequestData())
                .subscribe(Consumer { data ->
                    beans.text = data.account_info?.beans_balance
                }, Consumer { e ->
                    beans.text = "~.~"
                })
    }


    class Adapter(context: Context, dataList: List<GoldenBeanInfoBean>) : BaseQuickAdapter<GoldenBeanInfoBean>(context, dataList) {

        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        override fun attachLayoutRes(): Int {
            return R.layout.item_my_golden_bean
        }

        override fun convert(holder: BaseViewHolder?, item: GoldenBeanInfoBean?, position: Int) {
            // Reads the row from getData() by position rather than from the item argument.
            val data = getData()[position]
            holder?.itemView?.findViewById<TextView>(R.id.title)?.text = data.type_title
            // add_time is given in seconds
            holder?.itemView?.findViewById<TextView>(R.id.time)?.text = format.format(data.add_time.toLong() * 1000)
            // Shows the magnitude only, with beans_type as the prefix: "-5" displays as 5, and a
            // non-numeric value displays as 0.
            holder?.itemView?.findViewById<TextView>(R.id.beans)?.text = "${data.beans_type} ${abs(data.beans.toIntOrNull() ?: 0)}"
        }
    }
    /**
     * Status 3 is used when no records have been loaded and 4 otherwise; a later page that fails
     * keeps status 4 as long as earlier rows exist.
     */
    fun freshUI(){
        if (dataList.isEmpty()) {
            empty_layout?.setEmptyStatus(3)
        } else {
            empty_layout?.setEmptyStatus(4)
        }
    }
}
