/*
 * Binds BookInfo entries into rows showing a rounded horizontal cover and a short title, and opens
 * the reader when a row is tapped. A single adapter-wide flag, set through isFreeBook, is copied
 * into the reader parameters at tap time.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.books.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.makeramen.roundedimageview.RoundedImageView

class SelectedFreeBookAdapter(val context: Context?) : BaseQuickAdapter<BookInfo>(context) {

    /**
     * This flag is shared by every row and read only inside the click handler, so changing it
     * affects later taps even on rows that are already bound.
     */
    private var isFreeBook: Boolean = false

    override fun attachLayoutRes(): Int {
        return R.layout.item_selected_free_book
    }

    override fun convert(holder: BaseViewHolder, item: BookInfo?, position: Int) {
        // This adapter uses horizontal_cover_url1 and title1 rather than cover_url and book_title,
        // and loads the cover with Glide's empty config.
        GlideImageLoader.load(item?.horizontal_cover_url1, holder.itemView.findViewById<RoundedImageView>(R.id.image), GlideImageLoader.getEmptyConfig())
        holder.itemView.findViewById<TextView>(R.id.title).text = item?.title1 ?: ""

        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val params = ReaderInputParams()
                // Unlike book_source, a null book_id is passed through unchanged as null.
                params.book_id = item?.book_id
                params.book_source = item?.book_source ?: "0"
                params.isFreeBook = isFreeBook
                ReaderJumpConfig.startReaderActivity(context, params)
            }
        })
    }

    /**
     * The new value takes effect on the next tap, with no need to rebind or refresh the rows.
     */
    fun isFreeBook(isFreeBook: Boolean) {
        this.isFreeBook = isFreeBook
    }
}
