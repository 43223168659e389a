/*
 * A horizontal RecyclerView that snaps an item to a fixed center slot when scrolling stops. While
 * it scrolls, it lowers the top margins of the three leading visible items so the item nearest the
 * slot rises and its neighbours sink. On each scroll it also reports the centering item and a
 * screen-scaled offset to an IScrollCallback. Both effects run only while a plain
 * LinearLayoutManager is set.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

public class TempRecyclerView extends BetterRecyclerView {

    /**
     * Holds the layout manager only when it is linear and not a grid. While it is null, scroll
     * handling is off.
     */
    LinearLayoutManager linearLayoutManager;

    IScrollCallback mCallback;

    int mFirstPosition;

    View mFirstview;

    View mTwoView;

    View mThreeView;

    /**
     * Running sum of dx from onScrolled since the last reSetOffsetX call.
     */
    int mOffsetX = 0;

    int mViewMarginLeft = 0;

    int mScreenWidth = 0;

    int mCenterLeft = 0;

    public TempRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public TempRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TempRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mViewMarginLeft = context.getResources().getDimensionPixelSize(R.dimen.px_54);
        mScreenWidth = DisplayUtils.getScreenWidth(getContext());
        // Left edge at which an item px_432 wide sits centered on the screen; items are measured
        // against this slot.
        mCenterLeft = (mScreenWidth - context.getResources().getDimensionPixelSize(R.dimen.px_432)) / 2;
    }

    public void setScrollCallback(IScrollCallback callback) {
        this.mCallback = callback;
    }

    public void reSetOffsetX(int offsetX) {
        this.mOffsetX = offsetX;
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        // GridLayoutManager is a subclass of LinearLayoutManager, so it is excluded first. Any
        // other layout is cast, and null clears the field.
        if (layout instanceof GridLayoutManager) {
            linearLayoutManager = null;
        } else {
            linearLayoutManager = (LinearLayoutManager) layout;
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && linearLayoutManager != null) {

            mFirstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // The item after the first visible one is the candidate for the center slot.
            View view = linearLayoutManager.findViewByPosition(mFirstPosition + 1);

            if (view != null) {

                int left = view.getLeft();
                Log.d("RecyclerView", "left --  " + left);
                // Positive when the candidate sits left of the slot. For example, with mCenterLeft
                // 324 and left 300, offsetLeft is 24.
                int offsetLeft = mCenterLeft - left;
                if (offsetLeft == 0) {
                    return;
                }
                // Snap the nearest item to the centered position
                int scrollX;
                // A small or negative offset scrolls the candidate back to the slot: 24 < 162
                // gives scrollX -24. A larger one scrolls forward by the remainder of its width so
                // the next item lands there: left 100 and width 432 give offsetLeft 224 and
                // scrollX 208.
                if (offsetLeft < mCenterLeft / 2) {
                    scrollX = - offsetLeft;
                } else {
                    scrollX = view.getWidth() - offsetLeft;
                }
                smoothScrollBy(scrollX, 0);
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        if (linearLayoutManager != null) {

            mOffsetX = mOffsetX + dx;
            mFirstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            mFirstview = linearLayoutManager.findViewByPosition(mFirstPosition);
            mTwoView = linearLayoutManager.findViewByPosition(mFirstPosition + 1);
            mThreeView = linearLayoutManager.findViewByPosition(mFirstPosition + 2);

            // All three views must be laid out; near the list ends fewer exist and nothing is
            // adjusted.
            if (mFirstview != null && mTwoView != null && mThreeView != null) {

                int left = mTwoView.getLeft();

                int firstTop;
                int twoTop;
                int threeTop;
                int offX;

                // The second item is right of the slot, so the first item is moving toward it.
                // Both margins are interpolated by the second item's distance over its width. For
                // example, with mCenterLeft 324, left 540, width 432 and margin 54, the distance
                // is 216, so firstTop and twoTop are both 27. With a 1080 screen width, offX is
                // 540.
                if (left > mCenterLeft) {
                    firstTop = mViewMarginLeft - (left - mCenterLeft) * mViewMarginLeft / mTwoView.getWidth();
                    twoTop = (left - mCenterLeft) * mViewMarginLeft / mTwoView.getWidth();
                    threeTop = mViewMarginLeft;
                    offX = (left - mCenterLeft) * mScreenWidth / mTwoView.getWidth();
                    mCallback.scrollCallback(mFirstPosition, offX);
                } else {
                    // The second item has passed the slot, so the third is approaching. The
                    // distance is measured from the second item's right edge. At left ==
                    // mCenterLeft it equals the width, giving twoTop 0, threeTop at the full
                    // margin and offX at the full screen width.
                    firstTop = mViewMarginLeft;
                    twoTop = mViewMarginLeft - (left + mTwoView.getWidth() - mCenterLeft) * mViewMarginLeft / mTwoView.getWidth();
                    threeTop = (left + mTwoView.getWidth() - mCenterLeft) * mViewMarginLeft / mTwoView.getWidth();
                    offX = (left + mTwoView.getWidth() - mCenterLeft) * mScreenWidth / mTwoView.getWidth();
                    mCallback.scrollCallback(mFirstPosition + 1, offX);
                }

                LayoutParams firstParams = (LayoutParams) mFirstview.getLayoutParams();
                firstParams.setMargins(0, firstTop, 0, 0);
                mFirstview.setLayoutParams(firstParams);

                LayoutParams twoParams = (LayoutParams) mTwoView.getLayoutParams();
                twoParams.setMargins(0, twoTop, 0, 0);
                mTwoView.setLayoutParams(twoParams);

                LayoutParams threeParams = (LayoutParams) mThreeView.getLayoutParams();
                threeParams.setMargins(0, threeTop, 0, 0);
                mThreeView.setLayoutParams(threeParams);
                Log.d("RecyclerViewTop", "firstTop --  " + firstTop + "  twoTop  " + twoTop + "  threeTop  " + threeTop);
            }
            // A zero-dx scroll is treated as idle so the snap logic still runs.
            if (dx == 0) {
                onScrollStateChanged(SCROLL_STATE_IDLE);
            }
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(velocityX, velocityY);
    }
}
