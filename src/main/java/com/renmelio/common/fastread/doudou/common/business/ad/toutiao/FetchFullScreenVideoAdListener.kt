/*
 * Sets up a loaded full-screen video ad and hands it to the caller. The interaction listener is
 * attached first, and then adListener.onBackAd receives the ad. Show and bar-click events are
 * reported through AdUtils.pVUVAd with adConfig. A skip is passed on as onAdLoadSucceeded with
 * adContainer, and a close is passed on as onADClosed. Load errors and caching are only logged.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.util.Log
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean

private const val TAG = "toutiao_full_video"

/**
 * Description: 全屏视频广告监听回调
 */
class FetchFullScreenVideoAdListener(private val adListener: BaseAdListener?,
                                     private val adContainer: ViewGroup,
                                     private val adConfig: ADConfigBean) : TTAdNative.FullScreenVideoAdListener {

    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
        // A null ad ends the call silently, and the caller gets no callback at all.
        if (ad == null) return

        ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener{
            /**
             * 视频跳过回调
             */
            override fun onSkippedVideo() {
                Log.i(TAG, "FullVideoAd skipped")

                // Skipping the video is reported to the caller as a success on adContainer, not as
                // a close.
                adListener?.onAdLoadSucceeded(adContainer)
            }

            /**
             * 广告展示回调
             */
            override fun onAdShow() {
                Log.i(TAG, "FullVideoAd show")

                AdUtils.pVUVAd("ad_show", adConfig)
            }

            /**
             * 广告底部点击回调
             */
            override fun onAdVideoBarClick() {
                Log.i(TAG, "FullVideoAd bar click")

                // The caller is told about the click before it is counted.
                adListener?.onAdClicked()

                AdUtils.pVUVAd("ad_click", adConfig)
            }

            /**
             * 视频播放结束回调
             */
            override fun onVideoComplete() {
                Log.i(TAG, "FullVideoAd complete")
            }

            /**
             * 全屏视频页面关闭回调
             */
            override fun onAdClose() {
                // This is the only close signal given to the caller; onVideoComplete only logs.
                adListener?.onADClosed()
                Log.i(TAG, "FullVideoAd close")
            }
        })

        // The ad is handed over only after its interaction listener is set, so events from showing
        // it reach the callbacks above.
        adListener?.onBackAd(ad)

        Log.i(TAG, "FullVideoAd loaded")
    }

    /**
     * 全屏视频素材缓存成功
     */
    override fun onFullScreenVideoCached() {

        Log.i(TAG, "FullVideoAd video cached")
    }

    override fun onError(code: Int, message: String?) {
        // No fallback is tried here and adListener is not told, so a caller waiting on onBackAd
        // gets nothing on failure.
        Log.i(TAG, "onError code: $code  message: $message")
    }
}
