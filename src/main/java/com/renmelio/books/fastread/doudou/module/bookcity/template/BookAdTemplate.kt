/*
 * Binds an ad row. refresh asks the list's AdCache to place an ad into the row's frame, also
 * passing an empty-state view, and hides the whole row when nothing was placed.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.template

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdCache

const val YES_SHOW_AD = "1"
const val NO_SHOW_AD = "0"

/**
 * 广告行 (template_type 101 and every unknown type): shows an ad from the list's AdCache.
 */
class BookAdTemplate(val parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.item_book_city_ad_template), BookCityHomeAdapter.Template {

    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        val flAd = itemView.findViewById<FrameLayout>(R.id.fl_ad)
        // A null cache or a null result counts as not shown, so the row collapses to GONE instead
        // of leaving a blank gap.
        val shown = adCache?.showAd(host, flAd, itemView.findViewById(R.id.ad_empty_view)) ?: false
        itemView.visibility = if (shown) View.VISIBLE else View.GONE
    }
}
