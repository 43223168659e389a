/*
 * Binds a pinned recommendation row with a heading, the book's name, its click count and a
 * vertical cover. A tap builds reader input parameters from the same BookInfo and opens the reader
 * with them. It then records a page-view statistic under a string resource key, and it does both
 * on every tap.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.template

import android.view.ViewGroup
import android.widget.TextView

import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdCache
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.util.StringUtils
import com.makeramen.roundedimageview.RoundedImageView

/**
 * Description:置顶推荐
 */
class BookCitySelectionTemplateTopping(val parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_book_city_selection_template_topping), BookCityHomeAdapter.Template {

    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        if (data is BookInfo) {
            itemView.findViewById<TextView>(R.id.title).text = data.title1 ?: ""
            itemView.findViewById<TextView>(R.id.novel_name).text = data.book_title ?: ""
            // The click count is shown exactly as given, with null replaced by an empty string and
            // no number formatting applied.
            itemView.findViewById<TextView>(R.id.novel_reading_num).text = data.total_click_num ?: ""
            GlideImageLoader.load(data.vertical_cover_url1, itemView.findViewById<RoundedImageView>(R.id.image))
            itemView.setOnClickListener {
                val params = ReaderInputParams()
                params.book_id = data.book_id
                // A missing source falls back to "0", so the reader is always handed a non-null
                // source. For example, a book with a null book_source opens with "0".
                params.book_source = data.book_source ?: "0"
                params.isFreeBook = data.isFreeBook
                ReaderJumpConfig.startReaderActivity(parent.context, params)
                // The statistic is sent only after the reader start call returns.
                AdPresenter.pvuvStaticsByStringLoginStatus(StringUtils.getString(R.string.JXZHIDINGTUIJIAN))
            }
        }
    }
}
