package com.renmelio.books.fastread.doudou.module.book.view;

/**
 * 搜索面板的点击回调: 热门搜索、搜索历史和联想词的点击, 以及联想词无数据
 */
public interface IItemClickCallback {
    /**
     * @param text     点击的文字, 作为搜索关键词
     * @param listType 联想词列表的关键词, 热门和历史为 null
     */
    void onItemClcik(String text, String listType);

    /**
     * 联想词列表无数据
     */
    void onVagueListNoData();
}
