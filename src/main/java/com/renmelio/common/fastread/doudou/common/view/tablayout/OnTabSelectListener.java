package com.renmelio.common.fastread.doudou.common.view.tablayout;

/**
 * Listener for tab taps; onTabSelect carries a reselect flag alongside the position.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position, boolean isReselect);

    void onTabReselect(int position);
}
