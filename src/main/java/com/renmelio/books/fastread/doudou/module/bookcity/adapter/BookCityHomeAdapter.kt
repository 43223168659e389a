/*
 * Drives the book city home list: each BookInfo's is_top flag and template_type pick an integer
 * view type, ViewType turns that integer into a view holder, and convert hands the item, the ad
 * cache and the host to that holder through the Template interface. getDefItemViewType reads the
 * adapter's data list by position, so the list must hold the item before its type is asked for.
 * setActivity should run before binding so the two more-free header holders receive a non-null
 * Activity, while adCache and host are forwarded unchanged to every bound holder.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookAdTemplate
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookCitySelectionTemplate1
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookCitySelectionTemplate10
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookCitySelectionTemplate11
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookCitySelectionTemplate2
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookCitySelectionTemplate3
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookCitySelectionTemplate4
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookCitySelectionTemplate5
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookCitySelectionTemplate6
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookCitySelectionTemplate7
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookCitySelectionTemplate9
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookCitySelectionTemplateTopping
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookCityTemplate
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookRankingTemplate
import com.renmelio.books.fastread.doudou.module.bookcity.template.MoreFreeHeaderTemplate1
import com.renmelio.books.fastread.doudou.module.bookcity.template.MoreFreeHeaderTemplate2
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdCache
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo

/**
 * adCache and host are optional and are never read here; they are only forwarded to
 * Template.refresh on every bind.
 */
class BookCityHomeAdapter(
        context: Context,
        data: MutableList<BookInfo>,
        private val adCache: AdCache?,
        private val host: Any?
) : BaseQuickAdapter<BookInfo>(context, data) {

    /**
     * Stays null until setActivity is called, and convert forwards whatever it holds at bind time,
     * so header holders bound earlier receive null.
     */
    var mActivity: Activity? = null

    /**
     * Each constant pairs the integer returned by getDefItemViewType with a factory for its
     * holder; the integers must stay distinct, because valueOfType returns the first constant in
     * declaration order whose number matches.
     */
    enum class ViewType(val viewType: Int) {
        DEFAULT(0) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCityTemplate(parent)
            }
        },

        TOPPING(100) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplateTopping(parent)
            }
        },

        /**
         * RIGHT and LEFT pairs build the same holder class and differ only in the boolean passed
         * to its constructor.
         */
        TEMPLATE_1_RIGHT(1) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplate1(parent, true)
            }
        },

        TEMPLATE_1_LEFT(2) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplate1(parent, false)
            }
        },

        TEMPLATE_2_RIGHT(3) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplate2(parent, true)
            }
        },

        TEMPLATE_2_LEFT(4) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplate2(parent, false)
            }
        },

        TEMPLATE_3(5) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplate3(parent)
            }
        },

        TEMPLATE_4(6) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplate4(parent)
            }
        },

        TEMPLATE_5(7) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplate5(parent)
            }
        },

        TEMPLATE_6(8) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplate6(parent)
            }
        },

        TEMPLATE_7_RIGHT(9) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplate7(parent, true)
            }
        },

        TEMPLATE_7_LEFT(10) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplate7(parent, false)
            }
        },

        /**
         * Type 11 is built by BookCitySelectionTemplate11 even though the constant is named
         * TEMPLATE_8.
         */
        TEMPLATE_8(11) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplate11(parent)
            }
        },

        TEMPLATE_9(12) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplate9(parent)
            }
        },

        TEMPLATE_10(13) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookCitySelectionTemplate10(parent)
            }
        },
        TEMPLATE_11(101) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookAdTemplate(parent)
            }
        },
        TEMPLATE_12(102) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BookRankingTemplate(parent)
            }
        },
        TEMPLATE_13(103) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return MoreFreeHeaderTemplate1(parent)
            }
        },
        TEMPLATE_14(104) {
            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return MoreFreeHeaderTemplate2(parent)
            }
        };

        abstract fun createViewHolder(parent: ViewGroup): BaseViewHolder

        companion object {
            // Unknown view types fall back to the ad template
            fun valueOfType(viewType: Int): ViewType {
                // Linear scan over all constants, run once per holder creation; for example 9
                // returns TEMPLATE_7_RIGHT, while 42 matches nothing and reaches the return below.
                ViewType.values().forEach {
                    if (it.viewType == viewType) {
                        return it
                    }
                }
                return TEMPLATE_11
            }
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.item_book_city_selection_template_topping
    }

    override fun onCreateDefViewHolder(group: ViewGroup?, viewType: Int): BaseViewHolder {
        // group!! throws a NullPointerException if a null parent is passed; otherwise the matched
        // constant builds the holder.
        return ViewType.valueOfType(viewType).createViewHolder(group!!)
    }

    override fun getDefItemViewType(position: Int): Int {
        val item = data[position]
        // Pinned items override their template: is_top "1" with template_type 5 yields 100
        // (TOPPING), while is_top "0" with template_type 5 yields 5 (TEMPLATE_3). TextUtils.equals
        // treats a null is_top as not pinned, and an unknown template_type passes through to
        // valueOfType's fallback.
        return if (TextUtils.equals(item.is_top, "1")) ViewType.TOPPING.viewType else item.template_type
    }

    override fun convert(holder: BaseViewHolder?, info: BookInfo?, position: Int) {
        // Holders that do not implement Template, or a null item, are left unbound; this check
        // also smart-casts holder so that refresh can be called.
        if (holder is Template && info != null) {
            // Both more-free header holders get the Activity before refresh runs, and they get
            // null if setActivity has not been called yet.
            if (holder is MoreFreeHeaderTemplate1) {
                holder.setActivity(mActivity)
            }
            if (holder is MoreFreeHeaderTemplate2) {
                holder.setActivity(mActivity)
            }
            holder.refresh(info, adCache, host)
        }
    }

    /**
     * Call this before the list binds so header holders get the Activity; it only overwrites
     * mActivity, which is also publicly settable, and does not rebind items already on screen.
     */
    fun setActivity(activity: Activity) {
        mActivity = activity
    }

    /**
     * Contract that convert relies on to bind any holder; data is typed Any although convert
     * always passes a BookInfo, so an implementation needs a cast to read its fields.
     */
    interface Template {
        fun refresh(data: Any, adCache: AdCache?, host: Any?)
    }
}
