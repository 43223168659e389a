/*
 * Binds one BookInfo into a selection-channel row that shows a title and a single horizontal
 * cover, and opens the reader for that book when the row is tapped. The adapter creates the holder
 * with its parent, then calls refresh on each bind; data of any other type is skipped, so a
 * recycled row keeps its earlier views.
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
 * 选书频道- 模版3
 *
 */
class BookCitySelectionTemplate3(val parent: ViewGroup):
    BaseViewHolder(parent,R.layout.item_book_city_selection_template_3),BookCityHomeAdapter.Template {

    /**
     * Only title1, horizontal_cover_url1 and the book id fields are read here; adCache and host
     * are not used.
     */
    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        if(data is BookInfo){
            itemView.findViewById<TextView>(R.id.title).text = data.title1 ?: ""
            GlideImageLoader.load(data.horizontal_cover_url1,itemView.findViewById<RoundedImageView>(R.id.image),GlideImageLoader.getHorizontalConfig())
            itemView.setOnClickListener {
                val params = ReaderInputParams()
                params.book_id = data.book_id
                // A null book_source is sent as "0", so the reader params never carry null for
                // this field.
                params.book_source = data.book_source?:"0"
                params.isFreeBook = data.isFreeBook
                ReaderJumpConfig.startReaderActivity(parent.context,params)
            }
        }
    }
}
