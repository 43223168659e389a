/*
 * Bookshelf view contract: an MvpView whose content is a list of BookInfo, adding nothing further.
 */
package com.renmelio.books.fastread.doudou.module.book.presenter;

import com.renmelio.common.fastread.doudou.base.basemvp.MvpView;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.util.List;

public interface ShelfView extends MvpView<List<BookInfo>> {
}
