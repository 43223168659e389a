// Stand-in for the swipe-back library com.zh.swipebacklib: the layout SwipeBackHelper puts around an
// activity's content. A drag that starts at the edge named by the direction mode (the
// ViewDragHelper edge flags: 1 left, 2 right, 4 top, 8 bottom) moves the content with the finger;
// let go past a third of the way and the activity finishes, else the content springs back.
package com.zh.swipebacklib;

import android.app.Activity;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    /** Leave translucent mode once the enter animation is over. */
    public boolean convertOnEnterAnimation;
    /** Keep the window translucent even then. */
    public boolean keepTranslucent;
    /** Whether the window is translucent now. */
    public boolean translucent;

    private final Activity mActivity;
    private int mDirectionMode = ViewDragHelper.EDGE_LEFT;
    private boolean mEnableGesture = true;
    private final int mTouchSlop;
    private final int mEdgeSize;
    private int mEdge;
    private float mDownX;
    private float mDownY;
    private float mOffset;
    private boolean mDragging;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        mActivity = activity;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        mEdgeSize = (int) (24 * getResources().getDisplayMetrics().density);
    }

    public void setDirectionMode(int directionMode) {
        mDirectionMode = directionMode;
    }

    public void setEnableGesture(boolean enable) {
        mEnableGesture = enable;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Slides the content out along the direction mode. */
    void scrollOut() {
        View content = content();
        if (content == null) {
            return;
        }
        if ((mDirectionMode & ViewDragHelper.EDGE_LEFT) != 0) {
            content.animate().translationX(getWidth()).setDuration(200).start();
        } else if ((mDirectionMode & ViewDragHelper.EDGE_RIGHT) != 0) {
            content.animate().translationX(-getWidth()).setDuration(200).start();
        } else if ((mDirectionMode & ViewDragHelper.EDGE_TOP) != 0) {
            content.animate().translationY(getHeight()).setDuration(200).start();
        } else if ((mDirectionMode & ViewDragHelper.EDGE_BOTTOM) != 0) {
            content.animate().translationY(-getHeight()).setDuration(200).start();
        }
    }

    /** The one edge, of those the direction mode allows, that the touch starts on (0 if none). */
    private int edgeAt(float x, float y) {
        if ((mDirectionMode & ViewDragHelper.EDGE_LEFT) != 0 && x <= mEdgeSize) return ViewDragHelper.EDGE_LEFT;
        if ((mDirectionMode & ViewDragHelper.EDGE_RIGHT) != 0 && x >= getWidth() - mEdgeSize) return ViewDragHelper.EDGE_RIGHT;
        if ((mDirectionMode & ViewDragHelper.EDGE_TOP) != 0 && y <= mEdgeSize) return ViewDragHelper.EDGE_TOP;
        if ((mDirectionMode & ViewDragHelper.EDGE_BOTTOM) != 0 && y >= getHeight() - mEdgeSize) return ViewDragHelper.EDGE_BOTTOM;
        return 0;
    }

    private boolean isHorizontal() {
        return mEdge == ViewDragHelper.EDGE_LEFT || mEdge == ViewDragHelper.EDGE_RIGHT;
    }

    /** +1 when the content moves right or down, -1 when it moves left or up. */
    private int sign() {
        return mEdge == ViewDragHelper.EDGE_RIGHT || mEdge == ViewDragHelper.EDGE_BOTTOM ? -1 : 1;
    }

    /** Distance moved away from the starting edge. */
    private float distance(MotionEvent ev) {
        return sign() * (isHorizontal() ? ev.getX() - mDownX : ev.getY() - mDownY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnableGesture || content() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mEdge = edgeAt(mDownX, mDownY);
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEdge != 0 && distance(ev) > mTouchSlop) {
                    mDragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (!mDragging || content == null) {
            return super.onTouchEvent(ev);
        }
        boolean horizontal = isHorizontal();
        int size = horizontal ? getWidth() : getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mOffset = Math.max(0, distance(ev));
                if (horizontal) {
                    content.setTranslationX(sign() * mOffset);
                } else {
                    content.setTranslationY(sign() * mOffset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && size > 0 && mOffset > size / 3f) {
                    mActivity.finish();
                } else {
                    content.animate().translationX(0).translationY(0).setDuration(200).start();
                }
                mOffset = 0;
                return true;
            default:
                return true;
        }
    }
}
