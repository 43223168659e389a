/*
 * Binds BookInfo entries into hot-recommendation rows showing the title, label, cover and
 * formatted click count. A thin divider separates rows, but it is hidden near the end of the list.
 * Tapping a row opens the reader through ReaderJumpConfig, with default values for a missing id or
 * source.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.books.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils

class RecommendHotAdapter(context: Context) : BaseQuickAdapter<BookInfo>(context, ArrayList<BookInfo>()) {

    override fun attachLayoutRes(): Int {
        return R.layout.item_recommend_hot
    }

    override fun convert(holder: BaseViewHolder?, item: BookInfo?, position: Int) {
        if (holder == null) return
        // A null title is shown as empty text rather than null.
        holder.setText(R.id.novel_title, item?.book_title ?: "")
                ?.setText(R.id.book_label, BookUtils.getBookLabel(item))
        GlideImageLoader.load(item?.cover_url, holder.getView(R.id.image) as ImageView?)
        // BookUtils.formatNum turns the raw total click count into the text shown in the row.
        holder.setText(R.id.click_num_tv, BookUtils.formatNum(item?.total_click_num))

        // the divider is hidden on the last two items
        if (position < itemCount - 2) {
            // With itemCount 5, positions 0, 1 and 2 pass position < 3 and show the divider, while
            // positions 3 and 4 hide it. Both branches are needed because recycled rows keep the
            // visibility from their last bind.
            DisplayUtils.visible(holder.itemView.findViewById<View>(R.id.hz_div))
        } else {
            DisplayUtils.invisible(holder.itemView.findViewById<View>(R.id.hz_div))
        }

        holder.itemView?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val params = ReaderInputParams()
                // A missing id becomes an empty string and a missing source becomes "0" before the
                // reader is started.
                params.book_id = item?.book_id ?: ""
                params.book_source = item?.book_source ?: "0"
                ReaderJumpConfig.startReaderActivity(mContext, params)
            }
        })
    }
}
