/*
 * Fetches the female home list a page at a time from two endpoints in turn. It uses getFemaleBooks
 * first, then switches to getFemaleMore once the first returns nothing or reaches its last page.
 * getPageList is the entry point: it runs getApi for the current endpoint and, when
 * ADConfigs.showAD gives a non-null value, inserts an extra BookInfo after every fourth book.
 * requestParams, currentApiIndex and remainder persist between calls and are advanced inside the
 * response callbacks, so each request relies on the previous one having completed, and reset must
 * run before a fresh list.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.presenter

import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.HomeService
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.retrofit.SimpleRetrofit
import io.reactivex.Observable

class HomeFemaleHelper {
    /**
     * Default page size, and the fallback for num when the top-up count computed on switching
     * endpoints is below 1.
     */
    private val initNum = 20
    private val requestParams = PageRequestParams()
    val API_TYPE_1 = 0
    val API_TYPE_2 = 1

    private var currentApiIndex = API_TYPE_1
    /**
     * Books counted since the last inserted entry, modulo 4; kept across pages so the spacing
     * continues over page boundaries.
     */
    private var remainder = 0

    /**
     * An api_type other than API_TYPE_1 or API_TYPE_2 makes the next getApi call throw
     * IllegalArgumentException.
     */
    fun reset(api_type: Int, page: Int = 1) {
        currentApiIndex = api_type
        requestParams.page = page
        requestParams.num = initNum
        remainder = 0
    }

    fun resetRemainder() {
        remainder = 0
    }

    /**
     * When showAD returns null the pair passes through unchanged and remainder is not touched.
     */
    fun getPageList() = getApi(currentApiIndex).map {
        // 广告展示
        if (ADConfigs.showAD(4.toString()) == null) {
            (it.first to it.second)
        } else {
            val temp = ArrayList<BookInfo>()
            // Example: remainder 2 and five books give bookCount 3, 4, 5, 6, 7, so the extra entry
            // follows the second book and remainder ends at 3.
            var bookCount = remainder
            for (i in it.first.indices) {
                temp.add(it.first[i])
                bookCount++
                remainder = bookCount.rem(4)
                if (remainder == 0) {
                    temp.add(BookInfo().apply { template_type = 101 })
                }
            }
            (temp to it.second)
        }
    }

    /**
     * The same result list is passed into the recursive call, so one emission can hold books from
     * both endpoints.
     */
    private fun getApi(apiIndex: Int, result: MutableList<BookInfo> = ArrayList()): Observable<Pair<List<BookInfo>, HomeSelectedHelper.Status>> {
        currentApiIndex = apiIndex
        return when (apiIndex) {
            API_TYPE_1 -> {
                RetrofitHelper.getInstance().createService(
                    SimpleRetrofit::class.java,
                    HomeService::class.java
                ).getFemaleBooks(this.requestParams)
                    .flatMap<Pair<List<BookInfo>, HomeSelectedHelper.Status>> {
                        val data = it?.result?.data
                        // A null or empty first-endpoint response switches to the second endpoint
                        // at page 1 without adding anything.
                        if (data.isNullOrEmpty()) {
                            requestParams.page = 1
                            getApi(API_TYPE_2, result)
                        } else {
                            result.addAll(data)
                            if (it.result.cur_page >= it.result.total_page) {
                                requestParams.page = 1
                                // 切换更多接口
                                // 根据本次返回的数量，下次请求填充至一屏
                                val calc = requestParams.num - data.size
                                // Example: num 20 and a last page of 8 books give calc 12, so the
                                // second endpoint is asked for 12 and the emission totals 20. A
                                // page of 20 or more books gives calc below 1, so num returns to
                                // 20. num keeps this value until reset.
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
                ).getFemaleMore(this.requestParams)
                    .flatMap<Pair<List<BookInfo>, HomeSelectedHelper.Status>> {
                        val data = it?.result?.data
                        // No data ends the listing: the accumulated result is emitted with the
                        // flag false, and page numbers fall back to 0 when the response or its
                        // result is null.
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
