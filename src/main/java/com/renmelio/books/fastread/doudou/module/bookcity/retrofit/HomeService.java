/*
 * Declares the book city's Retrofit GET endpoints, each returning an RxJava Observable of a
 * BaseResult envelope. Paged calls pass a params object marked with the custom @Obj annotation
 * together with @Query("placeholder"). The other calls take plain query strings. Several methods
 * share one path and differ only in their name or declared result type: banner, usersearch and
 * freebooks.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.retrofit;

import com.renmelio.books.fastread.doudou.module.book.bean.BannerItem;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.AppSkinBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.BookDetailsBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.BookSet;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.MoreFreeBookBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.RecommendRank;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedFreeBookBean;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.RankingRequestParams;
import com.renmelio.common.fastread.doudou.common.bean.RecentBookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ShelfRequestParams;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;

import retrofit2.http.GET;
import retrofit2.http.Query;

import io.reactivex.Observable;

import java.util.List;

/**
 * Book-city endpoints: banners, channel book lists and their "more" pages, ranking, details.
 * The lists are paged (cur_page / total_page in the result).
 */
public interface HomeService {

    /**
     * This and the next method hit the same path with the same parameter; type_name picks which
     * banners come back.
     */
    @GET("app/bookcity/banner")
    public Observable<BaseResult<List<BannerItem>>> getHomeBanners(@Query("type_name") String type_name);

    @GET("app/bookcity/banner")
    public Observable<BaseResult<List<BannerItem>>> getBookCitySelectedBanners(@Query("type_name") String type_name);

    /**
     * 编辑推荐
     */
    @GET("app/bookcity/usersearch")
    public Observable<BaseResult<List<BookInfo>>> getRecommend(@Obj @Query("placeholder") PageRequestParams params);

    /**
     * Same path and parameters as getRecommend; only the method name differs.
     */
    @GET("app/bookcity/usersearch")
    public Observable<BaseResult<List<BookInfo>>> getRecommendMore(@Obj @Query("placeholder") PageRequestParams params);

    /**
     * Same path again, but it takes only type_name instead of paging parameters.
     */
    @GET("app/bookcity/usersearch")
    public Observable<BaseResult<List<BookInfo>>> getRecommendHot(@Query("type_name") String type_name);

    /**
     * The Java parameter is named book_site, but it is sent as the query key "site".
     */
    @GET("app/bookcity/recommendtop")
    public Observable<BaseResult<RecommendRank>> getRecommendTop(@Query("site") String book_site);

    /**
     * 精选
     */
    @GET("app/bookcity/jingxuan")
    public Observable<BaseResult<List<BookInfo>>> getSelectedBooks(@Obj @Query("placeholder") PageRequestParams params);

    /**
     * Each channel's more-list has its own path but takes the same PageRequestParams as the
     * channel list.
     */
    @GET("app/bookcity/jingxuanmore")
    public Observable<BaseResult<List<BookInfo>>> getSelectedMore(@Obj @Query("placeholder") PageRequestParams params);

    /**
     * 男频
     */
    @GET("app/bookcity/nanpin")
    public Observable<BaseResult<List<BookInfo>>> getMaleBooks(@Obj @Query("placeholder") PageRequestParams params);

    @GET("app/bookcity/nanpinmore")
    public Observable<BaseResult<List<BookInfo>>> getMaleMore(@Obj @Query("placeholder") PageRequestParams params);

    /**
     * 女频
     */
    @GET("app/bookcity/nvpin")
    public Observable<BaseResult<List<BookInfo>>> getFemaleBooks(@Obj @Query("placeholder") PageRequestParams params);

    @GET("app/bookcity/nvpinmore")
    public Observable<BaseResult<List<BookInfo>>> getFemaleMore(@Obj @Query("placeholder") PageRequestParams params);

    /**
     * 出版
     */
    @GET("app/mfxsj103/search/yuewenlike")
    public Observable<BaseResult<List<BookInfo>>> getPublishList(@Obj @Query("placeholder") PageRequestParams params);

    /**
     * 排行榜, book_source "0" free, "1" selected
     */
    @GET("app/mfxsj103/search/like")
    public Observable<BaseResult<List<BookInfo>>> getRankingList(@Obj @Query("placeholder") RankingRequestParams params);

    @GET("app/mfxsjuserread/listsv1")
    public Observable<BaseResult<List<RecentBookInfo>>> getRecentRead(@Obj @Query("placeholder") ShelfRequestParams params,
                                                                      @Query("__flush_cache") String flush_cache);

    /**
     * Takes no parameters.
     */
    @GET("app/bookcity/homeskin")
    public Observable<BaseResult<AppSkinBean>> getHomeSkin();

    /**
     * This and the next method send identical requests and differ only in the result type the
     * response is parsed into.
     */
    @GET("app/bookcity/freebooks")
    public Observable<BaseResult<SelectedFreeBookBean>> getBookCityFreeBooks(@Query("type_name") String type_name,
                                                                             @Query("sort") String sort);

    @GET("app/bookcity/freebooks")
    public Observable<BaseResult<MoreFreeBookBean>> getBookCityFreeBookMore(@Query("type_name") String type_name,
                                                                            @Query("sort") String sort);

    /**
     * Both book_id and book_source go out as plain strings.
     */
    @GET("app/bookcity/bookdetail")
    public Observable<BaseResult<BookDetailsBean>> getBookDetails(@Query("book_id") String book_id,
                                                                  @Query("book_source") String book_source);

    /**
     * The book list is chosen by the id in BookSetRequestParams.
     */
    @GET("app/bookcity/booklist")
    public Observable<BaseResult<BookSet>> getBookMenuList(@Obj @Query("placeholder") BookSetRequestParams params);
}
