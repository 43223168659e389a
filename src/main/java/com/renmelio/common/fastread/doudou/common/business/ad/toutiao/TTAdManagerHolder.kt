/*
 * Initialises the Toutiao SDK once per process with the app id and name from resources, then
 * returns its ad manager on every call.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.renmelio.common.fastread.doudou.R

/**
 * The Toutiao (Pangle) ad manager, with the SDK set up on first use.
 */
class TTAdManagerHolder {

    companion object {
        /**
         * Set only after init returns and read under getInstance's lock, so concurrent first calls
         * run init once.
         */
        private var sInit = false

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TTAdManager {
            if (!sInit) {
                TTAdSdk.init(context.applicationContext, TTAdConfig.Builder()
                        .appId(context.getString(R.string.ad_toutiao_app_id))
                        .appName(context.getString(R.string.app_name))
                        .build())
                sInit = true
            }
            return TTAdSdk.getAdManager()
        }
    }
}
