/*
 * Binds a single recommended book in one of two mirrored layouts, chosen once at construction by
 * the right flag. refresh fills the headline, book name, reading count and vertical cover from a
 * BookInfo. It also sets a click that opens the reader for that book. Data of any other type
 * changes nothing, so the row keeps whatever an earlier bind left in it.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.template

import android.view.ViewGroup
import android.widget.TextView
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdCache
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.makeramen.roundedimageview.RoundedImageView

/**
 *
 *单本推荐 左右布局
 */
class BookCitySelectionTemplate1(val parent: ViewGroup, right: Boolean) :
        BaseViewHolder(parent, if (right) R.layout.item_book_city_selection_template_1_right else R.layout.item_book_city_selection_template_1_left), BookCityHomeAdapter.Template {

    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        when (data) {
            is BookInfo -> {
                // Null fields become empty strings, so a recycled row does not keep the previous
                // book's text.
                itemView.findViewById<TextView>(R.id.title).text = data.title1 ?: ""
                itemView.findViewById<TextView>(R.id.novel_name).text = data.book_title ?: ""
                itemView.findViewById<TextView>(R.id.novel_reading_num).text = data.total_click_num ?: ""
                GlideImageLoader.load(data.vertical_cover_url1, itemView.findViewById<RoundedImageView>(R.id.image))
                itemView.setOnClickListener {
                    val params = ReaderInputParams()
                    params.book_id = data.book_id
                    // A missing source falls back to "0". Each refresh replaces the listener, and
                    // the lambda captures the current data, so a tap opens the most recently bound
                    // book.
                    params.book_source = data.book_source ?: "0"
                    params.isFreeBook = data.isFreeBook
                    ReaderJumpConfig.startReaderActivity(parent.context, params)
                }
            }
        }
    }
}
