/*
 * Declares the Retrofit endpoints for chapter downloads: the chapter list, book list and reward
 * POST return RxJava Observables of BaseResult, while chapter content comes back as a raw Call
 * meant for synchronous execution.
 */
package com.renmelio.download.fastread.doudou.module.download.retrofit;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.bean.DownloadRequestParams;
import com.renmelio.download.fastread.doudou.module.download.bean.MakeMoneyBean;
import com.renmelio.download.fastread.doudou.module.download.bean.SimpleBookInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import io.reactivex.Observable;

public interface DownloadChapterService {

    @GET(value = "app/mfxsjchapter/download_chapter")
    public Observable<BaseResult<java.util.List<DownLoadChapterBean>>> getDownloadChapter(
            @Query(value = "book_id") String bookId);

    /**
     * Returns an unparsed body because DownloadBookService executes it on a worker thread and
     * reads result.status and result.data from the JSON itself; the parameter object carries
     * book_id, content_id and is_cache.
     */
    @GET(value = "app/mfxsjchapter/download_content")
    public Call<ResponseBody> downChapterContent(@Obj @Query(value = "placeholder") DownloadRequestParams param);

    @GET(value = "app/mfxsjchapter/download_book")
    public Observable<BaseResult<java.util.List<SimpleBookInfo>>> getDownloadBookInfo();

    /**
     * Sent as a form-encoded POST; chapter_ids is a single string, so any joining of several ids
     * is left to the caller.
     */
    @POST(value = "app/mfxsjchapter/download_make")
    @FormUrlEncoded
    public Observable<BaseResult<MakeMoneyBean>> downloadMake(@Field(value = "book_id") String bookId,
                                                                @Field(value = "chapter_ids") String ids);
}
