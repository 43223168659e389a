/*
 * Pages through two backend book listings as one feed. It reads the selected books until that
 * listing runs out, then moves on to the more-books listing. The page cursor and page size live in
 * one shared PageRequestParams. getPageList calls getApi for the current listing, and getApi
 * chains into the second listing inside the same Observable when the first comes back empty or on
 * its last page. reset sets the listing, page and size for a fresh load, and resetRemainder only
 * restarts the ad spacing.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.presenter

import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.HomeService
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.retrofit.SimpleRetrofit
import io.reactivex.Observable

class HomeSelectedHelper {

    // API_TYPE_1 (selected books) is requested first, then API_TYPE_2 (more books)

    val API_TYPE_1 = 0
    val API_TYPE_2 = 1
    private val requestParams = PageRequestParams()
    /**
     * getApi overwrites this field, so the next getPageList call continues on whichever listing
     * answered last.
     */
    private var currentApiIndex = API_TYPE_1
    /**
     * Counts the books added since the last placeholder, from 0 to 3, and carries over between
     * pages. For example, a page of 6 books leaves 2, so the next placeholder goes after the
     * second book of the following page.
     */
    private var remainder = 0
    private val initNum = 20

    fun reset(api_type: Int, page: Int = 1) {
        currentApiIndex = api_type
        requestParams.page = page
        // A new run of pages starts at the full page size; within a run it stays as set, so the
        // page numbers the backend counts keep to one size.
        requestParams.num = initNum
        remainder = 0
    }

    fun resetRemainder() {
        remainder = 0
    }

    /**
     * hasNext true tells the caller that another getPageList call can fetch more books. totalPage
     * and currentPage echo the page that produced the result.
     */
    class Status(val apiType: Int, val totalPage: Int, val currentPage: Int, val hasNext: Boolean) {
        override fun toString(): String {
            return "Status(apiType=$apiType, totalPage=$totalPage, currentPage=$currentPage, hasNext=$hasNext)"
        }
    }

    fun getPageList(): Observable<Pair<List<BookInfo>, Status>> {
        return getApi(currentApiIndex).map {
            // When the ADConfigs lookup returns null, the list passes through with no
            // placeholders.
            if (ADConfigs.showAD(12.toString()) == null) {
                it.first to it.second
            } else {
                // Insert an ad placeholder after every fourth book
                val list = arrayListOf<BookInfo>()
                for (bean in it.first) {
                    list.add(bean)
                    remainder++
                    remainder %= 4
                    if (remainder == 0) {
                        // The inserted entry is an otherwise empty BookInfo whose only set field
                        // is template_type 101.
                        val adInfo = BookInfo().apply {
                            this.template_type = 101
                        }
                        list.add(adInfo)
                    }
                }
                list to it.second
            }
        }
    }

    /**
     * result accumulates books across the chained call. This lets the last selected-books page and
     * the first more-books page arrive together in one emission.
     */
    private fun getApi(
        apiIndex: Int, result: MutableList<BookInfo> = arrayListOf()
    ): Observable<Pair<List<BookInfo>, Status>> {
        currentApiIndex = apiIndex
        return when (apiIndex) {
            API_TYPE_1 -> {
                RetrofitHelper.getInstance().createService(SimpleRetrofit::class.java, HomeService::class.java)
                    .getSelectedBooks(requestParams).flatMap {
                        val list: List<BookInfo>? = it.result?.data
                        // An empty or missing selected list moves to the more-books listing at
                        // page 1, with num left as it was.
                        if (list.isNullOrEmpty()) {
                            requestParams.page = 1
                            getApi(API_TYPE_2, result)
                        } else {
                            result.addAll(list)
                            if (it.result.cur_page >= it.result.total_page) {
                                requestParams.page = 1
                                // Shrinks the next request so the first more-books page only tops
                                // up this merged result. For example, 15 selected books leave num
                                // at 5 for the more-books pages until reset(). If 20 or more came
                                // back, num falls below 1 and is restored.
                                requestParams.num -= list.size
                                if (requestParams.num < 1) {
                                    requestParams.num = initNum
                                }
                                getApi(API_TYPE_2, result)
                            } else {
                                // Advances the cursor for the next call and emits only the books
                                // gathered so far, marked as having a next page.
                                requestParams.page = it.result.cur_page + 1
                                return@flatMap Observable.just(
                                    result to Status(API_TYPE_1, it.result.total_page, it.result.cur_page, true)
                                )
                            }
                        }
                    }
            }
            API_TYPE_2 -> RetrofitHelper.getInstance().createService(SimpleRetrofit::class.java, HomeService::class.java)
                .getSelectedMore(requestParams).flatMap {
                    val list = it.result?.data
                    // An empty or null answer ends the feed with hasNext false. If there is no
                    // result object, the requested page number stands in for both counts, and the
                    // cursor is not advanced.
                    if (list.isNullOrEmpty()) {
                        Observable.just(
                            result to Status(
                                API_TYPE_2,
                                it.result?.total_page ?: requestParams.page,
                                it.result?.cur_page ?: requestParams.page,
                                false
                            )
                        )
                    } else {
                        result.addAll(list)
                        // The cursor is advanced even on the last page, so a further call asks
                        // past total_page.
                        requestParams.page = it.result.cur_page + 1
                        if (it.result.cur_page >= it.result.total_page) {
                            //无下一页
                            return@flatMap Observable.just(
                                result to Status(API_TYPE_2, it.result.total_page, it.result.cur_page, false)
                            )
                        } else {
                            return@flatMap Observable.just(
                                result to Status(API_TYPE_2, it.result.total_page, it.result.cur_page, true)
                            )
                        }
                    }
                }
            else -> throw IllegalArgumentException("未知接口类型")
        }
    }

}
