package com.renmelio.books.fastread.doudou.module.book.view;

public interface IShelfSwitchCallback {
    /**
     * 点击确认
     * @param index 0:"最近阅读" 1:"我的书架" 2."下载中心"
     */
    void onSure(int index);
    /**
     * Also called after every onSure, because choosing an item dismisses the window.
     */
    void onDissmiss();
}
