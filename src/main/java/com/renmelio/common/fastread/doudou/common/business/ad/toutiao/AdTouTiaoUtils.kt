package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean

//启动广告-头条广告
const val AD_SPLASH_TT = "ad_splash_tt"

/**
 * Compile-time constant, so Kotlin callers inline 3000 and need rebuilding on change.
 */
const val AD_TIME_OUT = 3000

/**
 * What the Toutiao renderers share: a click on an ad and its close (dislike) button.
 */
object AdTouTiaoUtils {

    /**
     * Reports the click and, except on a splash, puts a fresh ad in the container for the next
     * look.
     */
    fun onAdClicked(activity: Activity, adContainer: ViewGroup, adConfig: ADConfigBean, adStyle: Int, layout: Int,
                    adListener: BaseAdListener?) {
        adListener?.onAdClicked()
        AdUtils.pVUVAd("ad_click", adConfig)
        if (adStyle != 0) {
            AdUtils.pVUVAd("ad_request", adConfig)
            AdUtils.fetchRenderAd(activity, adContainer, adConfig, adStyle, layout, adListener)
        }
    }

    /**
     * The close button opens the SDK's dislike dialog; a chosen reason takes the ad out of its
     * container and reports it closed.
     */
    fun bindDislikeAction(activity: Activity, ad: TTNativeAd, closeView: View, adContainer: ViewGroup,
                          adListener: BaseAdListener?) {
        val dislike = ad.getDislikeDialog(activity)
        dislike.setDislikeInteractionCallback(object : TTAdDislike.DislikeInteractionCallback {
            override fun onSelected(position: Int, value: String?) {
                Log.i("toutiao_dislike", "onSelected $value")
                AdUtils.destroyAd(adContainer)
                adContainer.removeAllViews()
                adListener?.onADClosed()
            }

            override fun onCancel() {
            }
        })
        closeView.setOnClickListener { dislike.showDislikeDialog() }
    }
}
