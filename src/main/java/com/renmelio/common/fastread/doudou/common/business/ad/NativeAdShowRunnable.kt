/*
 * Fills the item's cover and title from the HhInfo, swaps the item into the owner's container in
 * place of the previous ad, then reports success, the ad object and an ad_show event, in that
 * order.
 */
package com.renmelio.common.fastread.doudou.common.business.ad

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hz.yl.b.HhInfo
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader

/**
 * Shows a loaded Luomi native ad (on the main thread): fills its item view and puts it in the
 * owner's container.
 */
internal class NativeAdShowRunnable(private val adInfo: HhInfo, private val coverImage: ImageView,
                                    private val titleTv: TextView, private val adItemView: View,
                                    private val owner: NativeAdListener) : Runnable {

    override fun run() {
        GlideImageLoader.load(adInfo.imgurl, coverImage, GlideImageLoader.getEmptyConfig())
        titleTv.text = adInfo.wenzi
        // The previous ad is released through the container's tag before its views are removed, so
        // an InMobi ad shown there earlier is destroyed.
        AdUtils.destroyAd(owner.adContainer)
        owner.adContainer.removeAllViews()
        owner.adContainer.addView(adItemView)
        adItemView.setOnClickListener {
            owner.adListener.onAdClicked()
            AdUtils.pVUVAd("ad_click", owner.adConfig)
        }
        owner.adListener.onAdLoadSucceeded(owner.adContainer)
        owner.adListener.onBackAd(adInfo)
        AdUtils.pVUVAd("ad_show", owner.adConfig)
    }
}
