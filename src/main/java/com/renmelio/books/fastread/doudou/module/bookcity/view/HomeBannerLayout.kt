/*
 * A channel header that inflates home_banner_layout and fills two parts: a banner carousel from a
 * BannerItem list, and a ranking header from a RecommendRank. Banner data is kept in mBannerData
 * and is replaced only by a non-empty list, so the last good banners stay on screen when a later
 * load returns nothing. A tap on a banner hands that item's jump_url to UrlRouter.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.book.bean.BannerItem
import com.renmelio.books.fastread.doudou.module.bookcity.bean.RecommendRank
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.BannerLayout
import kotlinx.android.synthetic.main.home_banner_layout.view.*

/**
 * 频道头部: banners, then the ranking header (完本榜 / 新书榜)
 */
class HomeBannerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var mBannerData: List<BannerItem>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.home_banner_layout, this)
    }

    val bannerData: List<BannerItem>?
        get() = mBannerData

    fun setBannerData(data: List<BannerItem>?) {
        // A null or empty input keeps the previous list, and old banner views are removed only
        // when new data arrives. For example, a call with 3 items shows them, and a later call
        // with null sets the same 3 urls again.
        if (!Utils.isEmptyList(data)) {
            mBannerData = data
            banner.removeAllViews()
        }
        if (Utils.isEmptyList(mBannerData)) {
            banner.visibility = View.GONE
        } else {
            banner.visibility = View.VISIBLE
            banner.setViewUrls(mBannerData?.map { it.img_url })
            banner.setOnBannerItemClickListener(object : BannerLayout.OnBannerItemClickListener {
                override fun onItemClick(position: Int) {
                    // The position indexes mBannerData as it is at tap time, that is, the latest
                    // non-empty list.
                    UrlRouter.from(context).jump(mBannerData!![position].jump_url)
                }
            })
        }
    }

    fun setRecommendRanking(rank: RecommendRank?) {
        // The header hides only when there is no rank or both lists are empty; one non-empty list
        // is enough to show it, and a null list then shows empty text.
        if (rank == null || (Utils.isEmptyList(rank.wanben) && Utils.isEmptyList(rank.newbook))) {
            ranking_layout.visibility = View.GONE
            return
        }
        ranking_layout.visibility = View.VISIBLE
        ranking_time_title.text = rank.time_title
        // Titles are joined with two spaces, and a null title counts as empty; for example, titles
        // A and B become "A  B".
        ranking_wanben.text = rank.wanben?.joinToString("  ") { it.title ?: "" }
        ranking_newbook.text = rank.newbook?.joinToString("  ") { it.title ?: "" }
    }
}
