package com.renmelio.common.fastread.doudou.common.business.ad.presenter

import android.support.annotation.StringRes
import android.util.Log
import com.renmelio.common.fastread.doudou.app.MainApplication
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager
import com.renmelio.common.fastread.doudou.common.net.retrofit.SingleThreadPvUvRetrofit

/**
 * Usage statistics (pv/uv): each call posts one statistics point to the statistics host, one at a
 * time on a single thread. A failed post is only logged.
 */
class AdPresenter {

    companion object {

        private val service: PvUvService by lazy {
            SingleThreadPvUvRetrofit().createService(PvUvService::class.java)
        }

        /**
         * Posts the point position with a value (a book id, a search word, the login state…).
         */
        fun pvuvStatics(position: String, value: String) {
            service.pvuv(position, value).subscribe({ }, { Log.i("pvuv", "$position: ${it.message}") })
        }

        @JvmStatic
        fun pvuvStaticsByString(position: String) {
            pvuvStatics(position, "")
        }

        /**
         * The point with the user's login state, "1" logged in, "0" guest.
         */
        @JvmStatic
        fun pvuvStaticsByStringLoginStatus(position: String) {
            pvuvStatics(position, if (MMKVUserManager.getInstance().isUserLogin) "1" else "0")
        }

        @JvmStatic
        fun pvuvStaticsByStringLoginStatus(@StringRes position: Int) {
            pvuvStaticsByStringLoginStatus(MainApplication.getAppContext().getString(position))
        }

        /**
         * A book detail page was opened.
         */
        @JvmStatic
        fun pvuvStaticsBookStatus(bookId: String?) {
            pvuvStatics("book_detail", bookId ?: "")
        }

        /**
         * A search was made.
         */
        @JvmStatic
        fun pvuvStaticsSearch(keyWord: String?) {
            pvuvStatics("search", keyWord ?: "")
        }

        /**
         * One ad event (ad_request, ad_show, ad_click) of an ad configuration.
         */
        fun pvuvAd(type: String, adConfig: ADConfigBean) {
            service.adPvuv(type, adConfig.id ?: "", adConfig.ad_type ?: "", adConfig.ad_position ?: "", adConfig.ad_position_id ?: "")
                    .subscribe({ }, { Log.i("pvuv", "$type: ${it.message}") })
        }
    }
}
