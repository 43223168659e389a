/*
 * Binds a BookInfo into a row with a title, a collapsible introduction and three vertical covers,
 * and opens the reader for that BookInfo's book on tap. It joins template 4's intro text with
 * template 5's three covers. The adapter builds the holder once and runs refresh on every bind,
 * which does nothing when the data is not a BookInfo.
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
 * 选书频道- 模版6
 *
 */
class BookCitySelectionTemplate6(val parent: ViewGroup):
    BaseViewHolder(parent,R.layout.item_book_city_selection_template_6),BookCityHomeAdapter.Template {

    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        if(data is BookInfo){
            itemView.findViewById<TextView>(R.id.title).text = data.title1 ?: ""
            // A null title1 or content1 becomes an empty string before it is set on the views.
            itemView.findViewById<CollapsedTextView>(R.id.intro).text = data.content1 ?: ""
            GlideImageLoader.load(data.vertical_cover_url1,itemView.findViewById<RoundedImageView>(R.id.image1))
            GlideImageLoader.load(data.vertical_cover_url2,itemView.findViewById<RoundedImageView>(R.id.image2))
            GlideImageLoader.load(data.vertical_cover_url3,itemView.findViewById<RoundedImageView>(R.id.image3))
            // The listener reads book_id, book_source and isFreeBook from the captured BookInfo
            // and builds fresh ReaderInputParams on each tap.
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
