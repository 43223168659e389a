/*
 * Binds an article-style card with a title, a collapsible intro and three small images, all taken
 * from a BookInfo. Tapping the row hands its jump_url to UrlRouter for the parent's context. Data
 * that is not a BookInfo is ignored, so earlier content stays in place.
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
 *标题、简介和三张小图，点击跳转链接
 */
class BookCitySelectionTemplate10(val parent: ViewGroup) :
        BaseViewHolder(parent, R.layout.item_book_city_selection_template_10), BookCityHomeAdapter.Template {

    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        when (data) {
            is BookInfo -> {
                itemView.findViewById<TextView>(R.id.title).text = data.title ?: ""
                // The intro goes into a CollapsedTextView. A null description becomes empty text
                // rather than leaving the previous row's intro visible.
                itemView.findViewById<CollapsedTextView>(R.id.intro).text = data.title_desc ?: ""
                GlideImageLoader.load(data.title_small_img1, itemView.findViewById<RoundedImageView>(R.id.image1))
                GlideImageLoader.load(data.title_small_img2, itemView.findViewById<RoundedImageView>(R.id.image2))
                GlideImageLoader.load(data.title_small_img3, itemView.findViewById<RoundedImageView>(R.id.image3))
                // The listener is set again on every refresh and captures the current data, so a
                // recycled row routes to its newest jump_url.
                itemView.setOnClickListener {
                    UrlRouter.from(parent.context).jump(data.jump_url)
                }
            }
        }
    }
}
