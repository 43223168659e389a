/*
 * Binds BookInfo entries into book list rows and lets the user open a book or add it to the shelf.
 * For each row, convert fills the title, intro, author, label, status badge and cover. It then
 * attaches a row click that builds ReaderInputParams and hands them to ReaderJumpConfig. It also
 * attaches a shelf-button click that calls BookPresenter.joinBookShelf. The button's visibility
 * comes from item.join_bookcase, and the success callback sets that field to "1", so rebinding the
 * same item keeps the button hidden.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

/**
 * The adapter starts with an empty list, so rows appear only after data is given to the base
 * adapter.
 */
class BookMenuListAdapter(context: Context) : BaseQuickAdapter<BookInfo>(context, ArrayList<BookInfo>()) {

    override fun attachLayoutRes(): Int {
        return R.layout.item_book_layout
    }

    override fun convert(holder: BaseViewHolder?, item: BookInfo?, position: Int) {
        // A null holder skips binding entirely, but a null item still binds, with null texts and
        // the defaults used in the click handlers.
        if (holder == null) return
        holder.setText(R.id.book_title, item?.book_title)
                ?.setText(R.id.book_desc, item?.book_intro)
                ?.setText(R.id.author, item?.author_name)
                ?.setText(R.id.book_label, BookUtils.getBookLabel(item))
                ?.setText(R.id.book_status, BookUtils.getBookStatus(item))

        BookUtils.setStatusBg(holder.getView(R.id.book_status) as TextView?, item)
        GlideImageLoader.load(item?.cover_url, holder.getView(R.id.cover) as ImageView?)


        holder.itemView?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val params = ReaderInputParams()
                // A missing id becomes an empty string and a missing source becomes "0", so the
                // reader never receives null for either.
                params.book_id = item?.book_id ?: ""
                params.book_source = item?.book_source ?: "0"
                ReaderJumpConfig.startReaderActivity(mContext, params)
            }
        })

        val tvJoinShelf = holder.getView(R.id.join_shelf) as TextView?
        tvJoinShelf?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Each tap creates a fresh presenter with its own new PublishSubject, and nothing
                // in this adapter keeps a reference to it.
                val presenter = BookPresenter(PublishSubject.create())
                presenter.joinBookShelf(item?.book_id, item?.book_source, Consumer {
                    if (it) {
                        // Marking the item as joined means a later convert of this same item takes
                        // the hiding branch at the bottom, instead of showing the button again.
                        item?.join_bookcase = "1"
                        DisplayUtils.invisible(tvJoinShelf)
                        ToastUtil.showStaticMessage("收藏成功")
                    } else {
                        ToastUtil.showStaticMessage("收藏失败")
                    }
                })
            }
        })

        // Only the exact string "0" shows the button; a null item, a null field or any other value
        // hides it. This check runs on every bind because recycled rows keep their previous
        // visibility.
        if ("0" == item?.join_bookcase) {
            DisplayUtils.visible(tvJoinShelf)
        } else {
            DisplayUtils.invisible(tvJoinShelf)
        }
    }
}
