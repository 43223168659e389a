/*
 * A NestedScrollView that reports a drag made once its content has reached the bottom. Move events
 * track whether it can still scroll down. On release the listener gets the drag distance in pixels
 * and that distance as a share of the view height.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

class VerticalGesture @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NestedScrollView(context, attrs, defStyleAttr) {

  /**
   * Twice the system touch slop, so short drags at the bottom do not fire the listener.
   */
  private val slop = ViewConfiguration.get(context).run { scaledTouchSlop * 2 }

  private var downY = 0F
  private var lastY = 0F
  private var bottom = false
  var listener: ((y: Int, p: Float) -> Unit)? = null

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.action) {
      MotionEvent.ACTION_DOWN -> downY = event.y
      MotionEvent.ACTION_MOVE -> {
        if (downY == 0F) {
          // no op
        } else if (!canScrollVertically(1) && !bottom) {
          // Rebases the start to where the bottom was hit, so only the drag past the end counts.
          // For example, hitting bottom at y=800 and lifting at 500 reports -300.
          downY = event.y
          lastY = 0F
          bottom = true
        } else if (canScrollVertically(1)) {
          bottom = false
        }
      }
      MotionEvent.ACTION_UP -> {
        val y = event.y - downY
        if (abs(y) > slop && bottom) {
          downY = 0F
          lastY = 0F
          listener?.invoke(y.toInt(), (abs(y) / height).toFloat())
        }
      }
    }
    return super.onTouchEvent(event)
  }

}
