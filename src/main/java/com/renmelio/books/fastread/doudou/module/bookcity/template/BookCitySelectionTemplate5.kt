/*
 * Shows a title and three vertical covers from one BookInfo in a selection-channel row. Tapping
 * anywhere on the row opens the reader for the single book_id in that BookInfo, so the three
 * covers share one click target rather than leading to separate books.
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
 * 选书频道- 模版5
 *
 */
class BookCitySelectionTemplate5(val parent: ViewGroup):
    BaseViewHolder(parent,R.layout.item_book_city_selection_template_5),BookCityHomeAdapter.Template {

    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        if(data is BookInfo){
            itemView.findViewById<TextView>(R.id.title).text = data.title1 ?: ""
            // Unlike the horizontal templates, the two-argument load is used here with no
            // horizontal config, once for each of the three image views.
            GlideImageLoader.load(data.vertical_cover_url1,itemView.findViewById<RoundedImageView>(R.id.image1))
            GlideImageLoader.load(data.vertical_cover_url2,itemView.findViewById<RoundedImageView>(R.id.image2))
            GlideImageLoader.load(data.vertical_cover_url3,itemView.findViewById<RoundedImageView>(R.id.image3))


            itemView.setOnClickListener {
                val params = ReaderInputParams()
                params.book_id = data.book_id
                // book_source falls back to "0" when it is null, while book_id and isFreeBook are
                // copied as given.
                params.book_source = data.book_source?:"0"
                params.isFreeBook = data.isFreeBook
                ReaderJumpConfig.startReaderActivity(parent.context,params)
            }
        }
    }
}
