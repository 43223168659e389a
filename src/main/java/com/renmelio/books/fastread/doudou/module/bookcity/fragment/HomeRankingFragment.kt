/*
 * Shows a paged ranking list of books, with ad placeholders mixed in, below a header that has two
 * buttons for picking the book source. refreshData resets the page and the ad counter. getListData
 * sends mParams through HomePagePresenter, and its observer updates adapter.data, the next page
 * number, load-more, swipe-refresh and the empty layout. Both buttons and the EventBus ad-refresh
 * event go back through refreshData. Shelf events only re-render rows when BookCityUtils reports a
 * change. The EventBus registration made in onCreateView is undone in onDestroyView.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dl7.recycler.listener.OnRequestDataListener
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.HomePagePresenter
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.RankingRequestParams
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils
import com.renmelio.books.fastread.doudou.module.bookcity.utils.ShowHideScrollListener
import com.renmelio.books.fastread.doudou.module.bookcity.view.MyRecyclerView
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdCache
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.event.AdRefreshEvent
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeRankingFragment: BaseFragment() {

    private lateinit var mParams: RankingRequestParams
    private lateinit var mHomePresenter: HomePagePresenter
    private lateinit var adapter: BookCityHomeAdapter
    /**
     * Set to true only while the list's scroll state is 0 (idle) and false during any other scroll
     * state.
     */
    private var isScroll = true
    /**
     * Running book count modulo 4, carried across pages so ad slots keep a fixed spacing even when
     * a page size is not a multiple of 4; refreshData resets it.
     */
    private var remainder = 0
    private var adCache : AdCache? = null
    var headerView : View? = null
    private var rankingName : TextView? = null
    private var rankingFree : SuperTextView? = null
    private var rankingSelected : SuperTextView? = null
    /**
     * Copied into mParams.book_source before every request: "0" after the free button is clicked
     * (the default), "1" after the selected button.
     */
    private var fetchApi = "0"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while its view exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_book_city_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Kept across view re-creation; the 6 here matches the "6" passed to ADConfigs.showAD in
        // getAdData.
        if (adCache == null) {
            adCache = AdCache(activity!!, 6)
        }
        view.findViewById<MyRecyclerView>(R.id.book_city_home_recycle_view)
                .addOnScrollListener(adCache?.mScrollListener)
        val context = context!!
        adapter = BookCityHomeAdapter(context, mutableListOf(), adCache, this)
        view.findViewById<MyRecyclerView>(R.id.book_city_home_recycle_view).adapter = adapter
        // Inflated with no parent and kept INVISIBLE until a response leaves adapter.data
        // non-empty.
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_header_home_ranking, null)
        rankingName = headerView?.findViewById(R.id.ranking_name)
        rankingFree = headerView?.findViewById(R.id.ranking_free)
        rankingSelected = headerView?.findViewById(R.id.ranking_selected)

        // 监听recycleview滑动事件
        val dpUnit = DisplayUtils.dip2px(context, 10f)
        view.findViewById<MyRecyclerView>(R.id.book_city_home_recycle_view).addOnScrollListener(
                ShowHideScrollListener(dpUnit)
        )

        headerView?.visibility = View.INVISIBLE

        adapter.addHeaderView(headerView)

        mHomePresenter = HomePagePresenter(lifeCyclerSubject)
        mParams = RankingRequestParams()

        SwipeRefreshHelper.init(view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh),
            object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        refreshData()
                    }
                })
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isNestedScrollingEnabled = false
        // Load-more asks for mParams.page, which the previous successful response set to cur_page
        // + 1.
        adapter.setRequestDataListener(object : OnRequestDataListener {
            override fun onLoadMore() = getListData(false)
        })
        view.findViewById<EmptyLayout>(R.id.empty_layout).setRetryListener(object : EmptyLayout.OnRetryListener {
            override fun onRetry() {
                refreshData()
            }
        })
        view.findViewById<MyRecyclerView>(R.id.book_city_home_recycle_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                isScroll = newState == 0
            }
        })


        // fetchApi must be set before refreshData, because getListData reads it into the request;
        // the clicked button turns orange and the other grey.
        rankingFree?.setOnClickListener {
            rankingFree?.setTextColor(Color.parseColor("#ffff6700"))
            rankingSelected?.setTextColor(Color.parseColor("#ff999999"))

            rankingFree?.setStrokeColor(Color.parseColor("#ffff6700"))
            rankingSelected?.setStrokeColor(Color.parseColor("#ff999999"))
            fetchApi = "0"
            refreshData()
            showLoading("")
        }

        rankingSelected?.setOnClickListener {
            rankingFree?.setTextColor(Color.parseColor("#ff999999"))
            rankingSelected?.setTextColor(Color.parseColor("#ffff6700"))

            rankingFree?.setStrokeColor(Color.parseColor("#ff999999"))
            rankingSelected?.setStrokeColor(Color.parseColor("#ffff6700"))
            fetchApi = "1"
            refreshData()
            showLoading("")
        }

    }
    override fun updateViews() {
        super.updateViews()
        refreshData()
        // Status 1 stays until the response either sets status 2 or hides the layout.
        view!!.findViewById<EmptyLayout>(R.id.empty_layout).setEmptyStatus(1)
    }

    private fun refreshData() {
        mParams.page = 1
        // Restarting the counter puts the first ad after the fourth book of the new list.
        remainder = 0
        getListData(true)
    }

    private fun getListData(isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh disables load-more and a load-more disables swipe-refresh, so the two
            // requests are not started together; the callbacks turn them back on.
            adapter.enableLoadMore(false)
            adapter.notifyDataSetChanged()
        } else {
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false
        }
        mParams.book_source = fetchApi
        mHomePresenter.getRankingList(mParams, object : BaseObserver<List<BookInfo>>() {
            override fun onResponse(result: BaseResult<List<BookInfo>>?, list: List<BookInfo>?, disposable: Disposable?) {
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = true
                view!!.findViewById<MyRecyclerView>(R.id.book_city_home_recycle_view).stopScroll()
                // Reads the payload from result rather than the list parameter; a null or empty
                // payload stops load-more.
                val data = result?.result?.data
                if (data == null || data.isEmpty()) {
                    adapter.enableLoadMore(false)
                    adapter.notifyDataSetChanged()
                } else {
                    // Page 1 means this is a refresh, so old rows are cleared and the header title
                    // comes from the first book's top_title.
                    if (mParams.page == 1) {
                        SwipeRefreshHelper.swipeRefreshCompleted(view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh), adapter)
                        rankingName?.text = data[0].top_title
                        adapter.data.clear()
                    }
                    for (bookInfo in data) {
                        // 102 marks real book rows and 101 marks ad placeholders, so the adapter
                        // can tell the two apart.
                        bookInfo.template_type = 102
                    }
                    adapter.data.addAll(getAdData(data.toMutableList()))
                    // Example: cur_page 3 with total_page 3 sets page 4 and keeps load-more on,
                    // since 3 > 3 is false; the next call returns no data and that turns load-more
                    // off.
                    mParams.page = result!!.result.cur_page + 1
                    if (result.result.cur_page > result.result.total_page) {
                        adapter.enableLoadMore(false)
                    } else {
                        adapter.enableLoadMore(true)
                    }
                    adapter.loadComplete()
                    adapter.notifyDataSetChanged()
                }

                // Checked after both branches, so an empty first page shows status 2 while
                // appended pages hide the layout and reveal the header.
                if (adapter.data.isEmpty()) {
                    view!!.findViewById<EmptyLayout>(R.id.empty_layout).setEmptyStatus(2)
                } else {
                    headerView?.visibility = View.VISIBLE
                    view!!.findViewById<EmptyLayout>(R.id.empty_layout).hide()
                }
                SwipeRefreshHelper.swipeRefreshCompleted(view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh), adapter)
                dismissLoading()
            }

            override fun onError(errCode: Int, errDesc: String) {
                dismissLoading()
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = true
                // Existing rows are kept and load-more is turned back on, so scrolling to the end
                // sends the same page again.
                adapter.enableLoadMore(true)
                SwipeRefreshHelper.swipeRefreshCompleted(view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh), adapter)
                adapter.loadComplete()
                adapter.notifyDataSetChanged()

                if (adapter.data.isEmpty()) {
                    view!!.findViewById<EmptyLayout>(R.id.empty_layout).setEmptyStatus(2)
                } else {
                    view!!.findViewById<EmptyLayout>(R.id.empty_layout).hide()
                }
            }
        })
    }

    // Inserts an ad placeholder after every fourth book, counting across pages
    private fun getAdData(list: MutableList<BookInfo>): List<BookInfo> {
        // When showAD returns null, the list comes back unchanged and remainder does not move.
        // Example: remainder 2 and three books; after book 1 it is 3, after book 2 it is 0 and an
        // ad is added, after book 3 it is 1.
        val showAD = ADConfigs.showAD(6.toString())
        if (showAD == null) {
            return list
        }
        val data = mutableListOf<BookInfo>()
        for (i in list.indices) {
            data.add(list[i])
            remainder++
            remainder %= 4
            if (remainder == 0) {
                val bInfo = BookInfo()
                bInfo.template_type = 101
                data.add(bInfo)
            }
        }
        return data
    }

    /**
     * Reloads the list from page 1, which also rebuilds the ad placeholders.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleAdRefreshEvent(event: AdRefreshEvent) {
        refreshData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleShelfEvent(shelfEvent: ShelfEvent) {
        when (shelfEvent.code) {
            // The adapter is redrawn only when BookCityUtils reports that a row in adapter.data
            // changed for this book_id.
            ShelfEvent.ADD_TO_SHELF_SUCCESS -> {
                val bookInfo = shelfEvent.obj
                if (bookInfo is BookInfo) {
                    if (BookCityUtils.isUpdateListAddCollect(bookInfo.book_id, adapter.data)) {
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            ShelfEvent.DEL_FROM_SHELF_SUCCESS -> {
                // as? gives null when obj is not a List; the String element type is not checked at
                // runtime.
                val bookIds = shelfEvent.obj as? List<String>
                if (Utils.isEmptyList(bookIds)) return
                if (BookCityUtils.isUpdateListDelCollect(bookIds!!, adapter.data)) {
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Ends any running swipe animation with a null adapter, then drops the EventBus
        // subscription and releases the ads held by adCache.
        if (view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh) != null) {
            SwipeRefreshHelper.swipeRefreshCompleted(view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh), null)
        }
        EventBus.getDefault().unregister(this)
        adCache?.destroyAllAd()
    }
}
