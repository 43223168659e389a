package com.renmelio.books.fastread.doudou.module.book.retrofit;

import b.ad;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterCountBean;
import com.renmelio.books.fastread.doudou.module.book.bean.DeleteBookBean;
import com.renmelio.books.fastread.doudou.module.book.bean.FreeReadFeedback;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.BookPageParams;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.common.fastread.doudou.common.bean.ReaderAdConfig;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.ResponseData;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;
import com.renmelio.common.fastread.doudou.common.share.ShareBean;

import d.b_2;
import d.c.c_2;
import d.c.d_2;
import d.c.e_2;
import d.c.f;
import d.c.o;
import d.c.t;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * Endpoint declarations for the book module. Paths are relative and each parameter's wire key is
 * the string given beside it, so renaming a Java parameter never changes the request.
 */
public interface BookService {

    /**
     * The page, sort order and book source travel inside BookPageParams. Whether purchase state is
     * requested is a separate get_user_is_buy value.
     */
    @f(a = "app/mfxsjchapter/lists")
    Observable<BaseResult<List<ChapterBean>>> getChapterList(@Obj @t(a = "placeholder") BookPageParams params,
                                                             @t(a = "get_user_is_buy") String get_user_is_buy);

    @f(a = "app/mfxsjchapter/allchapters")
    Observable<BaseResult<List<SimpleChapterBean>>> getAllSimpleChapters(@t(a = "book_id") String bookId,
                                                                         @t(a = "book_source") String bookSource);

    @f(a = "app/bookcity/searchcount")
    b_2<ad> searchSuccess(@t(a = "book_id") String bookId);

    @e_2
    @o(a = "yd/comment/add")
    b_2<ad> submit(@d_2 Map<String, String> map);

    @f(a = "app/barrage/li")
    Observable<ad> getBarrages_(@t(a = "book_id") String bookId,
                                @t(a = "content_id") String contentId,
                                @t(a = "page") String page,
                                @t(a = "__flush_cache") String flush_catche);

    @f(a = "app/fastbarrage/lists")
    Observable<ad> getFastBarrages_(@t(a = "page") String page);

    /**
     * The wire keys are plural (book_ids, book_sources) even though the Java names are singular.
     * The ids and sources strings must stay in step with each other.
     */
    @f(a = "app/mfxsjbookcase/delv1")
    Observable<BaseResult<DeleteBookBean>> delFromBookShelf(@t(a = "book_ids") String bookId,
                                                            @t(a = "book_sources") String bookSource);

    @f(a = "app/mfxsjbookcase/add")
    Observable<BaseResult<BookInfo>> joinBookShelf(@t(a = "book_id") String bookId,
                                                   @t(a = "book_source") String bookSource);

    @f(a = "app/mfxsjchapter/adduserread")
    Observable<BaseResult<Void>> notifyServerReadedChapter(@Obj @t(a = "placeholder") ChapterRequestParams params);

    @f(a = "app/mfxsjchapter/shareinfo")
    Observable<BaseResult<ShareBean>> getChapterShareInfo(@Obj @t(a = "placeholder") ChapterRequestParams params);

    @f(a = "app/advideoconfig/applists")
    Observable<BaseResult<ReaderAdConfig>> getReaderAdConfig();

    /**
     * read_consume_time is a String here but a long in uploadTotalStatistic. Callers must format
     * it to match each endpoint.
     */
    @e_2
    @o(a = "app/userreadaction/add")
    Observable<BaseResult<Void>> upLoadUserReadaction(@c_2(a = "book_id") String bookId,
                                                      @c_2(a = "content_id") String chapterId,
                                                      @c_2(a = "page_num") String pageNum,
                                                      @c_2(a = "read_consume_time") String readConsumeTime, @c_2(a = "enter_reader_time_stamp") long enterReaderTimeStamp, @c_2(a = "from_type") int fromType);

    @f(a = "app/statisticssharedetail/add")
    Observable<BaseResult<String>> statisticsShareDetail(@t(a = "book_id") String bookId,
                                                         @t(a = "content_id") String contentId,
                                                         @t(a = "share_type") int shareType,
                                                         @t(a = "share_id") String shareId);

    @f(a = "app/morebook/applists")
    Observable<BaseResult<List<BookInfo>>> getShakeBook(@t(a = "type_name") String type_name,
                                                        @t(a = "sex") String sex);

    /**
     * This picks a chapter by its order and need_skip, not by content id as getChapterContent
     * does.
     */
    @f(a = "app/mfxsjchapter/contentinfo")
    Observable<BaseResult<SimpleChapterBean>> getSimpleChapterInfo(@t(a = "book_id") String bookId,
                                                                   @t(a = "book_source") String bookSource,
                                                                   @t(a = "need_skip") String need_skip,
                                                                   @t(a = "order") String order);


    /**
     * The purchase flags (auto_buy, confirm_buy) and is_cache come from the same
     * ChapterRequestParams instance, so reusing one instance carries them over.
     */
    @f(a = "app/mfxsjchapter/content")
    Observable<BaseResult<ChapterBean>> getChapterContent(@Obj @t(a = "placeholder") ChapterRequestParams params);


    @f(a = "app/mfxsj103/appfreereadapply/get_apply_book")
    Observable<BaseResult<FreeReadFeedback>> getFreeReadFeedback(@t(a = "book_id") String bookId);

    @f(a = "app/barrage/click")
    Observable<BaseResult<String>> reportBarrageClick(@t(a = "barrage_id") String barrageId);

    @e_2
    @o(a = "app/barrage/add")
    b_2<ResponseData<String>> addBarrage(@c_2(a = "book_id") String bookId,
                                         @c_2(a = "content_id") String contentId,
                                         @c_2(a = "content") String content,
                                         @c_2(a = "is_fast") String isFast);

    /**
     * book_ids and orders are comma-joined lists paired by position. For example, "12,34" with
     * "3,7" means book 12 at chapter 3 and book 34 at chapter 7. See reSetUserReadBook.
     */
    @e_2
    @o(a = "app/mfxsjuserread/add_batch")
    Observable<BaseResult<List<String>>> addBatchRecord(@c_2(a = "book_ids") String bookIds, @c_2(a = "orders") String orders);

    @f(a = "app/doudouv4/book/brief_info")
    Observable<BaseResult<ChapterCountBean>> getBookChapterCount(@t(a = "book_id") String bookId);

    /**
     * Unlike upLoadUserReadaction, the counters here are numeric types. They are not strings.
     */
    @f(a = "app/userreadaction/addcount")
    Observable<BaseResult<String>> uploadTotalStatistic(@t(a = "enter_reader_time_stamp") long enterReaderTimeStamp,
                                                        @t(a = "read_consume_time") long readConsumeTime,
                                                        @t(a = "book_id") String bookId,
                                                        @t(a = "chapter_num") int chapterNum,
                                                        @t(a = "page_num") int pageNum,
                                                        @t(a = "from_type") int fromType);

    @f(a = "app/book/like")
    Observable<BaseResult<List<BookInfo>>> getBookLike(@t(a = "category_id_1") String category_id);
}
