package com.renmelio.common.fastread.doudou.common.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * Root layout of the main screen: a listener may intercept touches before the children see them
 * (the main screen hides its "continue reading" bubble on a touch outside it).
 */
class InterceptTouchConstraintLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var interceptTouchEventListener: ((MotionEvent?) -> Boolean)? = null

    fun setInterceptTouchEventListener(listener: (MotionEvent?) -> Boolean) {
        interceptTouchEventListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return interceptTouchEventListener?.invoke(ev) == true || super.onInterceptTouchEvent(ev)
    }
}
