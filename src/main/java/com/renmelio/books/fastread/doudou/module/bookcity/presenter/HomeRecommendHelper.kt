/*
 * Pages one recommendation feed over two HomeService endpoints. getRecommend is used first, and
 * getRecommendMore takes over once the first runs out or returns nothing. page, num,
 * currentApiIndex and remainder live on the instance and carry across calls: getPageList reads
 * them and getApi advances them. Calls must therefore not overlap, and reset() starts the feed
 * over. When ads are enabled, a placeholder BookInfo is inserted after every fourth book, and that
 * count runs across pages.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.presenter

import com.renmelio.books.fastread.doudou.module.bookcity.presenter.HomeSelectedHelper.Status
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.HomeService
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.retrofit.SimpleRetrofit
import io.reactivex.Observable

class HomeRecommendHelper {


  /**
   * Page size set at the start of each getPageList call, and the fallback size when switching APIs
   * would leave less than one book to ask for.
   */
  private val initNum = 20
  val API_TYPE_1 = 0
  val API_TYPE_2 = 1
  /**
   * Number of books since the last placeholder, always 0 to 3 between calls.
   */
  private var remainder = 0 // 当前的余数
  /**
   * 当前处于第几个api,初始化为0，切换API后，被重置
   */
  private var currentApiIndex = API_TYPE_1
  private val requestParams = PageRequestParams()

  /**
   * Clears the placeholder count but leaves num alone, because getPageList resets num on every
   * call anyway.
   */
  fun reset(currentApiIndex: Int, page: Int = 1) {
    this.currentApiIndex = currentApiIndex
    requestParams.page = page
    remainder = 0
  }

  fun resetRemainder() {
    remainder = 0
  }

  /**
   * 下一页
   */
  fun getPageList(): Observable<Pair<MutableList<BookInfo>, Status>> {
    // Needed because getApi may shrink num when it switches to API 2 partway through a page.
    requestParams.num = initNum
    return getApi(currentApiIndex)
      .map {
        // A null config means no ads, so the page is passed through without placeholders.
        if (ADConfigs.showAD(2.toString()) == null) { //取配置决定是否显示广告
          return@map Pair(it.first, it.second)
        }
        // 余数跨页延续，每4本书后插入一个广告占位项
        val listTemp = ArrayList<BookInfo>()
        // Example: remainder 3 and 5 books. index becomes 4, 5, 6, 7, 8, so a placeholder follows
        // the 1st and the 5th book, and remainder ends at 0.
        var index = remainder
        for (index1 in it.first.indices) {
          listTemp.add(it.first[index1])
          remainder = (++index) % 4
          if (remainder == 0) {
            val videoInfo = BookInfo()
            videoInfo.template_type = 101
            listTemp.add(videoInfo)
          }
        }
        Pair(listTemp, it.second)
      }
  }

  /**
   * allBooks collects books across the switch from API 1 to API 2 within one page request, so a
   * single page can mix results from both.
   */
  private fun getApi(currentApiIndex: Int, allBooks: MutableList<BookInfo> = mutableListOf()): Observable<Pair<MutableList<BookInfo>, Status>> {
    // Recording the switch here makes the next getPageList call continue on API 2.
    this@HomeRecommendHelper.currentApiIndex = currentApiIndex
    return when (this.currentApiIndex) {
      API_TYPE_1 -> {
        RetrofitHelper.getInstance().createService(SimpleRetrofit::class.java, HomeService::class.java)
          .getRecommend(requestParams)
          .flatMap {
            if (it.result?.data != null && it.result.data.isNotEmpty()) {
              allBooks.addAll(it.result.data)
              if (it.result.cur_page >= it.result.total_page) { //当前的页数已经超过总页数，将请求第二个接口
                this@HomeRecommendHelper.requestParams.page = 1
                // Example: num 20 and API 1's last page returns 8 books, so API 2 is asked for 12.
                // If 20 or more come back, the size falls back to 20.
                val newNum = this@HomeRecommendHelper.requestParams.num - it.result.data.size
                this@HomeRecommendHelper.requestParams.num = if (newNum < 1) initNum else newNum
                getApi(API_TYPE_2, allBooks)
              } else {
                this@HomeRecommendHelper.requestParams.page = it.result.cur_page + 1
                // Reports that more pages remain, and the next call requests cur_page + 1 from API
                // 1.
                Observable.just((allBooks to Status(API_TYPE_1, it.result.total_page, it.result.cur_page, true)))
              }
            } else {
              this@HomeRecommendHelper.requestParams.page = 1 //接口1 无数据，重置为1
              getApi(API_TYPE_2, allBooks)
            }
          }
      }
      API_TYPE_2 -> {
        RetrofitHelper.getInstance().createService(SimpleRetrofit::class.java, HomeService::class.java)
          .getRecommendMore(requestParams)
          .flatMap {
            if (it.result?.data != null && it.result.data.isNotEmpty()) {
              allBooks.addAll(it.result.data)
              // The page advances even when the last page has been reached.
              this@HomeRecommendHelper.requestParams.page = it.result.cur_page + 1
              // The more flag is false once cur_page reaches total_page or API 2 returns no books.
              if (it.result.cur_page >= it.result.total_page) {
                Observable.just((allBooks to Status(API_TYPE_2, it.result.total_page, it.result.cur_page, false)))
              } else {
                Observable.just((allBooks to Status(API_TYPE_2, it.result.total_page, it.result.cur_page, true)))
              }
            } else {
              // An empty API 2 response ends the feed, but any API 1 books already in allBooks are
              // still returned.
              Observable.just((allBooks to Status(API_TYPE_2, it.result?.total_page ?: 0, it.result?.cur_page ?: 0, false)))
            }
          }
      }
      else -> throw IllegalArgumentException("未知接口类型")
    }
  }
}
