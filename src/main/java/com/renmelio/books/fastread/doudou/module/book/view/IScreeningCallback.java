package com.renmelio.books.fastread.doudou.module.book.view;

/**
 * desc   : 筛选回调
 */

public interface IScreeningCallback {
    /**
     * 确定筛选
     *
     * @param sortType       排序
     * @param finishType     完结
     * @param isFreeType     费用
     * @param updateTimeType 更新时间
     */
    void onSure(int sortType, int finishType, int isFreeType, int updateTimeType);

    /**
     * Called when filtering is abandoned; no filter values are passed.
     */
    void onCancel();
}
