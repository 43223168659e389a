/*
 * Binds one BookInfo into a ranking-list row, filling its text fields, cover and rank icon, and
 * ignores data of any other type. Each refresh sets new click listeners, so a recycled row acts on
 * the book it shows now. Tapping the row opens the reader with the book's id, source and free
 * flag. Tapping the shelf button calls BookPresenter.joinBookShelf. On success it sets
 * join_bookcase to "1" and hides the button, and the visibility check at the end of refresh reads
 * that same field.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.template

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter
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

class BookRankingTemplate(val parent: ViewGroup) :BaseViewHolder(parent, R.layout.item_ranking_layout) , BookCityHomeAdapter.Template {
    /**
     * Rank icons are looked up by data.index minus one: index 1 gives ic_ranking_first and index 5
     * gives ic_ranking_fifth. Index 6 maps to 5, and index 0 maps to -1, both outside 0..4, so
     * both get ic_ranking_more.
     */
    private val imageList = arrayOf(R.mipmap.ic_ranking_first ,R.mipmap.ic_ranking_second ,R.mipmap.ic_ranking_third ,R.mipmap.ic_ranking_fourth ,R.mipmap.ic_ranking_fifth)
    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
       if(data is BookInfo){
           // A null field is bound as an empty string rather than skipped, so a recycled row never
           // keeps the previous book's text.
           itemView.findViewById<TextView>(R.id.book_title)
                   .setText(if(data.book_title != null) data.book_title else "")

           itemView.findViewById<TextView>(R.id.book_desc)
                   .setText(if(data.book_intro != null) data.book_intro else "")

           itemView.findViewById<TextView>(R.id.author)
                   .setText(if(data.author_name != null) data.author_name else "")

           itemView.findViewById<SuperTextView>(R.id.book_label)
                   .setText(BookUtils.getBookLabel(data))

           itemView.findViewById<TextView>(R.id.book_status)
                   .setText(BookUtils.getBookStatus(data))

           GlideImageLoader.load(data.cover_url ,itemView.findViewById<RoundedImageView>(R.id.cover))

           // ranks beyond the fifth share one icon
           itemView.findViewById<ImageView>(R.id.ranking_No)?.setImageResource(
                   if (data.index - 1 in 0..imageList.lastIndex) imageList[data.index - 1] else R.mipmap.ic_ranking_more)
           // The listener captures data, so the reader opens with the values the book holds when
           // the tap happens.
           itemView.setOnClickListener(object : View.OnClickListener{
               override fun onClick(view: View) {
                   val inputParams = ReaderInputParams()
                   inputParams.book_id = data.book_id
                   // A null book_source is sent as "0".
                   inputParams.book_source = data.book_source ?: "0"
                   inputParams.isFreeBook = data.isFreeBook
                   ReaderJumpConfig.startReaderActivity(parent.context, inputParams)
               }
            })
           itemView.findViewById<SuperTextView>(R.id.join_shelf).setOnClickListener(object:View.OnClickListener{
               override fun onClick(view: View) {
                   // A new presenter with a fresh PublishSubject is built on every tap, and
                   // nothing here keeps either one.
                   BookPresenter(PublishSubject.create()).joinBookShelf(data.book_id,data.book_source
                           ,
                           object:Consumer<Boolean>{
                               override fun accept(b: Boolean) {
                                   if(b){
                                       // Recording the join in the bean keeps the button hidden
                                       // when this item is bound again, because the check below
                                       // shows it only for "0".
                                       data.join_bookcase = "1"
                                       DisplayUtils.invisible(itemView.findViewById<SuperTextView>(R.id.join_shelf))
                                       ToastUtil.showStaticMessage("\u6536\u85cf\u6210\u529f")
                                   }
                                   else{
                                       // On failure the bean and the button are left unchanged, so
                                       // the user can tap again.
                                       ToastUtil.showStaticMessage("\u6536\u85cf\u5931\u8d25")
                                   }
                               }
                           })
               }

           })

           // Only the exact string "0" shows the button, and a null or any other value hides it.
           if("0" == data.join_bookcase){
               DisplayUtils.visible(itemView.findViewById<SuperTextView>(R.id.join_shelf))
           }
           else{
               DisplayUtils.invisible(itemView.findViewById<SuperTextView>(R.id.join_shelf))
           }
       }
    }

}
