/*
 * Every method here turns one caller request into a HomeService call, runs it through
 * asyncRequest() and subscribes the caller's BaseObserver. The only shared state is the single
 * homeService, so the methods are independent and can be called in any order or concurrently. A
 * few methods fix request values before sending: getRecentRead forces the intro flag, and the two
 * free-book methods fix the sort key. The lifeCycler subject is only handed to BasePresenter.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.presenter

import com.renmelio.books.fastread.doudou.module.book.bean.BannerItem
import com.renmelio.books.fastread.doudou.module.bookcity.bean.AppSkinBean
import com.renmelio.books.fastread.doudou.module.bookcity.bean.MoreFreeBookBean
import com.renmelio.books.fastread.doudou.module.bookcity.bean.RecommendRank
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedFreeBookBean
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.HomeService
import com.renmelio.common.fastread.doudou.base.basemvp.BasePresenter
import com.renmelio.common.fastread.doudou.base.basemvp.IGenrialMvpView
import com.renmelio.common.fastread.doudou.common.bean.RecentBookInfo
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.commonbean.ShelfRequestParams
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import io.reactivex.subjects.Subject

/**
 * Only passes HomeService requests through asyncRequest() from BasePresenter to the observer
 * the caller supplies, which receives the results and errors.
 */
class HomePagePresenter(lifeCycler: Subject<Int>) : BasePresenter<IGenrialMvpView<BannerItem>>(lifeCycler) {

    /**
     * Created once when the presenter is constructed and reused by every request method below.
     */
    private val homeService = RetrofitHelper.getInstance().createService(HomeService::class.java)

    /**
     *  书城轮播图
     */
    fun getHomeBanners(type_name: String, observer: BaseObserver<List<BannerItem>>) {
        // Returns as soon as the call is subscribed, and the observer receives the banners
        // asynchronously.
        homeService.getHomeBanners(type_name).compose(asyncRequest()).subscribe(observer)
    }

    /**
     *  书城首页编辑推荐
     */
    fun getRecommendBooks(params: PageRequestParams, observer: BaseObserver<List<BookInfo>>) {
        homeService.getRecommend(params).compose(asyncRequest()).subscribe(observer)
    }

    /**
     *  书城首页出版图书列表
     */
    fun getPublishList(params: PageRequestParams, observer: BaseObserver<List<BookInfo>>) {
        homeService.getPublishList(params).compose(asyncRequest()).subscribe(observer)
    }

    /**
     *  书城排行榜
     */
    fun getRankingList(params: RankingRequestParams, observer: BaseObserver<List<BookInfo>>) {
        homeService.getRankingList(params).compose(asyncRequest()).subscribe(observer)
    }

    /**
     *  首页历史阅读记录
     */
    fun getRecentRead(params: ShelfRequestParams, observer: BaseObserver<List<RecentBookInfo>>) {
        // This mutates the caller's params object, so the flag stays set on it if the caller
        // reuses the same instance.
        params.get_intro_info = "1"
        // The second argument is also fixed to "1", whatever the caller passed in params.
        homeService.getRecentRead(params, "1").compose(asyncRequest()).subscribe(observer)
    }

    /**
     * Takes no request parameters and delivers a single AppSkinBean rather than a list.
     */
    fun getHomeSkin(observer: BaseObserver<AppSkinBean>) {
        homeService.getHomeSkin()
            .compose(asyncRequest())
            .subscribe(observer)
    }

    /**
     * 精选轮播图
     */
    fun getSelectedBanners(type_name: String, observer: BaseObserver<List<BannerItem>>) {
        homeService.getBookCitySelectedBanners(type_name).compose(asyncRequest()).subscribe(observer)
    }

    /**
     * 今日限免
     */
    fun getBookCityFreeBooks(type_name: String, observer: BaseObserver<SelectedFreeBookBean>) {
        // The sort key is fixed here, so callers cannot choose the order of the free-book list.
        val sort = "start_time_asc"
        homeService.getBookCityFreeBooks(type_name, sort).compose(asyncRequest()).subscribe(observer)
    }

    /**
     * 更多限免书
     */
    fun getBookCityFreeBookMore(type_name: String, observer: BaseObserver<MoreFreeBookBean>) {
        // Uses the same fixed sort as getBookCityFreeBooks, so the preview and the full list are
        // requested in the same order.
        val sort = "start_time_asc"
        homeService.getBookCityFreeBookMore(type_name, sort).compose(asyncRequest()).subscribe(observer)
    }

    /**
     * 精选热门推荐
     */
    fun getRecommendHot(type_name: String, observer: BaseObserver<List<BookInfo>>) {
        homeService.getRecommendHot(type_name).compose(asyncRequest()).subscribe(observer)
    }

    /**
     * 推荐排行
     */
    fun getRecommendTop(book_site: String, observer: BaseObserver<RecommendRank>) {
        // Unlike its neighbours, this request is keyed by book_site instead of type_name.
        homeService.getRecommendTop(book_site).compose(asyncRequest()).subscribe(observer)
    }
}
