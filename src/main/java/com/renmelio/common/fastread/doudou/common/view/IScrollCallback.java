package com.renmelio.common.fastread.doudou.common.view;

/**
 * offsetX is scaled to screen width, ranging from 0 up to about one screen.
 */
public interface IScrollCallback {

    /**
     * @param pos     当前位置
     * @param offsetX 刷新x轴
     */
    void scrollCallback(int pos, int offsetX);
}
