/*
 * Shows the paged 出版 book list with pull-to-refresh, load-more at the end of the list, an empty or
 * error layout, and ads held in an AdCache. getListData drives everything. A refresh requests page
 * 1 and replaces the adapter's data, while a load-more appends the next page. Both paths then
 * settle the refresh indicator, the load-more footer and the empty view. EventBus events reload
 * the list after an ad refresh, or redraw it after a book joins the shelf.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dl7.recycler.listener.OnRequestDataListener
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.HomePagePresenter
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils
import com.renmelio.books.fastread.doudou.module.bookcity.utils.ShowHideScrollListener
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdCache
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.event.AdRefreshEvent
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_book_city_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * description:  出版tab
 */

class HomePublishFragment : BaseFragment() {
    private lateinit var adapter: BookCityHomeAdapter
    private lateinit var mHomePresenter: HomePagePresenter
    /**
     * Holds the page to request next: 1 on refresh, and cur_page + 1 after any response that is
     * not the last page.
     */
    private val mParams = PageRequestParams()
    /**
     * Created only when null and never cleared, so the same cache is reused when the view is
     * rebuilt; onDestroyView only destroys its ads.
     */
    private var adCache: AdCache? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registering here pairs with unregistering in onDestroyView, so events reach the fragment
        // only while it has a view.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_book_city_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (adCache == null) {
            // Needs an attached activity, otherwise the !! throws.
            adCache = AdCache(activity!!, 4)
        }
        book_city_home_recycle_view.addOnScrollListener(adCache?.mScrollListener)

        adapter = BookCityHomeAdapter(context!!, ArrayList<BookInfo>(), adCache, this)
        book_city_home_recycle_view.setAdapter(adapter)

        mHomePresenter = HomePagePresenter(lifeCyclerSubject)

        // Pull-to-refresh reloads from page 1.
        SwipeRefreshHelper.init(swipe_refresh, SwipeRefreshLayout.OnRefreshListener { getListData(true) })
        swipe_refresh.setNestedScrollingEnabled(false)

        // Reaching the end of the list asks for whatever page mParams holds.
        adapter.setRequestDataListener(OnRequestDataListener { getListData(false) })

        // Retry from the error state also starts over from page 1.
        empty_layout.setRetryListener(EmptyLayout.OnRetryListener { getListData(true) })
        val dip2px = DisplayUtils.dip2px(context, 10f)
        book_city_home_recycle_view.addOnScrollListener(ShowHideScrollListener(dip2px))
    }

    /**
     * Each call reloads from page 1 and puts the empty layout in status 1 until a response reaches
     * showEmpty.
     */
    override fun updateViews() {
        super.updateViews()
        getListData(true)
        empty_layout.setEmptyStatus(1)
    }

    /**
     * A refresh clears the old rows only when its response arrives, so they stay on screen while
     * loading and after an error.
     */
    private fun getListData(isRefresh: Boolean) {
        if (isRefresh) {
            mParams.page = 1
        }
        mHomePresenter.getPublishList(mParams, object : BaseObserver<List<BookInfo>>() {
            override fun onResponse(result: BaseResult<List<BookInfo>>, data: List<BookInfo>, disposable: Disposable) {
                if (isRefresh) {
                    adapter.data.clear()
                }
                adapter.data.addAll(data)
                // For example, with cur_page 2 and total_page 5 the rows are appended and the next
                // page becomes 3. With cur_page 5 of 5, the footer shows the no-more text and
                // mParams.page is left unchanged. A total_page of 0 also counts as the last page.
                if (result.result.cur_page >= result.result.total_page) {
                    adapter.setNoMoreDataDesc("我也是有底线的")
                    adapter.noMoreData()
                } else {
                    // The next page comes from the server's cur_page, not from a local counter.
                    mParams.page = result.result.cur_page + 1
                    adapter.setIsNoMoreData(false)
                }
                SwipeRefreshHelper.swipeRefreshCompleted(swipe_refresh, adapter)
                adapter.loadComplete()
                adapter.notifyDataSetChanged()
                showEmpty()
            }

            // On error the page is not advanced, so the next load-more asks for the same page
            // again; load-more is turned back on so that retry can happen.
            override fun onError(code: Int, errDesc: String) {
                adapter.enableLoadMore(true)
                SwipeRefreshHelper.swipeRefreshCompleted(swipe_refresh, adapter)
                adapter.loadComplete()
                adapter.notifyDataSetChanged()
                showEmpty()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleAdRefreshEvent(event: AdRefreshEvent) {
        // An ad refresh reloads the whole list from page 1.
        getListData(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleShelfEvent(shelfEvent: ShelfEvent) {
        if (shelfEvent.code == ShelfEvent.ADD_TO_SHELF_SUCCESS) {
            val obj = shelfEvent.obj
            // The list is redrawn only when BookCityUtils.isUpdateListAddCollect returns true for
            // this book id and the current rows.
            if (obj is BookInfo && BookCityUtils.isUpdateListAddCollect(obj.book_id, adapter.data)) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * After any response, including an error, an empty list shows status 2; otherwise the layout
     * is hidden.
     */
    private fun showEmpty() {
        if (adapter.data.isEmpty()) {
            empty_layout.setEmptyStatus(2)
        } else {
            empty_layout.hide()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Guards the synthetic view lookup, which yields null when no view is available.
        if (swipe_refresh != null) {
            SwipeRefreshHelper.swipeRefreshCompleted(swipe_refresh, null)
        }
        EventBus.getDefault().unregister(this)
        adCache?.destroyAllAd()
    }
}
