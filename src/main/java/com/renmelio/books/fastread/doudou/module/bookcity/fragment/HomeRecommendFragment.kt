/*
 * Shows the recommended tab of the book city home page: a header with banners, up to three topped
 * books and a hot list, above a paged book list in a RecyclerView. A refresh can come from a
 * swipe, the empty layout's retry, updateViews or an AdRefreshEvent, and each one starts four
 * separate requests. Every banner, top-book and list callback updates its own load flag and calls
 * showEmpty, so the empty state appears only when all three sections are empty. The list pages
 * through HomeRecommendHelper, and each refresh picks its start page from the previous refresh's
 * status. EventBus registration in onCreateView is undone in onDestroyView, and shelf events
 * update the collect state of listed books.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.book.bean.BannerItem
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.HomePagePresenter
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.HomeRecommendHelper
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.HomeSelectedHelper
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils
import com.renmelio.books.fastread.doudou.module.bookcity.utils.ShowHideScrollListener
import com.renmelio.books.fastread.doudou.module.bookcity.view.BookCityRecommendHeaderLayout
import com.renmelio.books.fastread.doudou.module.bookcity.view.MyRecyclerView
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdCache
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.event.AdRefreshEvent
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 书城首页(推荐)
 */
class HomeRecommendFragment : BaseFragment() {
    private lateinit var adapter: BookCityHomeAdapter
    private lateinit var mHomePresenter: HomePagePresenter
    private val mHelper = HomeRecommendHelper()
    private var mHeader: BookCityRecommendHeaderLayout? = null
    private var adCache: AdCache? = null
    private lateinit var mTopParams: PageRequestParams
    /**
     * Paging status saved from the latest refreshing list response; the next refresh uses it to
     * pick its start page.
     */
    private var firstRefreshStatus: HomeSelectedHelper.Status? = null
    /**
     * Taken from the last list response; while true, a refresh continues with the helper's current
     * paging instead of resetting it.
     */
    private var hasNextPage = false
    /**
     * Each load flag is true while its section has data; they start true so showEmpty hides the
     * empty layout until each section has reported.
     */
    private var loadBanner = true
    private var loadTopBookData = true
    private var loadBookListData = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must be paired with the unregister in onDestroyView, or events would reach a fragment
        // whose view is gone.
        EventBus.getDefault().register(this)
        // Passes the first YM_POSITION string to AdPresenter each time the view is created.
        AdPresenter.pvuvStaticsByStringLoginStatus(resources.getStringArray(R.array.YM_POSITION)[0])
        return inflater.inflate(R.layout.fragment_book_city_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The AdCache is created only once per fragment instance, and its scroll listener is added
        // to the recycler view.
        if (adCache == null) {
            adCache = AdCache(activity!!, 2)
        }
        requireView().findViewById<MyRecyclerView>(R.id.book_city_home_recycle_view).addOnScrollListener(adCache?.mScrollListener)
        adapter = BookCityHomeAdapter(context!!, arrayListOf(), adCache, this)
        requireView().findViewById<MyRecyclerView>(R.id.book_city_home_recycle_view).adapter = adapter
        // The header holds the banners, topped books and hot list; adding it as a header view
        // makes it scroll with the list.
        mHeader = BookCityRecommendHeaderLayout(context!!)
        adapter.addHeaderView(mHeader)
        mHomePresenter = HomePagePresenter(lifeCyclerSubject)
        mTopParams = PageRequestParams().apply {
            // Asks for three items, matching the cap of three topped books in getTopBooks.
            num = 3
        }
        SwipeRefreshHelper.init(requireView().findViewById(R.id.swipe_refresh)) { refreshData() }
        // The adapter's load-more request fetches the next page without replacing existing items.
        adapter.setRequestDataListener { getListData(false) }
        requireView().findViewById<EmptyLayout>(R.id.empty_layout).setRetryListener { refreshData() }
        val contentHeight = DisplayUtils.dip2px(context, 10f)
        requireView().findViewById<MyRecyclerView>(R.id.book_city_home_recycle_view).addOnScrollListener(ShowHideScrollListener(contentHeight))
    }

    override fun updateViews() {
        super.updateViews()
        refreshData()
        val emptyLayout = requireView().findViewById<EmptyLayout>(R.id.empty_layout)
        // Status 1 is set here after the refresh starts; later callbacks change it through
        // showEmpty, which hides the layout or sets status 2.
        emptyLayout.setEmptyStatus(1)
    }

    private fun refreshData() {
        getHomeBanners()
        getTopBooks()
        getRecommendHot()  //加载热门书籍
        // The remainder is reset before getListData(true), so the refreshed list starts from clean
        // helper state.
        mHelper.resetRemainder()
        getListData(true) //刷新获取列表数据,替换新数据
    }

    @SuppressLint("CheckResult")
    private fun getListData(isRefresh: Boolean) {
        // Only when the previous list had no next page: with currentPage 2 and totalPage 5 the
        // start page is 3, with currentPage 4 it wraps to (4+1)%5 = 0, and with no saved status or
        // totalPage 0 it is 1.
        if (isRefresh && !hasNextPage) {
            val page = if (firstRefreshStatus?.totalPage ?: 0 > 0) {
                (firstRefreshStatus!!.currentPage + 1) % firstRefreshStatus!!.totalPage
            } else 1
            mHelper.reset(mHelper.API_TYPE_1, page)
        }
        // Each emission pairs the page's books (first) with the paging status (second), which
        // carries hasNext, currentPage and totalPage.
        mHelper.pageList.compose(asyncRequest()).subscribe({

            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = true
            requireView().findViewById<MyRecyclerView>(R.id.book_city_home_recycle_view).stopScroll()
            hasNextPage = it.second.hasNext
            // With no next page, the adapter shows the bottom text and stops loading more.
            if (!it.second.hasNext) {
                adapter.setNoMoreDataDesc("我也是有底线的")
                adapter.noMoreData()
            } else {
                adapter.setIsNoMoreData(false)
            }
            if (isRefresh) {
                // A copy is taken before clearing, because adapter.data is the same list that gets
                // cleared.
                val oldData = ArrayList(adapter.data)
                adapter.data.clear()
                firstRefreshStatus = it.second
                // When the old list started with a topped item and the new page is the last one,
                // the leading run of items with is_top "1" or template_type 101 is kept ahead of
                // the new items. For example, old [top, 101, normal, top] keeps only the first
                // two, because the scan stops at the first other item.
                if (oldData.firstOrNull()?.is_top == "1" && !it.second.hasNext) {
                    val listTemp = arrayListOf<BookInfo>()
                    for (item in oldData) {
                        if (item.is_top == "1" || item.template_type == 101) {
                            listTemp.add(item)
                        } else {
                            break
                        }
                    }
                    adapter.data.addAll(listTemp)
                }
            }
            adapter.data.addAll(it.first)
            adapter.loadComplete()
            SwipeRefreshHelper.swipeRefreshCompleted(requireView().findViewById(R.id.swipe_refresh), adapter)
            adapter.notifyDataSetChanged()
            // The list counts as loaded when the adapter holds any item, including kept topped
            // items.
            loadBookListData = !adapter.data.isEmpty()
            showEmpty()
        }, {
            //加载数据失败
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = true
            // On failure the existing items stay, and load-more is re-enabled so the user can
            // retry by scrolling.
            adapter.enableLoadMore(true)
            SwipeRefreshHelper.swipeRefreshCompleted(requireView().findViewById(R.id.swipe_refresh), adapter)
            adapter.loadComplete()
            adapter.notifyDataSetChanged()
            loadBookListData = !adapter.data.isEmpty()
            showEmpty()
        })
    }

    private fun getHomeBanners() {
        mHomePresenter.getHomeBanners("jingxuan_lunbotu", object : BaseObserver<List<BannerItem>>() {
            override fun onResponse(baseResult: BaseResult<List<BannerItem>>?, bannerList: List<BannerItem>?, disposable: Disposable?) {
                // This flag is read from the header before the new banners are applied.
                loadBanner = !Utils.isEmptyList(mHeader?.getBannerData())
                if (Utils.isEmptyList(bannerList) && !loadBanner) {
                    // Null is passed only when the response is empty and the header had no banners
                    // before.
                    mHeader?.setBannerData(null)
                } else {
                    mHeader?.setBannerData(bannerList)
                }
                showEmpty()
            }

            override fun onError(errCode: Int, errDesc: String) {
                mHeader?.setBannerData(null)
                loadBanner = !Utils.isEmptyList(mHeader?.getBannerData())
                showEmpty()
            }
        })
    }

    private fun getTopBooks() {
        mHomePresenter.getRecommendBooks(mTopParams, object : BaseObserver<List<BookInfo>>() {
            override fun onResponse(baseResult: BaseResult<List<BookInfo>>?, topBooksList: List<BookInfo>?, disposable: Disposable?) {
                val topDataList = arrayListOf<BookInfo>()
                topDataList.clear()
                topBooksList?.forEach {
                    // Keeps at most three books whose is_top is "1", in response order; other
                    // books are skipped.
                    if (topDataList.size < 3 && TextUtils.equals(it.is_top, "1")) {
                        topDataList.add(it)
                    }
                }
                mHeader?.setToppingText(topDataList)
                loadTopBookData = !Utils.isEmptyList(mHeader?.getTopBooksData())
                showEmpty()
            }

            override fun onError(errCode: Int, errDesc: String) {
                // On error the header keeps its previous top books, so the flag reflects them.
                loadTopBookData = !Utils.isEmptyList(mHeader?.getTopBooksData())
                showEmpty()
            }
        })
    }

    //热门书籍
    private fun getRecommendHot() {
        // The hot list updates the header only and changes no load flag, so it never affects the
        // empty layout.
        mHomePresenter.getRecommendHot("tuijian_zuiremen", object : BaseObserver<List<BookInfo>>() {
            override fun onResponse(baseResult: BaseResult<List<BookInfo>>?, list: List<BookInfo>?, disposable: Disposable?) {
                mHeader?.setRecommendHot(list)
            }

            override fun onError(errCode: Int, errDesc: String) {
                mHeader?.setRecommendHot(null)
            }
        })
    }

    private fun showEmpty() {
        // Status 2 is set only when banners, top books and list are all empty; any one section
        // with data hides the layout.
        if (loadBanner || loadTopBookData || loadBookListData) {
            requireView().findViewById<EmptyLayout>(R.id.empty_layout).hide()
        } else {
            requireView().findViewById<EmptyLayout>(R.id.empty_layout).setEmptyStatus(2)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleAdRefreshEvent(event: AdRefreshEvent) {
        // An ad refresh reloads every section, the same as a swipe refresh.
        refreshData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleShelfEvent(shelfEvent: ShelfEvent) {
        when (shelfEvent.code) {
            // Code 9 carries one BookInfo to mark as collected; code 11 carries a list of ids to
            // remove. Any other code is ignored, and the adapter redraws only when the utility
            // reports a change.
            9 -> {
                val obj = shelfEvent.obj
                if (obj is BookInfo) {
                    val bookId = obj.book_id
                    val isUpdate = BookCityUtils.isUpdateListAddCollect(bookId, adapter.data)
                    if (isUpdate) {
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            11 -> {
                val obj = shelfEvent.obj
                val list = obj as? List<String>
                // Returns early when the cast list is empty, so nothing is scanned.
                if (Utils.isEmptyList(list)) {
                    return
                }
                val isUpdate = BookCityUtils.isUpdateListDelCollect(list!!, adapter.data)
                if (isUpdate) {
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh) != null) {
            // Completes any running swipe refresh, passing no adapter.
            SwipeRefreshHelper.swipeRefreshCompleted(requireView().findViewById(R.id.swipe_refresh), null)
        }
        EventBus.getDefault().unregister(this)
        // Releases all ads held by the cache when the view is destroyed.
        adCache?.destroyAllAd()
    }

}
