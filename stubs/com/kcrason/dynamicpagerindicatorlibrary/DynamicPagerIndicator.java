// Stand-in for DynamicPagerIndicator (com.kcrason.dynamicpagerindicatorlibrary): a row of tabs for a
// ViewPager, one per page, titled with the adapter's page titles and sharing the width. A tab click
// selects its page, and the selected tab is marked as selected while the pages change. Subclasses
// build their own tabs by overriding createTabView.
package com.kcrason.dynamicpagerindicatorlibrary;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DynamicPagerIndicator extends LinearLayout {

    protected Context mContext;
    private ViewPager mViewPager;

    public DynamicPagerIndicator(Context context) {
        this(context, null);
    }

    public DynamicPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOrientation(HORIZONTAL);
    }

    /** Builds one tab per page of the pager's adapter and follows the pager's current page. */
    public void setViewPager(final ViewPager viewPager) {
        mViewPager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = createTabView(adapter, position);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    protected View createTabView(PagerAdapter pagerAdapter, int position) {
        PagerTabView tabView = new PagerTabView(mContext);
        setTabTitleTextView(tabView.getTitleTextView(), position, pagerAdapter);
        setTabViewLayoutParams(tabView, position);
        return tabView;
    }

    public void setTabTitleTextView(TextView textView, int position, PagerAdapter pagerAdapter) {
        textView.setText(pagerAdapter.getPageTitle(position));
    }

    public void setTabViewLayoutParams(View tabView, int position) {
        tabView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }
}
