/*
 * Binds a novel row with title, intro, author, label, status and vertical cover, in a left or
 * right layout picked by the constructor flag. Label and status come from BookUtils, while the
 * other texts take raw BookInfo fields and show null as empty. A tap builds ReaderInputParams from
 * the book and opens the reader. Data that is not a BookInfo changes nothing.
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
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.makeramen.roundedimageview.RoundedImageView

/**
 *
 *小说。分 左右
 */
class BookCitySelectionTemplate2(val parent: ViewGroup, right: Boolean) :
        BaseViewHolder(parent, if (right) R.layout.item_book_city_selection_template_2_right else R.layout.item_book_city_selection_template_2_left), BookCityHomeAdapter.Template {
    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        when (data) {
            is BookInfo -> {
                itemView.findViewById<TextView>(R.id.novel_title).text = data.book_title ?: ""
                itemView.findViewById<TextView>(R.id.novel_intro).text = data.book_intro ?: ""
                itemView.findViewById<TextView>(R.id.novel_author).text = data.author_name ?: ""
                // Label and status are derived from the whole BookInfo by BookUtils, so their
                // wording is decided there, not in this layout.
                itemView.findViewById<TextView>(R.id.novel_type).text = BookUtils.getBookLabel(data)
                itemView.findViewById<TextView>(R.id.novel_status).text = BookUtils.getBookStatus(data)
                GlideImageLoader.load(data.vertical_cover_url1, itemView.findViewById<RoundedImageView>(R.id.image))
                itemView.setOnClickListener {
                    val params = ReaderInputParams()
                    params.book_id = data.book_id
                    // book_source defaults to "0" when absent, the same fallback as the
                    // single-book template. The listener is replaced on every bind, so it always
                    // targets the current book.
                    params.book_source = data.book_source ?: "0"
                    params.isFreeBook = data.isFreeBook
                    ReaderJumpConfig.startReaderActivity(parent.context, params)
                }
            }
        }
    }
}
