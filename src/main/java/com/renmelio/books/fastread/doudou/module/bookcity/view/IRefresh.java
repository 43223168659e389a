package com.renmelio.books.fastread.doudou.module.bookcity.view;

import com.renmelio.books.fastread.doudou.module.bookcity.bean.ItemRefreshBean;

/**
 * A view that shows a refreshed block of a channel, or the error of its request.
 */
public interface IRefresh<T> {
    void refresh(T data, ItemRefreshBean item);

    void onError(int errCode, String msg);
}
