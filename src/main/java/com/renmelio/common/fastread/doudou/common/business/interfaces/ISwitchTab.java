/*
 * Single-method interface that takes the tab's position as an int.
 */
package com.renmelio.common.fastread.doudou.common.business.interfaces;

/**
 * 切换页面内的 tab
 */
public interface ISwitchTab {
    void switchTab(int position);
}
