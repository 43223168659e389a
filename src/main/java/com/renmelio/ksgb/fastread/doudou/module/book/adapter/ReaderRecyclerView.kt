/*
 * Turns taps on a reader list into menu events on the default EventBus, while still passing
 * touches to the list. A down press records the start point and clears the drag flag. Move events
 * set that flag once vertical travel passes the touch slop, and the up event then decides what to
 * post. A still tap inside a band at mid-height opens the menu and is consumed, unless isClickView
 * places its screen Y on one of six control views. A drag posts a second kind of menu event.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.renmelio.books.fastread.doudou.R
import com.renmelio.ksgb.fastread.doudou.module.book.event.BookMenuEvent
import org.greenrobot.eventbus.EventBus
import kotlin.math.abs

class ReaderRecyclerView : RecyclerView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Size from the last onSizeChanged; the center band is built from these values.
     */
    private var mViewWidth = 0
    private var mViewHeight = 0
    private var mStartX = 0
    private var mStartY = 0
    private var mCenterRect: RectF? = null
    /**
     * Public drag flag: true from the first move beyond the touch slop until the next down press.
     */
    var isMove: Boolean = false

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //view的宽度和高度，左上角坐标都为(0, 0)
        mViewWidth = w
        mViewHeight = h
        // Cleared so the band is rebuilt at the next tap for the new size.
        mCenterRect = null
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x.toInt()
        val y = ev.y.toInt()
        when(ev.action){
            MotionEvent.ACTION_DOWN->{
                mStartX = x
                mStartY = y
                isMove = false
                return super.dispatchTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE->{
                val configuration = ViewConfiguration.get(context)
                val scaledTouchSlop = configuration.scaledTouchSlop
                if (!isMove)
                    // Only vertical distance counts, so a sideways swipe still ends as a tap; once
                    // true, the flag stays set for the rest of the gesture.
                    isMove = abs(mStartY - ev.y.toInt()) > scaledTouchSlop

                return super.dispatchTouchEvent(ev)
            }
            MotionEvent.ACTION_UP->{
                if(!isMove){

                    // Built from the size at the first tap after each resize. With height
                    // 1920, the band is y 730 to 1190 (960 ± 230 px).
                    if (mCenterRect == null) {
                        //菜单显示的中心区域
                        var centreHeight = 230f
                        mCenterRect = RectF(
                            0f, mViewHeight / 2f - centreHeight,
                            mViewWidth.toFloat(), mViewHeight / 2f + centreHeight
                        )
                    }
                    if (mCenterRect!!.contains(x.toFloat(), y.toFloat())){
                        // Tested against raw screen Y, the same screen coordinates that
                        // getLocationOnScreen gives in isClickView.
                        if(isClickView(ev.rawY.toInt(),R.id.flAd)||
                                isClickView(ev.rawY.toInt(),R.id.tvLast)||
                                isClickView(ev.rawY.toInt(),R.id.tvMenu)||
                                isClickView(ev.rawY.toInt(),R.id.tvNext)||
                                isClickView(ev.rawY.toInt(),R.id.tvBuy)||
                                isClickView(ev.rawY.toInt(),R.id.cbAutoBuy)){
                            return super.dispatchTouchEvent(ev)
                        }else{
                            EventBus.getDefault().post(BookMenuEvent(true))
                            // Returning true without calling super keeps the up event from
                            // children, so the tap does not also reach them.
                            return true
                        }
                    }
                    return super.dispatchTouchEvent(ev)
                }else{
                    // Posted on every up after a drag, wherever the finger ended.
                    EventBus.getDefault().post(BookMenuEvent(false, true))
                    return super.dispatchTouchEvent(ev)
                }
            }
            else->{
                return super.dispatchTouchEvent(ev)
            }
        }
    }


    /**
     * 点击是否是指定View
     */
    @SuppressLint("WrongConstant")
    fun isClickView(pointY:Int, viewId:Int):Boolean{
        if (adapter == null)
            return false
        // Scans positions from 0; positions that are not laid out give no view holder and are
        // skipped.
        val count = adapter.itemCount
        if (count < 1)
            return false
        var viewHolder:ViewHolder?
        for (i in 0 until count){
            viewHolder = findViewHolderForAdapterPosition(i)
            if(viewHolder != null &&
                viewHolder.itemView.findViewById<View>(viewId) != null){
                val view:View? = viewHolder.itemView.findViewById(viewId)
                val location = IntArray(2)
                view?.getLocationOnScreen(location)
                // A view with top 1500 and height 100 matches point 1550; a view with top 1600
                // ends the scan instead, since it lies below the point.
                if(location[1] <= pointY && location[1] + view!!.height >= pointY) return true
                // The early stop relies on item views appearing down the screen in adapter order.
                if(location[1] > pointY) return false
            }

        }

        return false
    }
}
