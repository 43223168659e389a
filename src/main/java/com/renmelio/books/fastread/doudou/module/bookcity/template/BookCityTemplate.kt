/*
 * Binds a full book row with title, intro, author, label, status and cover. A tap on the row opens
 * the reader, and a separate button adds the book to the shelf. The button asks BookPresenter to
 * join the book to the shelf. On success it writes YES_COLLECT into the same BookInfo and hides
 * the button. The visibility check at the end of refresh reads that field, so a row bound again
 * with that BookInfo keeps the button hidden once the book has been added.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.template

import android.view.ViewGroup
import android.widget.TextView

import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdCache
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.makeramen.roundedimageview.RoundedImageView

import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

/**
 * Description:推荐书籍模板 书籍封面 + 书名 + 书籍简介 + 加入书架
 */
class BookCityTemplate(val parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_book_city_book_layout), BookCityHomeAdapter.Template {

    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        if (data is BookInfo) {
            itemView.findViewById<TextView>(R.id.book_title).text = data.book_title ?: ""
            itemView.findViewById<TextView>(R.id.book_desc).text = data.book_intro ?: ""
            itemView.findViewById<TextView>(R.id.author).text = data.author_name ?: ""
            // Label and status text are derived from the whole BookInfo by BookUtils rather than
            // read from a single field.
            itemView.findViewById<SuperTextView>(R.id.book_label).text = BookUtils.getBookLabel(data)
            itemView.findViewById<TextView>(R.id.book_status).text = BookUtils.getBookStatus(data)
            GlideImageLoader.load(data.cover_url, itemView.findViewById<RoundedImageView>(R.id.cover))
            itemView.setOnClickListener {
                val params = ReaderInputParams()
                params.book_id = data.book_id
                // As in the other reader-opening rows, a null source becomes "0".
                params.book_source = data.book_source ?: "0"
                params.isFreeBook = data.isFreeBook
                ReaderJumpConfig.startReaderActivity(parent.context, params)
            }
            //加入书架
            itemView.findViewById<SuperTextView>(R.id.join_shelf).setOnClickListener {
                // Each tap creates a new presenter with a fresh PublishSubject. The Consumer
                // receives true for success and false for failure.
                BookPresenter(PublishSubject.create()).joinBookShelf(data.book_id, data.book_source, Consumer<Boolean> {
                    if (it) {
                        // The flag is updated on the data object, not only on the view, so later
                        // binds of the same item see the book as collected.
                        data.join_bookcase = YES_COLLECT
                        DisplayUtils.invisible(itemView.findViewById<SuperTextView>(R.id.join_shelf))
                        ToastUtil.showStaticMessage("收藏成功")
                    } else {
                        ToastUtil.showStaticMessage("收藏失败")
                    }
                })
            }
            // Only the exact value NO_COLLECT shows the button, and "1", null or any other value
            // hides it. Both branches set visibility so a recycled holder never keeps the previous
            // item's button state.
            if (NO_COLLECT == data.join_bookcase) {
                DisplayUtils.visible(itemView.findViewById<SuperTextView>(R.id.join_shelf))
            } else {
                DisplayUtils.invisible(itemView.findViewById<SuperTextView>(R.id.join_shelf))
            }
        }
    }

}
