/*
 * A pager adapter that serves fragments from a list it keeps by reference, one page per element,
 * in order.
 */
package com.renmelio.common.fastread.doudou.base.baseadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器, 每页一个给定的 Fragment
 */
public class CustomFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public CustomFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is never asked for one.
        return mFragments == null ? 0 : mFragments.size();
    }
}
