package com.renmelio.common.fastread.doudou.common.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils

/**
 * Created on first use, then this one Rect is shared across the file.
 */
private val rect: Rect by lazy { Rect() }

/**
 * A layout for screens that draw under the status bar: its top padding grows by the status bar's
 * height, so its children start below the bar.
 */
class StatusBarLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val basePaddingTop = paddingTop

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setPadding(paddingLeft, basePaddingTop + statusBarHeight(), paddingRight, paddingBottom)
    }

    /**
     * The top of the window's visible frame is the status bar's height; before the window has a
     * frame the system dimension is used.
     */
    private fun statusBarHeight(): Int {
        getWindowVisibleDisplayFrame(rect)
        return if (rect.top > 0) rect.top else DisplayUtils.getStatusBarHeight(context)
    }
}
