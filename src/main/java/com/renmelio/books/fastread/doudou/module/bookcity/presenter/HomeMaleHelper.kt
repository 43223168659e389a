/*
 * Fetches the male home list page by page, using getMaleBooks until it returns nothing or reaches
 * total_page and then getMaleMore. The flow matches HomeFemaleHelper except that showAD is queried
 * with 3. getPageList wraps getApi and, when showAD is non-null, adds a BookInfo with
 * template_type 101 after each fourth book. Page number, page size, current endpoint and the
 * insertion counter are fields changed by the response callbacks, so calls must run one after
 * another, and reset comes before a new list.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.presenter

import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.HomeService
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.retrofit.SimpleRetrofit
import io.reactivex.Observable

class HomeMaleHelper {
    private val initNum = 20
    private val requestParams = PageRequestParams()
    val API_TYPE_1 = 0
    val API_TYPE_2 = 1

    private var currentApiIndex = API_TYPE_1
    /**
     * Running count of books modulo 4, carried into the next getPageList so an insertion can fall
     * early in a page; for example, remainder 3 puts the entry after the first book.
     */
    private var remainder = 0

    /**
     * Restores the default size because switching endpoints may have lowered num.
     */
    fun reset(api_type: Int, page: Int = 1) {
        currentApiIndex = api_type
        requestParams.page = page
        requestParams.num = initNum
        remainder = 0
    }

    /**
     * Clears only the insertion counter; page, size and endpoint keep their values.
     */
    fun resetRemainder() {
        remainder = 0
    }

    fun getPageList() = getApi(currentApiIndex).map {
        if (ADConfigs.showAD(3.toString()) == null) {
            (it.first to it.second)
        } else {
        val temp = java.util.ArrayList<BookInfo>()
            var bookCount = remainder
            for (i in it.first.indices) {
                temp.add(it.first[i])
                bookCount++
                remainder = bookCount.rem(4)
                // Four books with remainder 0 yield five entries with the extra one last, and
                // remainder ends at 0 again.
                if (remainder == 0) {
                    temp.add(BookInfo().apply { template_type = 101 })
                }
            }
            (temp to it.second)
        }
    }

    /**
     * Each emission is cumulative: result can gather books from the first endpoint's last page and
     * the second endpoint's next page before the pair is emitted.
     */
    private fun getApi(apiIndex: Int, result: MutableList<BookInfo> = ArrayList()): Observable<Pair<List<BookInfo>, HomeSelectedHelper.Status>> {
        currentApiIndex = apiIndex
        return when (apiIndex) {
            API_TYPE_1 -> {
                RetrofitHelper.getInstance().createService(
                    SimpleRetrofit::class.java,
                    HomeService::class.java
                ).getMaleBooks(this.requestParams)
                    .flatMap<Pair<List<BookInfo>, HomeSelectedHelper.Status>> {
                        val data = it?.result?.data
                        // Empty data from the first endpoint falls through to the second at page
                        // 1, adding nothing.
                        if (data.isNullOrEmpty()) {
                            requestParams.page = 1
                            getApi(API_TYPE_2, result)
                        } else {
                            result.addAll(data)
                            if (it.result.cur_page >= it.result.total_page) {
                                // 进入下一个接口，重置为第一页
                                requestParams.page = 1
                                val calc = requestParams.num - data.size
                                // Lowers num by the books already returned so the combined
                                // emission is num long; for example, 20 minus 15 asks the second
                                // endpoint for 5. A page of 20 or more restores 20.
                                requestParams.num = if (calc < 1) initNum else calc
                                getApi(API_TYPE_2, result)
                            } else {
                                requestParams.page = it.result.cur_page + 1
                                Observable.just(
                                    result
                                            to HomeSelectedHelper.Status(
                                        API_TYPE_1,
                                        it.result.total_page,
                                        it.result.cur_page, true
                                    )
                                )
                            }
                        }
                    }
            }
            API_TYPE_2 -> {
                RetrofitHelper.getInstance().createService(
                    SimpleRetrofit::class.java,
                    HomeService::class.java
                ).getMaleMore(this.requestParams)
                    .flatMap<Pair<List<BookInfo>, HomeSelectedHelper.Status>> {
                        val data = it?.result?.data
                        // Null or empty data is final: Status carries the flag false and 0 for any
                        // missing page number.
                        if (data.isNullOrEmpty()) {
                            Observable.just(
                                    result
                                            to HomeSelectedHelper.Status(
                                    API_TYPE_2, it?.result?.total_page ?: 0,
                                    it?.result?.cur_page ?: 0, false
                                )
                            )
                        } else {
                            result.addAll(data)
                            requestParams.page = it.result.cur_page + 1
                            // The flag is false on the last page and true before it; page has
                            // already moved past cur_page either way.
                            if (it.result.cur_page >= it.result.total_page) {
                                Observable.just(
                                    result
                                            to HomeSelectedHelper.Status(
                                        API_TYPE_2, it.result.total_page,
                                        it.result.cur_page, false
                                    )
                                )
                            } else {
                                Observable.just(
                                    result
                                            to HomeSelectedHelper.Status(
                                        API_TYPE_2, it.result.total_page,
                                        it.result.cur_page, true
                                    )
                                )
                            }
                        }
                    }
            }
            else -> throw IllegalArgumentException("未知接口类型")
        }
    }
}
