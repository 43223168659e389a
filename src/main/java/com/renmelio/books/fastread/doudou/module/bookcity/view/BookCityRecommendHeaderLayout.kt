/*
 * Builds the recommend page header from one inflated layout with three sections: an image banner
 * with a page indicator, a row of topping book titles beside today's date, and a grid of hot
 * books. Callers feed each section through its own setter. The banner and topping setters keep
 * their last non-empty list, which the read-only properties expose, while the hot grid's data
 * lives only in its adapter. Clicks on banner or topping items open a route or the reader and
 * report statistics through AdPresenter.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.dl7.recycler.divider.GridDivider
import com.dl7.recycler.helper.RecyclerViewHelper
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.book.bean.BannerItem
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.HomeToppingAdapter
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.RecommendHotAdapter
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter
import com.renmelio.common.fastread.doudou.common.util.StringUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.BannerLayout
import kotlinx.android.synthetic.main.home_recommed_banner_layout.view.*
import java.util.Calendar

/**
 * 推荐页
 */
class BookCityRecommendHeaderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var mBannerData: List<BannerItem>? = null
    private var mTopBooksData: List<BookInfo>? = null
    private val toppingTextAdapter = HomeToppingAdapter()
    private val recommendHotAdapter = RecommendHotAdapter(context)

    init {
        // Inflating must come first, because the synthetic view references used below resolve
        // against the children this inflate adds.
        LayoutInflater.from(context).inflate(R.layout.home_recommed_banner_layout, this)
        book_city_home_topping.setAdapter(toppingTextAdapter)
        val divider = GridDivider(0, 0, 2, true)
        recycler_view.addItemDecoration(divider)
        RecyclerViewHelper.initRecyclerViewG(context, recycler_view, recommendHotAdapter,2)
        // Turns off nested scrolling so this grid does not take part in nested scrolling with its
        // parent.
        recycler_view.setNestedScrollingEnabled(false)

    }


    val bannerData: List<BannerItem>?
        get() = mBannerData

    val topBooksData: List<BookInfo>?
        get() = mTopBooksData

    /**
     * An empty or null list keeps the previous banner data, so the banner only hides when nothing
     * was ever stored.
     */
    fun setBannerData(data: List<BannerItem>?) {
        if (!Utils.isEmptyList(data)) {
            mBannerData = data
            // Old banner views are cleared only when new data replaces them.
            banner.removeAllViews()
        }
        if (Utils.isEmptyList(mBannerData)) {
            banner_layout.visibility = View.GONE
        } else {
            banner_layout.visibility = View.VISIBLE
            // One indicator per banner item, starting on the first; the page listener below keeps
            // it in step when the user swipes.
            indicator.createIndicators(mBannerData!!.size)
            indicator.setSelected(0)
            banner.setViewUrls(mBannerData?.map { it.img_url })
            banner.setPageListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    indicator.setSelected(position)
                }
            })
            banner.setOnBannerItemClickListener(object : BannerLayout.OnBannerItemClickListener {
                override fun onItemClick(position: Int) {
                    UrlRouter.from(context).jump(mBannerData!![position].jump_url)
                    // Only the first three positions are reported, one entry from each of two
                    // string arrays; any later position just jumps.
                    if (position < 3) {
                        var clickPosition = resources.getStringArray(R.array.JXBANNER_POSITION)[position]
                        AdPresenter.pvuvStaticsByStringLoginStatus(clickPosition)
                        clickPosition = resources.getStringArray(R.array.RECOMMEND_BANNER)[position]
                        AdPresenter.pvuvStaticsByStringLoginStatus(clickPosition)
                    }
                }
            })
        }
    }

    /**
     * Unlike the banner, visibility follows the list passed in, so an empty call hides the section
     * even when older data is stored.
     */
    fun setToppingText(list: List<BookInfo>?) {
        if (!Utils.isEmptyList(list)) {
            mTopBooksData = list
        }
        if (Utils.isEmptyList(list)) {
            recommend_top_layout.visibility = View.GONE
        } else {
            recommend_top_layout.visibility = View.VISIBLE
            setToday()
            // The adapter is cleared and notified before the new titles are added and notified
            // again.
            toppingTextAdapter.data.clear()
            toppingTextAdapter.notifyDataSetChanged()
            toppingTextAdapter.data.addAll(list!!.map { b -> b.title1 })
            toppingTextAdapter.notifyDataSetChanged()
            // The listener reads the list captured by this call, not the stored field.
            toppingTextAdapter.setOnItemClickListener { postion ->
                val params = ReaderInputParams()
                params.book_id = list[postion].book_id
                // A missing book_source falls back to "0".
                params.book_source = list[postion].book_source?:"0"
                ReaderJumpConfig.startReaderActivity(context, params)
                // Every click logs the shared recommend key; the first three positions also log a
                // per-position key.
                var clickPosition = StringUtils.getString(R.string.JXZHUANSHUTUIJIAN)
                AdPresenter.pvuvStaticsByStringLoginStatus(clickPosition)
                if (postion < 3) {
                    clickPosition = resources.getStringArray(R.array.GSCTJ_JRZSTJ)[postion]
                    AdPresenter.pvuvStaticsByStringLoginStatus(clickPosition)
                }
            }
        }
    }

    private fun setToday() {
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so March (2) shows as 3; the numbers are italicised and
        // followed by the month and day characters.
        today.text = Html.fromHtml("<i>" + (calendar.get(Calendar.MONTH) + 1) + "</i>月<i>" + calendar.get(Calendar.DATE) + "</i>日")
    }

    /**
     * Keeps no copy of the list; an empty or null list only hides the section and leaves the
     * adapter's old items in place.
     */
    fun setRecommendHot(list: List<BookInfo>?) {

        if (!Utils.isEmptyList(list)) {
            most_hot.visibility = View.VISIBLE
            recommendHotAdapter.data.clear()
            recommendHotAdapter.data.addAll(list!!)
            recommendHotAdapter.notifyDataSetChanged()
        } else {
            most_hot.visibility = View.GONE
        }
    }

}
