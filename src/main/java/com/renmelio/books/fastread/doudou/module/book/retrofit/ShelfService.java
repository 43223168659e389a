package com.renmelio.books.fastread.doudou.module.book.retrofit;

import b.ad;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ShelfRequestParams;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;

import d.c.c_2;
import d.c.e_2;
import d.c.f;
import d.c.o;
import d.c.t;

import io.reactivex.Observable;

import java.util.List;

/**
 * Shelf and recent-read endpoints. Both list calls take a __flush_cache value next to the request
 * object.
 */
public interface ShelfService {

    @f(a = "app/mfxsjbookcase/listsv1")
    Observable<BaseResult<List<BookInfo>>> getShelfBookList(@Obj @t(a = "placeholder") ShelfRequestParams params,
                                                            @t(a = "__flush_cache") String flush_catche);

    @f(a = "app/mfxsjuserread/listsv1")
    Observable<BaseResult<List<BookInfo>>> getRecentInfos(@Obj @t(a = "placeholder") ShelfRequestParams params,
                                                          @t(a = "__flush_cache") String flush_catche);

    /**
     * Like delFromBookShelf, ids and sources are passed as plural keys and must stay aligned.
     */
    @e_2
    @o(a = "app/mfxsjuserread/delv1")
    Observable<ad> deleteRecentBook(@c_2(a = "book_ids") String ids, @c_2(a = "book_sources") String bookSources);
}
