/*
 * Declares the Retrofit HTTP endpoints for the book-city screen: curated categories, module
 * contents, channel category switching, hot labels, search and recommendations. Every method
 * issues a GET request and returns an RxJava Observable that emits a BaseResult wrapper around the
 * parsed payload. Several methods pass a whole request-parameter object marked with the custom
 * @Obj annotation under a query name of "placeholder". The rest take plain @Query strings or no
 * arguments at all.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.retrofit;

import com.renmelio.books.fastread.doudou.module.book.bean.CategoryBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.SearchRequestParams;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedCategoryBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;

import retrofit2.http.GET;
import retrofit2.http.Query;

import io.reactivex.Observable;

import java.util.List;

/**
 * Callers get cold Observables, so no request goes out until something subscribes. The paths are
 * relative, so they resolve against the base URL of whatever Retrofit instance builds this
 * service.
 */
public interface BookCityService {

    /**
     * Fetches the sub-category tabs under one first-level category, identified by the
     * category_id_1 query value. The response holds a single CategoryBean rather than a list.
     */
    @GET("app/appbook/huoqujingxuanfenleitab")
    public Observable<BaseResult<CategoryBean>>  getSubCategories(
            @Query("category_id_1") String category_id_1);

    /**
     * Fetches every curated category for the channel named by the site query parameter. The
     * response is a list of SelectedCategoryBean.
     */
    @GET("app/appbook/huoqujingxuanfenlei")
    public Observable<BaseResult<List<SelectedCategoryBean>>> getAllCategories(
            @Query("site") String site);

    /**
     * 获取精选选股频道信息
     */
    @GET("app/appbook/huoqudanbenshujibypage")
    public Observable<BaseResult<List<SelectedBean>>> getSelectedItem(@Obj @Query("placeholder")
                                                                      SelectedRequestParams params);
    /**
     * 获取男生切换频道分类信息
     */
    @GET("app/appbook/huoqunanpinhuanfenleibypage")
    public Observable<BaseResult<List<SelectedBean>>> getMaleSwitchCategory();
    /**
     * 获取女生切换频道分类信息
     */
    @GET("app/appbook/huoqunvpinhuanfenleibypage")
    public Observable<BaseResult<List<SelectedBean>>> getFemaleSwitchCategory();


    /**
     * 获取热门标签信息
     */
    @GET("app/appbook/huoquremenbiaoqianbypage")
    public Observable<BaseResult<List<SelectedBean>>> getHotLabel(@Obj @Query("placeholder")
                                                                  SelectedRequestParams params);

    /**
     * 获取精典完结男频或女频
     */
    @GET("app/appbook/huoqujingdianwanjiebypage")
    public Observable<BaseResult<List<SelectedBean>>> getMaleOrFemaleSelectFinished
    (@Obj @Query("placeholder")
     PageRequestParams params, @Query("site") String site);



    /**
     * 根据书名请求搜索结果展示
     */
    @GET("app/bookcity/searchv1")//搜索v1接口
    public Observable<BaseResult<List<BookInfo>>> doSearch(@Obj @Query("placeholder")
                                                     SearchRequestParams param);

    /**
     * 根据书名,作者模糊搜索
     */
    @GET("app/bookcity/searchfuzzyv1")
    public Observable<BaseResult<List<BookInfo>>> doFuzzySearch(@Obj @Query("placeholder")
                                                          SearchRequestParams params);
    /**
     * 获取热门搜索
     */
    @GET("app/bookcity/seachlabel")
    public Observable<BaseResult<List<BookInfo>>> getHotSearch();
    /**
     * 获取猜你所喜
     */
    @GET("app/mfxsj103/search/like")
    public Observable<BaseResult<List<BookInfo>>> getSearchYouLike(@Obj @Query("placeholder")
                                                                   PageRequestParams params);
    /**
     * 用户搜索
     */
    @GET("app/bookcity/usersearch")
    public Observable<BaseResult<List<BookInfo>>> userSearch(@Obj @Query("placeholder")
                                                       PageRequestParams params);

    /**
     * 猜你所喜
     */
    @GET("app/mfxsj103/search/yuewenlike")
    public Observable<BaseResult<List<BookInfo>>> getSearchYouWenLike(@Obj @Query("placeholder")
                                                                      PageRequestParams params);

}
