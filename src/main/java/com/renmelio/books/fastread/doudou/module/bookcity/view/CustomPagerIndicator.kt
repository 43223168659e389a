/*
 * Customises a DynamicPagerIndicator so every tab it creates is a CustomPagerTabView.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.util.AttributeSet
import android.view.View
import com.kcrason.dynamicpagerindicatorlibrary.DynamicPagerIndicator

class CustomPagerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : DynamicPagerIndicator(context, attrs, defStyleAttr) {

    /**
     * Fills the new tab's title from the adapter for this position, then applies the base class's
     * layout params.
     */
    override fun createTabView(pagerAdapter: PagerAdapter, position: Int): View {
        return CustomPagerTabView(mContext).apply {
            setTabTitleTextView(titleTextView, position, pagerAdapter)
            setTabViewLayoutParams(this, position)
        }
    }

}
