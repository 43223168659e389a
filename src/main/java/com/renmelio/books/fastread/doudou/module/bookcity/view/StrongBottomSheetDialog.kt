/*
 * Sets a fixed pixel height and a collapsed peek height on the sheet view inside a
 * BottomSheetDialog; a value of zero or less leaves that part alone. Each setter and onStart
 * reapply both values, so values set before show() still take effect once the sheet exists.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view

import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.view.View

/**
 * 底部弹出框, 可设初始露出高度 peekHeight 和最大高度 maxHeight (px, 0 为不限)
 */
class StrongBottomSheetDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {

    var peekHeight: Int = 0
        set(value) {
            field = value
            applyHeights()
        }

    var maxHeight: Int = 0
        set(value) {
            field = value
            applyHeights()
        }

    override fun onStart() {
        super.onStart()
        applyHeights()
    }

    private fun applyHeights() {
        // If the sheet view can't be found yet, nothing is applied here and onStart applies the
        // values later.
        val sheet = findViewById<View>(android.support.design.R.id.design_bottom_sheet) ?: return
        if (maxHeight > 0) {
            val lp = sheet.layoutParams
            lp.height = maxHeight
            sheet.layoutParams = lp
        }
        if (peekHeight > 0) {
            BottomSheetBehavior.from(sheet).peekHeight = peekHeight
        }
    }
}
