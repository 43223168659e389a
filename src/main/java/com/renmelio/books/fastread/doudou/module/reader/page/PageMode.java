/*
 * Turn animations; with NONE, PageView takes no snapshot and turns draw instantly.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

/**
 * 翻页模式: 仿真、覆盖、滑动、无动画
 */
public enum PageMode {
    SIMULATION, COVER, SLIDE, NONE
}
