package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import kotlin.jvm.internal.Ref

/**
 * Shares click handling with the listener built inside NativeBannerAdListener, reading its fields
 * from outer. isClicked must be one shared ref so that creative and plain clicks are reported only
 * once between them.
 */
class NativeBannerAdInteractionListener(private val isClicked: Ref.BooleanRef, private val outer: RenderNativeBannerAdListener)
    : TTNativeAd.AdInteractionListener {

    override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {
        if (isClicked.element) return
        isClicked.element = true

        if (ad != null) {
            Log.i("toutiao_native_banner", "onAdCreativeClick")

            AdTouTiaoUtils.onAdClicked(outer.activity, outer.adContainer, outer.adConfig, outer.adStyle, outer.layout, outer.adListener)
        }
    }

    override fun onAdShow(ad: TTNativeAd?) {
        if (ad == null) return

        Log.i("toutiao_native_banner", "onAdShow")

        AdUtils.pVUVAd("ad_show", outer.adConfig)
    }

    override fun onAdClicked(view: View, ad: TTNativeAd?) {
        if (isClicked.element) return
        isClicked.element = true

        if (ad != null) {
            Log.i("toutiao_native_banner", "onAdClicked")

            AdTouTiaoUtils.onAdClicked(outer.activity, outer.adContainer, outer.adConfig, outer.adStyle, outer.layout, outer.adListener)
        }
    }
}
