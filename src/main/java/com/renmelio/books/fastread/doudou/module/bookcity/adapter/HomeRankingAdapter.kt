/*
 * Shows a list of BookInfo items in which each item's template_type chooses its row holder.
 * getDefItemViewType returns that number, onCreateDefViewHolder turns it into a ViewType whose
 * createViewHolder builds the holder, and convert passes the item to any holder that implements
 * Template. Only types 0 and 101 are mapped, and any other number makes holder creation throw.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter

import android.content.Context
import android.view.ViewGroup
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookAdTemplate
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookRankingTemplate
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo

class HomeRankingAdapter(context: Context, data: List<BookInfo>) : BaseQuickAdapter<BookInfo>(context, data) {

    /**
     * Each constant pairs a view type number with the holder it builds, and that number must equal
     * a template_type value present in the data.
     */
    enum class ViewType(val viewType : Int) {
        DEFAULT(0) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookRankingTemplate(parent)
            }
        },
        TEMPLATE_11(101) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookAdTemplate(parent)
            }

        };


        companion object {
             /**
              * Searches the constants in order, so 101 gives TEMPLATE_11. A number with no match,
              * such as 5, throws NullPointerException instead of returning null.
              */
             fun valueOfType(viewType : Int) :ViewType {
                 val returnValue = ViewType.values().find { it.viewType == viewType }
                 if (returnValue == null) throw NullPointerException() else return returnValue
             }
        }

        abstract fun createViewHolder(parent: ViewGroup): BaseViewHolder


    }

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val viewtype = ViewType.valueOfType(viewType)
        if (parent == null) throw NullPointerException() else return viewtype.createViewHolder(parent)
    }

    override fun attachLayoutRes(): Int {
        return R.layout.item_ranking_layout
    }

    override fun getDefItemViewType(position: Int): Int {
        return (data[position] as BookInfo).template_type
    }






    /**
     * A holder that does not implement Template, or a null item, gets no update.
     */
    override fun convert(holder: BaseViewHolder?, item: BookInfo?, position: Int) {
        if (holder is Template && item != null) {
            holder.refresh(item, position) //刷新UI
        }
    }


    interface Template {
        /**
         * 刷新UI
         */
        fun refresh(data: Any, position: Int)
    }
}
