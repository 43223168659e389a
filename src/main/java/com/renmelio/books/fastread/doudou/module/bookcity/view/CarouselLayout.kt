/*
 * A RecyclerView with its own vertical LinearLayoutManager that moves on by one row every 3000 ms
 * while attached to a window. After the last row it wraps back to row 0. The timer is posted on
 * attach and removed on detach, so a detached carousel schedules nothing.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * A one-line vertical carousel: shows its adapter's rows one at a time, rolling on every 3 seconds.
 */
class CarouselLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var current = 0
    private val roll = object : Runnable {
        override fun run() {
            val count = adapter?.itemCount ?: 0
            if (count > 1) {
                // With 3 rows, current runs 1, 2, 0, 1 and so on. With 0 or 1 rows nothing
                // scrolls, but the task still re-posts itself, so rows added later start rolling.
                current = (current + 1) % count
                smoothScrollToPosition(current)
            }
            postDelayed(this, 3000)
        }
    }

    init {
        layoutManager = LinearLayoutManager(context)
        isNestedScrollingEnabled = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        postDelayed(roll, 3000)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(roll)
        super.onDetachedFromWindow()
    }
}
