/*
 * Scroll container that measures its child's height against its own height spec instead of leaving
 * it unbounded, so a match_parent child can size itself from the scroll view's height.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class NestedScrollView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NestedScrollView(context, attrs, defStyleAttr) {



    override fun measureChildWithMargins(child: View, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int) {
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        val childWidthMeasureSpec: Int = getChildMeasureSpec(
                parentWidthMeasureSpec, (paddingLeft + paddingRight
                + lp.leftMargin + lp.rightMargin + widthUsed),
                lp.width)
        // Padding, margins and heightUsed are taken off the parent spec. An exact 1000 px parent
        // with 20 px padding on each side and 10 px margins gives a match_parent child exactly 940
        // px.
        val childHeightMeasureSpec: Int = NestedScrollView.getChildMeasureSpec(parentHeightMeasureSpec, (paddingTop + paddingBottom
                + lp.topMargin + lp.bottomMargin + heightUsed),
                lp.height)
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }


}
