/*
 * Header view for the book city home screen with three optional sections: an image banner with a
 * page indicator, a recently read bar, and a carousel of top book titles shown beside today's
 * date. Each setter shows or hides its section from the data given and wires its clicks. Banner
 * and top items go through URL or path routing, and the recently read bar opens the reader. The
 * banner and top book lists are kept so callers can read them back through the getters.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.book.bean.BannerItem
import com.renmelio.common.fastread.doudou.common.bean.RecentBookInfo
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.HomeToppingAdapter
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.BannerLayout
import com.renmelio.common.fastread.doudou.common.view.scrolllayout.ScrollTextView
import java.util.Calendar

class BookCityHomeHeaderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the last non-empty banner list; empty or null input never clears it.
     */
    private var mBannerData: List<BannerItem>? = null
    /**
     * Holds the last non-empty top book list, kept under the same rule as mBannerData.
     */
    private var mTopBooksData: List<BookInfo>? = null
    /**
     * Is built before init runs, so init can attach it to the carousel.
     */
    private val toppingTextAdapter: HomeToppingAdapter = HomeToppingAdapter()
    init {

        LayoutInflater.from(context).inflate(R.layout.home_selected_banner_layout, this)
        getTopping().adapter = toppingTextAdapter
    }

    /**
     * Only non-empty input replaces the stored list and clears the old banner views, and
     * visibility then follows the stored list. So after a call with three items, a later call with
     * null keeps the section showing those three.
     */
    fun setBannerData(data: List<BannerItem>?) {
        if (!Utils.isEmptyList(data)) {
            mBannerData = data
            findViewById<BannerLayout>(R.id.banner).removeAllViews()
        }
        if (Utils.isEmptyList(mBannerData)) {
            findViewById<FrameLayout>(R.id.banner_layout).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.banner_layout).visibility = View.VISIBLE
            // Creates one indicator per banner item and selects the first one to match the first
            // page.
            findViewById<LeanIndicatorContainer>(R.id.indicator).createIndicators(mBannerData!!.size)
            findViewById<LeanIndicatorContainer>(R.id.indicator).setSelected(0)
            findViewById<BannerLayout>(R.id.banner).setViewUrls(mBannerData?.map { it.img_url })
            findViewById<BannerLayout>(R.id.banner).setPageListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    findViewById<LeanIndicatorContainer>(R.id.indicator).setSelected(position)
                }
            })
            findViewById<BannerLayout>(R.id.banner).setOnBannerItemClickListener(object : BannerLayout.OnBannerItemClickListener {
                override fun onItemClick(i: Int) {
                    // Reads mBannerData at tap time, so index i refers to the list stored at that
                    // moment.
                    UrlRouter.from(context).jump(mBannerData!![i].jump_url)
                }
            })
        }
    }


    fun getBannerData(): List<BannerItem>? {
        return mBannerData
    }

    fun getTopBooksData(): List<BookInfo>?{
        return mTopBooksData
    }




    fun setRecentlyRead(book: RecentBookInfo?) {
        if (book != null && !TextUtils.isEmpty(book.book_title) && !TextUtils.isEmpty(book.book_id)) {
            findViewById<FrameLayout>(R.id.recently_read).visibility = View.VISIBLE
            findViewById<ScrollTextView>(R.id.recently_read_text).text = context.getString(R.string.book_city_recently_read_text, book.book_title)
            // Closing only hides the bar; a later call with a valid book shows it again.
            findViewById<ImageView>(R.id.close_recently_read).setOnClickListener { v: View? -> findViewById<FrameLayout>(R.id.recently_read).visibility = View.GONE }
            findViewById<FrameLayout>(R.id.recently_read).setOnClickListener {
                val params = ReaderInputParams()
                params.book_id = book.book_id
                params.order = book.c_order
                params.content_id = book.content_id
                ReaderJumpConfig.startReaderActivity(context, params)
            }
        } else {
            findViewById<FrameLayout>(R.id.recently_read).visibility = View.GONE
        }
    }

    private fun getTopping(): CarouselLayout {
        return findViewById(R.id.book_city_home_topping)

    }


    /**
     * Unlike setBannerData, visibility here follows the list passed in rather than the stored one.
     * An empty call hides the section even though mTopBooksData still keeps the older list.
     */
    fun setToppingText(data: List<BookInfo>?) {
        if (!Utils.isEmptyList(data)) {
            mTopBooksData = data
        }
        if (Utils.isEmptyList(data)) {
            findViewById<FrameLayout>(R.id.recommend_top_layout).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.recommend_top_layout).visibility = View.VISIBLE
            setToday()
            // The adapter is emptied and notified before the new titles are added and notified
            // again, so it ends with exactly one title1 per book, in list order.
            toppingTextAdapter.data.clear()
            toppingTextAdapter.notifyDataSetChanged()
            toppingTextAdapter.data.addAll(data!!.map { it.title1 })
            toppingTextAdapter.notifyDataSetChanged()
            // Position pos maps to the same index in the list from this call, and that book's
            // book_id opens the detail page.
            toppingTextAdapter.setOnItemClickListener { pos -> ARouterUtils.toActivity("/book/detail", "book_id", data!!.get(pos).book_id) }
        }
    }

    private fun setToday() {
        // Calendar.MONTH counts from zero, hence the +1. On March 5 it gives 2, which is shown as
        // 3月5日 with both numbers in italics.
        val calendar: Calendar = Calendar.getInstance()
        findViewById<TextView>(R.id.today).text = (Html.fromHtml("<i>" + (calendar[Calendar.MONTH] + 1) + "</i>" + "月" + "<i>" + calendar[Calendar.DAY_OF_MONTH] + "</i>" + "日"))
    }

}
