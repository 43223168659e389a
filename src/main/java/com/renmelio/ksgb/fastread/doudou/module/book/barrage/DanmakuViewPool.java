package com.renmelio.ksgb.fastread.doudou.module.book.barrage;

/**
 * the pool of danmaku views.
 */
public interface DanmakuViewPool {

    int count();

    /**
     * get one not used danmaku view instance in pool.
     */
    DanmakuView get();

    /**
     * release the pool.
     */
    void release();
}
