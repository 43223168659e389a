/*
 * Fills a selection-channel row with a title, a collapsible introduction and one horizontal cover
 * from a BookInfo, and launches the reader for that book on tap. The bind flow matches template 3,
 * with the extra content1 text added; refresh does nothing for data that isn't a BookInfo, so a
 * recycled row keeps its previous content.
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
import com.renmelio.common.fastread.doudou.common.view.CollapsedTextView
import com.makeramen.roundedimageview.RoundedImageView

/**
 * 选书频道- 模版4
 *
 */
class BookCitySelectionTemplate4(val parent: ViewGroup):
    BaseViewHolder(parent,R.layout.item_book_city_selection_template_4),BookCityHomeAdapter.Template {

    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        if(data is BookInfo){
            itemView.findViewById<TextView>(R.id.title).text = data.title1 ?: ""
            // content1 goes into a CollapsedTextView, and a null value becomes an empty string
            // before it is set.
            itemView.findViewById<CollapsedTextView>(R.id.intro).text = data.content1 ?: ""
            GlideImageLoader.load(data.horizontal_cover_url1,itemView.findViewById<RoundedImageView>(R.id.image),GlideImageLoader.getHorizontalConfig())
            // Each refresh replaces the click listener, so the lambda captures the book bound now
            // instead of one from an earlier recycle.
            itemView.setOnClickListener {
                val params = ReaderInputParams()
                params.book_id = data.book_id
                params.book_source = data.book_source?:"0"
                params.isFreeBook = data.isFreeBook
                ReaderJumpConfig.startReaderActivity(parent.context,params)
            }
        }
    }
}
