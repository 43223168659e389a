/*
 * Renders a link row from a BookInfo with a title, a line of text and a small image, and on tap
 * hands jump_url to UrlRouter instead of opening the reader. The right flag picks the right or
 * left layout once, when the holder is created.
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
 * 选书频道- 模版7-链接
 *
 */
class BookCitySelectionTemplate7(val parent: ViewGroup,right:Boolean):
    BaseViewHolder(parent,if (right) R.layout.item_book_city_selection_template_7_right else R.layout.item_book_city_selection_template_7_left),BookCityHomeAdapter.Template {

    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        if(data is BookInfo){
            // This template reads title and book_title_info, not the title1 and content1 fields
            // used by templates 3 to 6.
            itemView.findViewById<TextView>(R.id.title).text = data.title ?: ""
            itemView.findViewById<TextView>(R.id.content).text = data.book_title_info ?: ""
            GlideImageLoader.load(data.title_small_img1,itemView.findViewById<RoundedImageView>(R.id.image))
            // The same title_small_img1 URL is loaded into both image and image_back.
            GlideImageLoader.load(data.title_small_img1,itemView.findViewById<RoundedImageView>(R.id.image_back))
            itemView.setOnClickListener {
                UrlRouter.from(parent.context).jump(data.jump_url)
            }
        }
    }
}
