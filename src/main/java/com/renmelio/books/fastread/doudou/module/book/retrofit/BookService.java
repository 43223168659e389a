/*
 * Retrofit interface for the book module's HTTP endpoints: chapter lists and content, shelf add
 * and remove, barrages, reading and sharing statistics, reader ad settings, book suggestions and
 * update subscriptions. Paths are relative and resolve against the Retrofit instance's base URL.
 * GET methods put their arguments in the query string, and the form-encoded POST methods put them
 * in the request body. Methods returning Observable send nothing until they are subscribed to.
 * Methods returning Call send only when executed or enqueued. A ResponseBody result is raw,
 * unparsed data that the caller must read and close, while a BaseResult gives the parsed payload.
 */
package com.renmelio.books.fastread.doudou.module.book.retrofit;

import okhttp3.ResponseBody;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterCountBean;
import com.renmelio.books.fastread.doudou.module.book.bean.DeleteBookBean;
import com.renmelio.books.fastread.doudou.module.book.bean.FreeReadFeedback;
import com.renmelio.books.fastread.doudou.module.book.bean.ShakeBean;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.BookPageParams;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.common.fastread.doudou.common.bean.ReaderAdConfig;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.ResponseData;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;
import com.renmelio.common.fastread.doudou.common.share.ShareBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public interface BookService {

    /**
     * Loads one page of chapters from a BookPageParams object, which carries book id, sort order,
     * source and the inherited paging fields, plus a get_user_is_buy flag sent as a string.
     */
    @GET(value = "app/mfxsjchapter/lists")
    Observable<BaseResult<List<ChapterBean>>> getChapterList(@Obj @Query(value = "placeholder") BookPageParams params,
                                                             @Query(value = "get_user_is_buy") String get_user_is_buy);

    /**
     * Fetches the whole chapter list as light SimpleChapterBean entries for one book id and
     * source, with no paging.
     */
    @GET(value = "app/mfxsjchapter/allchapters")
    Observable<BaseResult<List<SimpleChapterBean>>> getAllSimpleChapters(@Query(value = "book_id") String bookId,
                                                                         @Query(value = "book_source") String bookSource);

    /**
     * Returns a raw Call, so nothing is sent until the caller executes or enqueues it, and the
     * caller must close the body.
     */
    @GET(value = "app/bookcity/searchcount")
    Call<ResponseBody> searchSuccess(@Query(value = "book_id") String bookId);

    /**
     * Every map entry becomes one form field, and Retrofit rejects a null key or value in this
     * map.
     */
    @FormUrlEncoded
    @POST(value = "yd/comment/add")
    Call<ResponseBody> submit(@FieldMap Map<String, String> map);

    /**
     * Result is raw JSON left to the caller to parse. Page and cache-flush values go as strings,
     * and Retrofit omits a query parameter whose value is null.
     */
    @GET(value = "app/barrage/li")
    Observable<ResponseBody> getBarrages_(@Query(value = "book_id") String bookId,
                                @Query(value = "content_id") String contentId,
                                @Query(value = "page") String page,
                                @Query(value = "__flush_cache") String flush_catche);

    @GET(value = "app/fastbarrage/lists")
    Observable<ResponseBody> getFastBarrages_(@Query(value = "page") String page);

    /**
     * The query names are plural, so one string may carry several ids and sources, in a format set
     * by the caller.
     */
    @GET(value = "app/mfxsjbookcase/delv1")
    Observable<BaseResult<DeleteBookBean>> delFromBookShelf(@Query(value = "book_ids") String bookId,
                                                            @Query(value = "book_sources") String bookSource);

    @GET(value = "app/mfxsjbookcase/add")
    Observable<BaseResult<BookInfo>> joinBookShelf(@Query(value = "book_id") String bookId,
                                                   @Query(value = "book_source") String bookSource);

    /**
     * Payload type is Void, so only the BaseResult status tells success. The chapter is identified
     * by the fields of ChapterRequestParams.
     */
    @GET(value = "app/mfxsjchapter/adduserread")
    Observable<BaseResult<Void>> notifyServerReadedChapter(@Obj @Query(value = "placeholder") ChapterRequestParams params);

    @GET(value = "app/mfxsjchapter/shareinfo")
    Observable<BaseResult<ShareBean>> getChapterShareInfo(@Obj @Query(value = "placeholder") ChapterRequestParams params);

    @GET(value = "app/advideoconfig/applists")
    Observable<BaseResult<ReaderAdConfig>> getReaderAdConfig();

    /**
     * Form POST of one reading event. The long timestamp and int from_type are sent as their
     * decimal text.
     */
    @FormUrlEncoded
    @POST(value = "app/userreadaction/add")
    Observable<BaseResult<Void>> upLoadUserReadaction(@Field(value = "book_id") String bookId,
                                                      @Field(value = "content_id") String chapterId,
                                                      @Field(value = "page_num") String pageNum,
                                                      @Field(value = "read_consume_time") String readConsumeTime, @Field(value = "enter_reader_time_stamp") long enterReaderTimeStamp, @Field(value = "from_type") int fromType);

    @GET(value = "app/statisticssharedetail/add")
    Observable<BaseResult<String>> statisticsShareDetail(@Query(value = "book_id") String bookId,
                                                         @Query(value = "content_id") String contentId,
                                                         @Query(value = "share_type") int shareType,
                                                         @Query(value = "share_id") String shareId);

    @GET(value = "app/morebook/applists")
    Observable<BaseResult<List<BookInfo>>> getShakeBook(@Query(value = "type_name") String type_name,
                                                        @Query(value = "sex") String sex);

    /**
     * Locates a single chapter's metadata by book, source, order and need_skip rather than by
     * content id.
     */
    @GET(value = "app/mfxsjchapter/contentinfo")
    Observable<BaseResult<SimpleChapterBean>> getSimpleChapterInfo(@Query(value = "book_id") String bookId,
                                                                   @Query(value = "book_source") String bookSource,
                                                                   @Query(value = "need_skip") String need_skip,
                                                                   @Query(value = "order") String order);


    /**
     * Chapter text request. ChapterRequestParams also carries auto_buy, confirm_buy and is_cache,
     * so one call can cover purchase and cache cases.
     */
    @GET(value = "app/mfxsjchapter/content")
    Observable<BaseResult<ChapterBean>> getChapterContent(@Obj @Query(value = "placeholder") ChapterRequestParams params);


    @GET(value = "app/mfxsj103/appfreereadapply/get_apply_book")
    Observable<BaseResult<FreeReadFeedback>> getFreeReadFeedback(@Query(value = "book_id") String bookId);

    @GET(value = "app/barrage/click")
    Observable<BaseResult<String>> reportBarrageClick(@Query(value = "barrage_id") String barrageId);

    /**
     * Unlike most methods here, it wraps its result in ResponseData and returns a Call, not an
     * Observable.
     */
    @FormUrlEncoded
    @POST(value = "app/barrage/add")
    Call<ResponseData<String>> addBarrage(@Field(value = "book_id") String bookId,
                                         @Field(value = "content_id") String contentId,
                                         @Field(value = "content") String content,
                                         @Field(value = "is_fast") String isFast);

    /**
     * Both fields are comma-joined strings that must line up by position.
     * BookBussinessServiceImpl.reSetUserReadBook sends the i-th chapter order for the i-th book
     * id.
     */
    @FormUrlEncoded
    @POST(value = "app/mfxsjuserread/add_batch")
    Observable<BaseResult<List<String>>> addBatchRecord(@Field(value = "book_ids") String bookIds, @Field(value = "orders") String orders);

    @GET(value = "app/doudouv4/book/brief_info")
    Observable<BaseResult<ChapterCountBean>> getBookChapterCount(@Query(value = "book_id") String bookId);

    /**
     * Totals for one reading session, all sent as query values. The numeric arguments go as
     * decimal text.
     */
    @GET(value = "app/userreadaction/addcount")
    Observable<BaseResult<String>> uploadTotalStatistic(@Query(value = "enter_reader_time_stamp") long enterReaderTimeStamp,
                                                        @Query(value = "read_consume_time") long readConsumeTime,
                                                        @Query(value = "book_id") String bookId,
                                                        @Query(value = "chapter_num") int chapterNum,
                                                        @Query(value = "page_num") int pageNum,
                                                        @Query(value = "from_type") int fromType);

    @GET(value = "app/book/like")
    Observable<BaseResult<List<BookInfo>>> getBookLike(@Query(value = "category_id_1") String category_id);

    /**
     * Update subscription of the end-of-book page: the query answers ok only while the caller is
     * subscribed to the book's updates.
     */
    @GET(value = "app/bookupdate/info")
    Observable<BaseResult<ShakeBean>> queryUpdateBook(@Query(value = "book_id") String bookId);

    /**
     * Subscribes to the book's updates and pairs with delBookUpdate. The state is read back
     * through queryUpdateBook.
     */
    @GET(value = "app/bookupdate/add")
    Call<ResponseBody> addBookUpdate(@Query(value = "book_id") String bookId);

    @GET(value = "app/bookupdate/del")
    Call<ResponseBody> delBookUpdate(@Query(value = "book_id") String bookId);
}
