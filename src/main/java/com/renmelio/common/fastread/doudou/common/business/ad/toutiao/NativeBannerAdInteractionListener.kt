package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import kotlin.jvm.internal.Ref

private const val TAG = "toutiao_native_banner"

/**
 * Description: Banner广告事件监听
 * Shares click handling with the listener that loaded the ad, reading its fields from owner.
 * isClicked must be one shared ref so that creative and plain clicks are reported only once
 * between them.
 */
class NativeBannerAdInteractionListener(private val isClicked: Ref.BooleanRef,
                                        private val owner: FetchFeedAdListener) : TTNativeAd.AdInteractionListener {

    /**
     * 广告点击
     */
    override fun onAdClicked(view: View, ad: TTNativeAd?) {
        // Both click callbacks share this flag, so after the first click of either kind later ones
        // are ignored. The flag is set even when ad is null.
        if (isClicked.element) return

        isClicked.element = true

        ad?.let {
            Log.i(TAG, "onAdClicked")

            AdTouTiaoUtils.onAdClicked(owner.activity, owner.adContainer, owner.adConfig, owner.adStyle, owner.layout, owner.adListener)
        }
    }

    /**
     * 广告点击
     */
    override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {
        //预防重复点击
        if (isClicked.element) return

        isClicked.element = true

        ad?.let {
            Log.i(TAG, "onAdCreativeClick")

            AdTouTiaoUtils.onAdClicked(owner.activity, owner.adContainer, owner.adConfig, owner.adStyle, owner.layout, owner.adListener)
        }
    }

    /**
     * 广告展示
     */
    override fun onAdShow(ad: TTNativeAd?) {
        // A show is counted only for a non-null ad.
        ad?.let {
            Log.i(TAG, "onAdShow")

            AdUtils.pVUVAd("ad_show", owner.adConfig)
        }
    }
}
