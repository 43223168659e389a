/*
 * Shows one book-city tab as a paged book list under a header, with the tab chosen by the channel
 * string given to newInstance. The channel picks the page helper, wrapped in ChannelHelper so that
 * all three helpers are called the same way. It also picks the header: BookCityHomeHeaderLayout
 * for the selected channel, HomeBannerLayout otherwise. refreshData starts the banner request and
 * the list request together; each reply sets its own flag, and showEmpty combines the two flags.
 * EventBus registration lasts from onCreateView to onDestroyView, and shelf events update matching
 * books in the list.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dl7.recycler.listener.OnRequestDataListener
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.book.bean.BannerItem
import com.renmelio.books.fastread.doudou.module.book.constants.BookConstants.BookCityBannerType
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter
import com.renmelio.books.fastread.doudou.module.bookcity.bean.RecommendRank
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.HomeFemaleHelper
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.HomeMaleHelper
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.HomePagePresenter
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.HomeSelectedHelper
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils
import com.renmelio.books.fastread.doudou.module.bookcity.utils.ShowHideScrollListener
import com.renmelio.books.fastread.doudou.module.bookcity.view.BookCityHomeHeaderLayout
import com.renmelio.books.fastread.doudou.module.bookcity.view.HomeBannerLayout
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdCache
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.event.AdRefreshEvent
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_book_city_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sjj.alog.Log

/**
 * description:  女生tab; the 精选 and 男生 tabs are the same list on their own helper, banners and
 * ranking site (newInstance with their banner type); 精选 has its own header (BookCityHomeHeaderLayout).
 */

class HomeFemaleFragment : BaseFragment() {
    private lateinit var adapter: BookCityHomeAdapter
    /**
     * Set only for channels other than the selected one. Banner and ranking replies reach it
     * through safe calls, so on the selected tab those calls do nothing.
     */
    private var header: HomeBannerLayout? = null
    /**
     * Set only for the selected channel; after onViewCreated exactly one of header and
     * selectedHeader is non-null.
     */
    private var selectedHeader: BookCityHomeHeaderLayout? = null
    private lateinit var mHomePresenter: HomePagePresenter
    /**
     * Read once from the arguments. A fragment with no channel argument behaves as the female tab.
     */
    private val channel by lazy { arguments?.getString(CHANNEL) ?: BookCityBannerType.TYPE_FEMALE }
    /**
     * Built on first use. Any channel other than selected or male, including an unknown string,
     * gets HomeFemaleHelper. The method references are bound to that one helper instance, so its
     * paging state carries over between calls.
     */
    private val mHelper by lazy {
        when (channel) {
            BookCityBannerType.TYPE_SELECTED -> HomeSelectedHelper().let { ChannelHelper(it.API_TYPE_1, it::resetRemainder, it::reset, it::getPageList) }
            BookCityBannerType.TYPE_MALE -> HomeMaleHelper().let { ChannelHelper(it.API_TYPE_1, it::resetRemainder, it::reset, it::getPageList) }
            else -> HomeFemaleHelper().let { ChannelHelper(it.API_TYPE_1, it::resetRemainder, it::reset, it::getPageList) }
        }
    }
    /**
     * Kept when the view is recreated: onViewCreated builds it only when it is null, and
     * onDestroyView destroys its ads but leaves the field set.
     */
    private var adCache: AdCache? = null

    /**
     * 首次刷新时的分页状态
     */
    private var firstRefreshStatus: HomeSelectedHelper.Status? = null

    /**
     * 是否还有下一页
     */
    private var hasNextPage = false

    /**
     * Each flag says whether the last banner or list reply left any items. Both start true, so the
     * first reply to arrive cannot show the empty status on its own.
     */
    private var loadBanner = true
    private var loadBookListData = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with the unregister call in onDestroyView, so events are handled only while the
        // view exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_book_city_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (adCache == null) {
            adCache = AdCache(activity!!, 4)
        }
        book_city_home_recycle_view.addOnScrollListener(adCache?.mScrollListener)

        // Starts with an empty list; getListData fills adapter.data in place and then notifies the
        // adapter.
        adapter = BookCityHomeAdapter(context!!, ArrayList<BookInfo>(), adCache, this)
        book_city_home_recycle_view.setAdapter(adapter)
        if (channel == BookCityBannerType.TYPE_SELECTED) {
            selectedHeader = BookCityHomeHeaderLayout(context!!)
            adapter.addHeaderView(selectedHeader)
        } else {
            header = HomeBannerLayout(context!!)
            adapter.addHeaderView(header)
        }

        mHomePresenter = HomePagePresenter(lifeCyclerSubject)

        // Pull-to-refresh, and the retry listener below, run the full refreshData, which reloads
        // the banners as well as the list.
        SwipeRefreshHelper.init(swipe_refresh, SwipeRefreshLayout.OnRefreshListener { refreshData() })
        swipe_refresh.setNestedScrollingEnabled(false)

        // Load-more continues paging from the helper's current position, without resetting it or
        // clearing the rows.
        adapter.setRequestDataListener(OnRequestDataListener { getListData(false) })

        empty_layout.setRetryListener(EmptyLayout.OnRetryListener { refreshData() })
        val dip2px = DisplayUtils.dip2px(context, 10f)
        book_city_home_recycle_view.addOnScrollListener(ShowHideScrollListener(dip2px))
    }

    /**
     * Status 1 is set after both requests start; each reply then goes through showEmpty, which
     * either hides the layout or sets status 2.
     */
    override fun updateViews() {
        super.updateViews()
        refreshData()
        empty_layout.setEmptyStatus(1)
    }

    private fun refreshData() {
        getHomeBanners()
        mHelper.resetRemainder()
        getListData(true)
    }

    @SuppressLint("CheckResult")
    private fun getListData(isRefresh: Boolean) {
        // 下拉刷新且没有下一页时，重新指定起始页
        if (isRefresh && !hasNextPage) {
            // Example: if the stored status has currentPage 2 and totalPage 5, the refresh starts
            // at page 3; with currentPage 4 it wraps to (4+1)%5 = 0. With no stored status, or a
            // totalPage of 0, it starts at page 1.
            val currPage = if (firstRefreshStatus != null && firstRefreshStatus!!.totalPage > 0) {
                // 根据首次刷新的总页数循环获取
                (firstRefreshStatus!!.currentPage + 1) % firstRefreshStatus!!.totalPage
            } else {
                1
            }

            // Runs only when no next page remains. Otherwise the helper is not reset, so the
            // refresh fetches the page after the last one loaded and replaces the list with it.
            mHelper.reset(mHelper.API_TYPE_1, currPage)
        }
        //开始请求获取书籍
        mHelper.getPageList().compose(asyncRequest())
            .subscribe(Consumer {
                swipe_refresh.setEnabled(true)
                book_city_home_recycle_view.stopScroll()
                // it.first holds the page's books and it.second the paging Status. hasNext decides
                // whether the next refresh resets the helper.
                hasNextPage = it.second.hasNext

                /**
                 * 没有下一页
                 */
                if (!it.second.hasNext) {
                    adapter.setNoMoreDataDesc("我也是有底线的")
                    adapter.noMoreData()
                } else {
                    adapter.setIsNoMoreData(false)
                }

                // The old rows are cleared only once the new page has arrived, so a failed refresh
                // leaves the previous list on screen.
                if (isRefresh) {
                    adapter.data.clear()

                    // Overwritten on every successful refresh, so the cycle in the start-page
                    // calculation moves forward one page per refresh.
                    firstRefreshStatus = it.second
                }
                adapter.data.addAll(it.first!!)
                adapter.let { s ->
                    SwipeRefreshHelper.swipeRefreshCompleted(swipe_refresh, s)
                }
                adapter.loadComplete()
                adapter.notifyDataSetChanged()

                // Judged on the whole list, so a load-more page with no books keeps the flag true
                // while earlier rows remain.
                loadBookListData = !adapter.data.isEmpty()
                showEmpty()
            }, Consumer {
                // On failure the existing rows are kept, and load-more is switched back on so
                // scrolling to the end can try again.
                swipe_refresh.setEnabled(true)
                adapter.enableLoadMore(true)
                SwipeRefreshHelper.swipeRefreshCompleted(swipe_refresh, adapter)
                adapter.loadComplete()
                adapter.notifyDataSetChanged()

                loadBookListData = !adapter.data.isEmpty()
                showEmpty()
            })
    }

    private fun getHomeBanners() {

        mHomePresenter.getHomeBanners(channel, object : BaseObserver<List<BannerItem>>() {
            override fun onResponse(result: BaseResult<List<BannerItem>>, data: List<BannerItem>, disposable: Disposable) {
                header?.setBannerData(data)
                selectedHeader?.setBannerData(data)
                // The elvis operator reads header's data when header exists and selectedHeader's
                // otherwise; a null or empty list makes loadBanner false.
                loadBanner = !Utils.isEmptyList(header?.bannerData ?: selectedHeader?.getBannerData())
                showEmpty()
            }

            override fun onError(code: Int, errDesc: String) {
                // Both headers receive null, and loadBanner is then worked out again from whatever
                // the header now holds.
                header?.setBannerData(null)
                selectedHeader?.setBannerData(null)
                loadBanner = !Utils.isEmptyList(header?.bannerData ?: selectedHeader?.getBannerData())
                showEmpty()
            }
        })

        //推荐榜
        val site = when (channel) { BookCityBannerType.TYPE_MALE -> "1"; BookCityBannerType.TYPE_FEMALE -> "2"; else -> return }
        // The when above returns from getHomeBanners for every channel except male ("1") and
        // female ("2"), so only those two request the ranking. The result goes only to header.
        mHomePresenter.getRecommendTop(site, object : BaseObserver<RecommendRank>() {
            override fun onResponse(result: BaseResult<RecommendRank>, data: RecommendRank, disposable: Disposable) {
                header?.setRecommendRanking(data)
            }

            override fun onError(code: Int, errDesc: String) {
                Log.d("code:$code errDesc:$errDesc")
                // The ranking result does not affect loadBanner or the empty status.
                header?.setRecommendRanking(null)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleAdRefreshEvent(event: AdRefreshEvent) {
        // Any AdRefreshEvent reloads the banners and the list exactly as pull-to-refresh does.
        refreshData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleShelfEvent(shelfEvent: ShelfEvent) {
        when (shelfEvent.code) {
            ShelfEvent.DEL_FROM_SHELF_SUCCESS -> {
                //列表更新
                val tempBook = shelfEvent.obj
                if (tempBook is List<*>) {
                    // The cast is unchecked: only the List type was tested, so its elements are
                    // treated as book id strings.
                    val books = tempBook as List<String>?
                    if (Utils.isEmptyList(books)) {
                        return
                    }
                    // The list is redrawn only when BookCityUtils reports that a row in
                    // adapter.data changed.
                    if (BookCityUtils.isUpdateListDelCollect(books, adapter.data)) {
                        adapter.notifyDataSetChanged()
                    }
                }

            }
            ShelfEvent.ADD_TO_SHELF_SUCCESS -> {
                //添加
                val obj = shelfEvent.obj
                // An add event counts only when it carries a single BookInfo; any other payload is
                // ignored.
                if (obj is BookInfo) {
                    val book = obj
                    val bookId = book.book_id
                    if (BookCityUtils.isUpdateListAddCollect(bookId, adapter.data)) {
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun showEmpty() {
        // Status 2 is shown only when both the banner and the list came back empty or failed; data
        // from either one hides the layout.
        if (!loadBanner && !loadBookListData) {
            empty_layout.setEmptyStatus(2)
        } else {
            empty_layout.hide()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        if (swipe_refresh != null) {
            // Stops any running refresh spinner before the view goes away.
            SwipeRefreshHelper.swipeRefreshCompleted(swipe_refresh, null)
        }
        EventBus.getDefault().unregister(this)
        adCache?.destroyAllAd()
    }

    companion object {
        private const val CHANNEL = "channel"

        /**
         * Sets the CHANNEL argument that channel, mHelper and the header choice all read.
         */
        fun newInstance(channel: String) = HomeFemaleFragment().apply {
            arguments = Bundle().apply { putString(CHANNEL, channel) }
        }
    }
}

/**
 * The calls the list makes on its channel's helper (HomeSelectedHelper, HomeMaleHelper, HomeFemaleHelper).
 */
private class ChannelHelper(
    val API_TYPE_1: Int,
    val resetRemainder: () -> Unit,
    val reset: (Int, Int) -> Unit,
    val getPageList: () -> Observable<Pair<List<BookInfo>, HomeSelectedHelper.Status>>
)
