/*
 * Binds one recommendation row with a title and three small images. A tap on the row sends the
 * book's jump URL to the URL router.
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
import com.makeramen.roundedimageview.RoundedImageView

/**
 * Description:书籍推荐 模板9
 */
class BookCitySelectionTemplate9(val parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_book_city_selection_template_9), BookCityHomeAdapter.Template {


    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        // Data of any other type is ignored, and the views keep whatever they showed from an
        // earlier bind.
        if (data is BookInfo) {
            // A null title is replaced with an empty string before it is set.
            itemView.findViewById<TextView>(R.id.title).text = data.title ?: ""
            GlideImageLoader.load(data.title_small_img1, itemView.findViewById<RoundedImageView>(R.id.image1))
            GlideImageLoader.load(data.title_small_img2, itemView.findViewById<RoundedImageView>(R.id.image2))
            GlideImageLoader.load(data.title_small_img3, itemView.findViewById<RoundedImageView>(R.id.image3))
            // The listener captures this bind's data, so rebinding a recycled holder replaces it
            // with the new item's jump URL.
            itemView.setOnClickListener {
                UrlRouter.from(parent.context).jump(data.jump_url)
            }
        }
    }
}
