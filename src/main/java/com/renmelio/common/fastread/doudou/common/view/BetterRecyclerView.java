/*
 * Tracks one pointer from where it went down and, on each move, measures its drag from that
 * origin. Until the list is already dragging, it intercepts only when the drag passes the touch
 * slop along an axis the layout manager scrolls and is longer than the drag on the other axis.
 * Every other case falls through to RecyclerView's own interception.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A RecyclerView that keeps a drag to itself only in the direction it scrolls, so a horizontal
 * list inside a vertical one (or in a ViewPager) does not steal the other direction's swipes.
 */
public class BetterRecyclerView extends RecyclerView {

    /**
     * Distance in pixels a finger must move before a drag counts, from the system's scaled
     * configuration.
     */
    private final int mTouchSlop;
    /**
     * -1 until the first ACTION_DOWN sets a real pointer id.
     */
    private int mScrollPointerId = -1;
    private int mInitialTouchX;
    private int mInitialTouchY;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        int index = e.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mScrollPointerId = e.getPointerId(0);
                // Adding 0.5 before the int cast rounds positive coordinates to the nearest pixel.
                mInitialTouchX = (int) (e.getX() + 0.5f);
                mInitialTouchY = (int) (e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A newly pressed finger becomes the tracked one, and its own position becomes the
                // origin for dx and dy.
                mScrollPointerId = e.getPointerId(index);
                mInitialTouchX = (int) (e.getX(index) + 0.5f);
                mInitialTouchY = (int) (e.getY(index) + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = e.findPointerIndex(mScrollPointerId);
                // The tracked pointer is missing from this event, so the gesture is left to the
                // children.
                if (pointerIndex < 0) {
                    return false;
                }
                int dx = (int) (e.getX(pointerIndex) + 0.5f) - mInitialTouchX;
                int dy = (int) (e.getY(pointerIndex) + 0.5f) - mInitialTouchY;
                // Once the list is dragging, RecyclerView alone decides, so an ongoing scroll is
                // not cut off.
                if (getScrollState() != SCROLL_STATE_DRAGGING && getLayoutManager() != null) {
                    boolean horizontal = getLayoutManager().canScrollHorizontally();
                    boolean vertical = getLayoutManager().canScrollVertically();
                    boolean startScroll = false;
                    // For a horizontal list with slop 16, dx 30 and dy 10 intercept; dx 10 and dy
                    // 30 do not, so a vertical parent keeps that swipe.
                    if (horizontal && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        startScroll = true;
                    }
                    if (vertical && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        startScroll = true;
                    }
                    // Even a qualifying drag needs RecyclerView's agreement; when startScroll is
                    // false, super is not called at all.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
                return super.onInterceptTouchEvent(e);
            }
            default:
                return super.onInterceptTouchEvent(e);
        }
    }
}
