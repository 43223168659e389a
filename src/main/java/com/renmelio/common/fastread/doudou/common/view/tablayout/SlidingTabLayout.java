/*
 * Keeps two shared values, the current tab index and the scroll offset, in step with a ViewPager.
 * setViewPager must run first: it hooks this view onto the pager and builds one tab per title. A
 * tap moves the pager, and the pager's onPageSelected recolours the tabs and tells the listener.
 * Meanwhile onPageScrolled feeds the offset that onDraw uses to slide the underline.
 */
package com.renmelio.common.fastread.doudou.common.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal-width text tabs bound to a ViewPager, with a line under the selected tab that
 * follows the pager's scrolling. Tapping a tab turns the pager; the listener hears a new tab
 * (onTabSelect) or a tap on the selected one (onTabReselect).
 */
public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * The selected colour is used both for the selected tab's text and for the underline paint.
     */
    private static final int COLOR_SELECTED = 0xFFFF6700;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mIndicatorHeight;
    private ViewPager mViewPager;
    private OnTabSelectListener mListener;
    /**
     * Index of the tab the underline starts from. During a drag it is the pager's left-hand page,
     * not yet the selected one.
     */
    private int mCurrentTab;
    private float mPageOffset;
    private boolean mSnapOnTabClick;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default, so without this the underline would never be
        // painted.
        setWillNotDraw(false);
        mIndicatorPaint.setColor(COLOR_SELECTED);
        mIndicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        if (mViewPager != null) {
            // The old pager is unhooked so that it no longer drives this layout.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(position));
            // A width of 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        mCurrentTab = viewPager.getCurrentItem();
        updateTabs();
    }

    public void setCurrentTab(int position) {
        mCurrentTab = position;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
        updateTabs();
    }

    /**
     * When set, a tab tap turns the pager at once, without the smooth scroll.
     */
    public void setSnapOnTabClick(boolean snapOnTabClick) {
        mSnapOnTabClick = snapOnTabClick;
    }

    public int getTabCount() {
        return getChildCount();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    private void onTabClick(int position) {
        // A tap on the current tab only reports a reselect, and the pager is not moved.
        if (position == mCurrentTab) {
            if (mListener != null) {
                mListener.onTabReselect(position);
            }
        } else {
            mCurrentTab = position;
            if (mViewPager != null) {
                mViewPager.setCurrentItem(position, !mSnapOnTabClick);
            }
            updateTabs();
        }
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == mCurrentTab ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the underline is redrawn here; text colours change in onPageSelected.
        mCurrentTab = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentTab = position;
        mPageOffset = 0;
        updateTabs();
        if (mListener != null) {
            mListener.onTabSelect(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(mCurrentTab);
        if (tab == null) {
            return;
        }
        // The underline slides by the offset and covers the middle half of the tab. For example,
        // tab 1 at left 200 and width 200 with offset 0.5 gives left 300 and inset 50, so the line
        // runs from 350 to 450 along the bottom.
        float left = tab.getLeft() + mPageOffset * tab.getWidth();
        float inset = tab.getWidth() / 4f;
        canvas.drawRect(left + inset, getHeight() - mIndicatorHeight, left + tab.getWidth() - inset, getHeight(), mIndicatorPaint);
    }
}
