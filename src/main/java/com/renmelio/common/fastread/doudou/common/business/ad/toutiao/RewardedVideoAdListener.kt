/*
 * Adapts Toutiao reward-video load callbacks to BaseAdListener. On load, it attaches an
 * interaction listener that counts shows and bar clicks through AdUtils.pVUVAd and forwards clicks
 * and closes to adListener. The ad is handed over only after that listener is attached, so events
 * from an ad shown straight away still reach it.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.util.Log
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean

/**
 * Hands the loaded ad to adListener.onBackAd; showing it is up to the receiver. onError logs and
 * reports onAdLoadFailed.
 */
class RewardedVideoAdListener(private val adListener: BaseAdListener?, private val adContainer: ViewGroup,
		private val adConfig: ADConfigBean)
    : TTAdNative.RewardVideoAdListener {

    override fun onRewardVideoCached() {
        Log.i("toutiao_video", "rewardVideoAd video cached")
    }

    override fun onError(code: Int, message: String?) {
        Log.i("toutiao_video", "onError code: $code  message: $message")
        adListener?.onAdLoadFailed()
    }

    override fun onRewardVideoAdLoad(ttRewardVideoAd: TTRewardVideoAd?) {

        // A null ad returns silently without calling onAdLoadFailed.
        if (ttRewardVideoAd == null) return

        ttRewardVideoAd.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {

            override fun onAdShow() {
                Log.i("toutiao_video", "rewardVideoAd show")
                AdUtils.pVUVAd("ad_show", adConfig)
            }

            override fun onAdVideoBarClick() {
                Log.i("toutiao_video", "rewardVideoAd bar click")
                // The receiver is told about the click before the click event is counted.
                adListener?.onAdClicked()
                AdUtils.pVUVAd("ad_click", adConfig)
            }

            override fun onAdClose() {
                adListener?.onADClosed()
                Log.i("toutiao_video", "rewardVideoAd close")
            }

            override fun onVideoComplete() {
                Log.i("toutiao_video", "rewardVideoAd complete")
            }

            // Video playback errors are neither logged nor forwarded.
            override fun onVideoError() {

            }

            // Reward verification reaches adListener as onAdLoadSucceeded with adContainer,
            // only when rewardVerify is true.
            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {
                Log.i("toutiao_video", "verify: $rewardVerify  amount: $rewardAmount  name: $rewardName")
                if (rewardVerify) adListener?.onAdLoadSucceeded(adContainer)
            }
        })

        // From here on, the receiver owns showing the ad.
        adListener?.onBackAd(ttRewardVideoAd)

        Log.i("toutiao_video", "rewardVideoAd loaded")
    }
}
