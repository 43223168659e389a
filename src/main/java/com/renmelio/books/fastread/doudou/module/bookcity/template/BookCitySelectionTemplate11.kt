/*
 * Binds a card with a title, a collapsible intro and one wide image from a BookInfo, reusing the
 * template 4 layout. A tap routes the row's jump_url through UrlRouter, and data of other types
 * leaves the view untouched.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.template

import android.view.ViewGroup
import android.widget.TextView
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdCache
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter
import com.renmelio.common.fastread.doudou.common.view.CollapsedTextView
import com.makeramen.roundedimageview.RoundedImageView

/**
 *
 *标题、简介和一张横向大图，点击跳转链接
 */
class BookCitySelectionTemplate11(val parent: ViewGroup) :
        BaseViewHolder(parent, R.layout.item_book_city_selection_template_4), BookCityHomeAdapter.Template {

    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        when (data) {
            is BookInfo -> {
                itemView.findViewById<TextView>(R.id.title).text = data.title ?: ""
                itemView.findViewById<CollapsedTextView>(R.id.intro).text = data.title_desc ?: ""
                // The horizontal loader config is passed only for this wide image. The small and
                // vertical images in the other templates use the default load call.
                GlideImageLoader.load(data.title_big_img, itemView.findViewById<RoundedImageView>(R.id.image), GlideImageLoader.getHorizontalConfig())
                itemView.setOnClickListener {
                    // The context is read from the parent when the tap happens, not when the row
                    // is bound.
                    UrlRouter.from(parent.context).jump(data.jump_url)
                }
            }
        }
    }
}
