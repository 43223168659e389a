package com.renmelio.ksgb.fastread.doudou.module.book.barrage;

import android.view.ViewGroup;

/**
 * manager show danmakus in single piece of dedicated space.
 */
public interface IDanmakuManager {

    /**
     * @param danmaku danmaku object
     * @return RESULT_OK or error code: #RESULT_FULL_POOL or #RESULT_NULL_ROOT_VIEW
     */
    int show(Danmaku danmaku);

    /**
     * @param danmaku danmaku object
     * @param index the danmaku position index
     * @return RESULT_OK or error code: #RESULT_FULL_POOL or #RESULT_NULL_ROOT_VIEW
     */
    int show(Danmaku danmaku, int index);

    /**
     * set the danmaku parent view.
     */
    void setRootView(ViewGroup rootView);

    /**
     * get the manager configuration.
     */
    DanmakuConfig getConfig();
}
