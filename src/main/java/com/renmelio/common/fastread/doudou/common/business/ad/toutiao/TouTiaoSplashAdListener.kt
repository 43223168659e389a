/*
 * Puts a Toutiao splash ad into adContainer and maps its events onto BaseAdListener, with extra
 * SplashAdListener calls when the listener has that type. On load, it starts a 3000 ms main-thread
 * fallback that calls onADClosed, swaps the splash view into the container, tags it and reports
 * success. The fallback handle d is disposed only in onAdShow and onAdTimeOver. A timeout, a null
 * ad and an error all report onAdLoadFailed.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.SplashAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.business.ad.utils.ThreadPool
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class TouTiaoSplashAdListener(private val adListener: BaseAdListener?,
                              private val adContainer: ViewGroup,
                              private val adConfig: ADConfigBean)
    : TTAdNative.SplashAdListener {

    override fun onTimeout() {
        Log.i("toutiao_splash", "adLoadTimeout")
        adListener?.onAdLoadFailed()
    }

    override fun onSplashAdLoad(splashAd: TTSplashAd?) {

        if (splashAd == null) {
            adListener?.onAdLoadFailed()
            return
        }

        // closes the splash after 3 seconds unless the ad gets shown first
        var d: Disposable? = ThreadPool.submit(AndroidSchedulers.mainThread(), Runnable {
            adListener?.onADClosed()
        }, 3000)

        AdUtils.destroyAd(adContainer)
        adContainer.apply { removeAllViews() }
        adContainer.addView(splashAd.splashView)
        adContainer.setTag("ad_splash_tt")

        // Success carries the splash view itself rather than the container.
        adListener?.onAdLoadSucceeded(splashAd.splashView)
        if (adListener is SplashAdListener) {
            adListener.isShowSkipView(false)
        }

        splashAd.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
            // The click is counted, then adListener is notified, then onJump(true) is sent to
            // splash listeners; d is left running.
            override fun onAdClicked(view: View?, type: Int) {
                Log.i("toutiao_splash", "onAdClicked ")
                AdUtils.pVUVAd("ad_click", adConfig)

                adListener?.onAdClicked()

                if (adListener is SplashAdListener) {
                    adListener.onJump(true)
                }
            }

            // Skipping calls onADClosed without disposing d, so the fallback is still pending if
            // onAdShow has not fired.
            override fun onAdSkip() {
                Log.i("toutiao_splash", "onAdSkip ")
                adListener?.onADClosed()
            }

            override fun onAdTimeOver() {
                if (null != d) {
                    d!!.dispose()
                }

                Log.i("toutiao_splash", "onAdTimeOver ")
                adListener?.onADClosed()
            }

            // Once the ad is shown, the fallback is cancelled and closing depends on the skip and
            // time-over callbacks.
            override fun onAdShow(view: View?, type: Int) {
                if (null != d) {
                    d!!.dispose()
                }

                Log.i("toutiao_splash", "onAdShow ")

                AdUtils.pVUVAd("ad_show", adConfig)
            }
        })
    }

    override fun onError(code: Int, message: String?) {
        Log.i("toutiao_splash", "onError code: $code  message: $message")
        adListener?.onAdLoadFailed()
    }
}
