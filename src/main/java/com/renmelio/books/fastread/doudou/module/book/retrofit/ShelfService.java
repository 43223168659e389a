/*
 * Retrofit interface for the bookshelf and recent-reading lists, and for deleting recent-reading
 * entries. Both list calls take a ShelfRequestParams object and a cache-flush value, and return
 * parsed BookInfo lists. Deletion is a form POST whose reply is returned raw.
 */
package com.renmelio.books.fastread.doudou.module.book.retrofit;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ShelfRequestParams;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import io.reactivex.Observable;

import java.util.List;

public interface ShelfService {

    @GET(value = "app/mfxsjbookcase/listsv1")
    Observable<BaseResult<List<BookInfo>>> getShelfBookList(@Obj @Query(value = "placeholder") ShelfRequestParams params,
                                                            @Query(value = "__flush_cache") String flush_catche);

    @GET(value = "app/mfxsjuserread/listsv1")
    Observable<BaseResult<List<BookInfo>>> getRecentInfos(@Obj @Query(value = "placeholder") ShelfRequestParams params,
                                                          @Query(value = "__flush_cache") String flush_catche);

    /**
     * Ids and sources go in plural fields, so one call can delete several entries. The caller sets
     * their format, and must parse and close the raw body.
     */
    @FormUrlEncoded
    @POST(value = "app/mfxsjuserread/delv1")
    Observable<ResponseBody> deleteRecentBook(@Field(value = "book_ids") String ids, @Field(value = "book_sources") String bookSources);
}
