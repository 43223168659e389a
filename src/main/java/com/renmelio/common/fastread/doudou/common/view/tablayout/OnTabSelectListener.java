package com.renmelio.common.fastread.doudou.common.view.tablayout;

/**
 * Listener for tab taps: onTabSelect for a newly selected tab, onTabReselect for a tap on the tab
 * already selected.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
