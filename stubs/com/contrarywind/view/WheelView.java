// Stand-in for WheelView (com.contrarywind.view): a vertical picker wheel. It draws the adapter's
// items in rows with the current one in the middle band; a vertical drag turns the wheel and it
// settles on the nearest item. When cyclic, the first item follows the last.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;

/**
 * A picker wheel that follows a vertical drag and changes the current item each time a row passes
 * the centre; unlike the library's WheelView, it has no fling, no animated settling and no
 * item-selected listener.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter mAdapter;
    private boolean mCyclic = true;
    private int mCurrentItem;
    private float mScrollOffset;
    private float mLastY;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final float mItemHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = 40 * density;
        mTextPaint.setTextSize(16 * density);
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setTextSize(18 * density);
        mCenterPaint.setColor(Color.BLACK);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(density);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = 0;
        mScrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int currentItem) {
        int count = count();
        mCurrentItem = count == 0 ? 0 : Math.max(0, Math.min(currentItem, count - 1));
        mScrollOffset = 0;
        invalidate();
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /** Item index shown at the given distance from the current one, or -1 for an empty row. */
    private int indexAt(int delta) {
        int count = count();
        if (count == 0) {
            return -1;
        }
        int index = mCurrentItem + delta;
        if (mCyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float top = centerY - mItemHeight / 2;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int delta = -half; delta <= half; delta++) {
            int index = indexAt(delta);
            if (index < 0) {
                continue;
            }
            float rowCenter = centerY + delta * mItemHeight + mScrollOffset;
            Paint paint = Math.abs(rowCenter - centerY) < mItemHeight / 2 ? mCenterPaint : mTextPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(String.valueOf(mAdapter.getItem(index)), getWidth() / 2f,
                    rowCenter - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mScrollOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // whole rows moved past the centre change the current item
                while (mScrollOffset > mItemHeight / 2 && (mCyclic || mCurrentItem > 0)) {
                    mScrollOffset -= mItemHeight;
                    mCurrentItem = indexAt(-1);
                }
                while (mScrollOffset < -mItemHeight / 2 && (mCyclic || mCurrentItem < count() - 1)) {
                    mScrollOffset += mItemHeight;
                    mCurrentItem = indexAt(1);
                }
                invalidate();
                return true;
            // On lift, the wheel jumps straight back to the current item with no animation, and a
            // fast swipe turns it no further; the library's WheelView instead flings with inertia
            // and then scrolls smoothly to the nearest item.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScrollOffset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
