/*
 * Shows one screen listing the current batch of limited-time free books, followed by the next
 * batch. onCreate runs initView before fetchData, because the response callback writes into the
 * adapter and the presenter that initView creates. The presenter's result is flattened into one
 * adapter list of header rows and book rows. A null bean, an error or two empty batches switch the
 * EmptyLayout to its no-data tip instead.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter
import com.renmelio.books.fastread.doudou.module.bookcity.bean.MoreFreeBookBean
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.HomePagePresenter
import com.renmelio.books.fastread.doudou.module.bookcity.view.MyRecyclerView
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout

import io.reactivex.disposables.Disposable

class MoreFreeBookActivity : BaseActivity() {

    private lateinit var mPresenter: HomePagePresenter
    private lateinit var adapter: BookCityHomeAdapter

    companion object {
        /**
         * Needs only a Context; the screen takes no extras and loads everything itself.
         */
        fun actionStart(context: Context) {
            context.startActivity(Intent(context, MoreFreeBookActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_free_book)
        initView()
        fetchData()
    }

    private fun initView() {
        setTitle("限时免费")
        adapter = BookCityHomeAdapter(this, arrayListOf(), null,null)
        adapter.setActivity(this)

        // Load-more is turned off because one response supplies the whole list.
        adapter.enableLoadMore(false)
        findViewById<MyRecyclerView>(R.id.recycle_view).adapter = adapter
        mPresenter = HomePagePresenter(lifeCyclerSubject)
    }

    fun fetchData() {
        mPresenter.getBookCityFreeBookMore("jingpin_xianshimianfei", object : BaseObserver<MoreFreeBookBean>() {
            override fun onResponse(result: BaseResult<MoreFreeBookBean>?, bean: MoreFreeBookBean?, disposable: Disposable?) {
                if (bean != null) {
                    // Both batches must be empty or null to count as no data; a single non-empty
                    // batch is enough to build the list.
                    if (Utils.isEmptyList(bean.curr_free_books?.free_books) && Utils.isEmptyList(bean.next_free_books?.free_books)) {
                        emptyData()
                        return
                    }
                    findViewById<EmptyLayout>(R.id.empty_layout).hide()
                    // Clearing first means a repeated fetchData replaces the rows instead of
                    // appending duplicates.
                    adapter.data.clear()
                    val info = BookInfo()
                    // header row of the free-book list
                    info.template_type = 103
                    // With no current books, the single header carries the next batch's countdown
                    // and no 104 row is added. For example, zero current and two next books give
                    // three rows: the header and the two books.
                    if (Utils.isEmptyList(bean.curr_free_books?.free_books)) {//当前无限免 显示下次限免
                        info.time_stamp_diff = bean.next_free_books?.time_stamp_diff
                        info.hasNextFreedBook = true
                        adapter.data.add(info)
                    } else {
                        info.time_stamp_diff = bean.curr_free_books?.time_stamp_diff
                        info.hasNextFreedBook = false
                        adapter.data.add(info)
                        adapter.data.addAll(bean.curr_free_books?.free_books!!)
                        // The flag is set after the books are added, which works because the list
                        // holds these same objects and the refresh comes later. Three current and
                        // two next books give seven rows: header, three books, the 104 row and two
                        // books.
                        bean.curr_free_books?.free_books?.forEach { item -> item.isFreeBook = true }

                        if (!Utils.isEmptyList(bean.next_free_books?.free_books)) {//有下次限免
                            val nextFreeInfo = BookInfo()
                            nextFreeInfo.time_stamp_diff = bean.next_free_books?.time_stamp_diff
                            // title row for the next free books
                            nextFreeInfo.template_type = 104
                            adapter.data.add(nextFreeInfo)
                        }
                    }

                    if (!Utils.isEmptyList(bean.next_free_books?.free_books)) {//有下次限免
                        adapter.data.addAll(bean.next_free_books?.free_books!!)
                    }
                    // This one full refresh covers the clear and every add above.
                    adapter.notifyDataSetChanged()
                } else {
                    emptyData()
                }
            }

            override fun onError(code: Int, errDesc: String) {
                // A failed request shows the same no-data state as an empty result.
                emptyData()
            }

        })
    }

    private fun emptyData() {
        findViewById<EmptyLayout>(R.id.empty_layout).setNoDataTip("暂无限免书籍，敬请期待", R.mipmap.ic_no_data)
        findViewById<EmptyLayout>(R.id.empty_layout).setEmptyStatus(3)
    }

}
