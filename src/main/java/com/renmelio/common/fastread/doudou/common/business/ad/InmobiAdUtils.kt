/*
 * Loads InMobi native ads and rewarded interstitials, and places each native ad into one of four
 * view layouts picked by an integer style. fetchAd turns the config into a numeric placement id,
 * creates and loads an InMobiNative, and races the SDK's success and failure callbacks against a
 * 2500 ms timeout. A shared isCallBackSuccess flag lets only the first of these three act. On
 * success choiceAdShow records an "ad_show" event and dispatches to a show method. On failure,
 * non-splash styles go to AdUtils.fetchAdFailed and splash reports adListener.onAdLoadFailed. Each
 * show method tags a view with the ad, then calls onAdLoadSucceeded followed by onBackAd.
 */
package com.renmelio.common.fastread.doudou.common.business.ad

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.inflate
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.InMobiInterstitial.InterstitialAdListener2
import com.inmobi.ads.InMobiNative
import com.inmobi.ads.InMobiNative.NativeAdListener
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils.Companion.destroyAd
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils.Companion.fetchAdFailed
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils.Companion.pVUVAd
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils.dip2px
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils.getScreenHeight
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils.getScreenWidth

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Timer
import java.util.TimerTask

/**
 * Has no instance members; all behaviour lives in the companion object and is reached as
 * InmobiAdUtils.fetchAd and so on.
 */
class InmobiAdUtils {

    companion object {

        /**
         * Set by each fetchAd call to the newly created native ad, and overwritten by the next
         * call; in this file it is only read right after being assigned.
         */
        private var nativeAd: InMobiNative? = null

        /**
         * Shows a splash ad at full screen width and runs a five-second countdown. The skip label
         * starts at 5, and each tick is posted to the main thread, so it reads 4, 3, 2 and 1 at
         * roughly one-second intervals. On the fifth tick time reaches 0, the timer is cancelled
         * and onADClosed fires. A SplashAdListener is also asked to show its skip view, and it
         * receives the running timer through onFastADClosed.
         */
        private fun showSplashAd(
            activity: Activity,
            adContainer: ViewGroup?,
            skipContainer: TextView?,
            inMobiNative: InMobiNative,
            adListener: BaseAdListener?
        ) {
            // Without a container, the ad is built into a new FrameLayout, and that is the view
            // the listener receives through onAdLoadSucceeded.
            val layout = adContainer ?: FrameLayout(activity)
            // destroyAd is called before removeAllViews, so it still sees the container's previous
            // children and tag.
            destroyAd(layout)
            layout.removeAllViews()
            // The primary view is requested at the full screen width in pixels, with the container
            // passed as both the convert view and the parent.
            layout.addView(
                inMobiNative.getPrimaryViewOfWidth(
                    activity.application.applicationContext,
                    layout,
                    layout,
                    getScreenWidth(activity)
                )
            )


            // The tag ties the container to the ad object that produced its content.
            layout.tag = inMobiNative
            adListener?.onAdLoadSucceeded(layout)
            adListener?.onBackAd(inMobiNative)
            // Only a SplashAdListener sets isFast, and the casts below rely on this check.
            val isFast = adListener is SplashAdListener
            if (isFast) {
                (adListener as SplashAdListener).isShowSkipView(true)
            }
            // Remaining seconds, captured by the timer task and changed only inside the runnable
            // posted to the main thread.
            var time = 5
            skipContainer?.text =
                String.format(activity.getString(R.string.ad_click_to_skip), time)
            // Daemon timer with a first tick after 1000 ms and then every 1000 ms. It is
            // cancelled when the count reaches zero.
            val timer = Timer(true)
            timer.schedule(object : TimerTask() {
                override fun run() {
                    AndroidSchedulers.mainThread().scheduleDirect(object : Runnable {
                        override fun run() {
                            // The decrement runs on the main thread, so changing the count and
                            // updating the label never overlap with other UI work.
                            time--
                            if (time == 0) {
                                // Cancelling stops further ticks, so onADClosed fires at most once
                                // per countdown.
                                timer.cancel()
                                adListener?.onADClosed()
                            } else {
                                // Ticks one to four rewrite the label with the seconds left.
                                skipContainer?.let {
                                    it.text = String.format(
                                        activity.getString(R.string.ad_click_to_skip),
                                        if (time > 0) time else 0
                                    )
                                }
                            }
                        }
                    })

                }
            }, 1000, 1000)
            // The listener gets the timer only after it has been scheduled, so what it receives is
            // already counting down.
            if (isFast) {
                (adListener as SplashAdListener).onFastADClosed(timer)
            }
        }

        /**
         * Builds a banner from layout_inmobi_ad_container. The ad's title and description fill two
         * text views, and its primary view is placed in the ad_img frame at 100 dp wide. A click
         * anywhere on the banner is passed to the SDK, which reports it and opens the landing
         * page.
         */
        private fun showBannerAd(
            activity: Activity,
            adContainer: ViewGroup?,
            inMobiNative: InMobiNative,
            adConfig: ADConfigBean,
            adListener: BaseAdListener?
        ) {
            val layout = adContainer ?: FrameLayout(activity)
            val bannerLayout = inflate(
                activity,
                R.layout.layout_inmobi_ad_container,
                null
            )
            val relativeLayout =
                bannerLayout.findViewById<RelativeLayout>(R.id.custom_banner_layout)
            // Only this section of the shared layout is turned on here; showChapterAd inflates the
            // same layout and turns on custom_chapter_ad instead.
            relativeLayout.visibility = View.VISIBLE
            // ad_position must be a numeric string, or parseInt throws NumberFormatException out
            // of this method. The reader chapter position gets a transparent background, and every
            // other position gets white.
            when (Integer.parseInt(adConfig.ad_position)) {
                ADConfigBean.POSITION_READER_CHAPTER_1 ->
                    relativeLayout.setBackgroundColor(Color.TRANSPARENT)
                else -> {
                    relativeLayout.setBackgroundColor(Color.WHITE)
                }
            }
            val adImg = bannerLayout.findViewById<FrameLayout>(R.id.ad_img)
            val adTitle = bannerLayout.findViewById<TextView>(R.id.tv_ad_title)
            val desc = bannerLayout.findViewById<TextView>(R.id.tv_ad_desc)
            adTitle.text = inMobiNative.adTitle
            desc.text = inMobiNative.adDescription
            adImg.removeAllViews()
            // The image width is 100 dp, converted to pixels by dip2px.
            adImg.addView(
                inMobiNative.getPrimaryViewOfWidth(
                    activity.application.applicationContext,
                    adImg, adImg, dip2px(activity, 100f)
                )
            )

            // The old content is destroyed and removed only after the new banner is fully built,
            // and then the new banner is put in its place.
            destroyAd(layout)
            layout.removeAllViews()
            layout.addView(bannerLayout)

            bannerLayout.setOnClickListener {
                inMobiNative.reportAdClickAndOpenLandingPage()
            }
            layout.tag = inMobiNative
            adListener?.onAdLoadSucceeded(layout)
            adListener?.onBackAd(inMobiNative)
        }

        /**
         * Fills a layout resource chosen by the caller. The cover image is hidden, title and
         * description go into book_title and desc, and a 90 dp primary view goes into
         * ad_container. Unlike the other show methods, the inflated view is not added to
         * adContainer; the listener receives it detached through onAdLoadSucceeded.
         */
        private fun showMiddleImageAd(
            activity: Activity,
            adContainer: ViewGroup?,
            inMobiNative: InMobiNative,
            layoutID: Int,
            adListener: BaseAdListener?
        ) {
            // With attachToRoot false, adContainer only supplies layout params, and it may be
            // null, in which case the root's XML layout params are not applied.
            val bannerLayout =
                LayoutInflater.from(activity).inflate(layoutID, adContainer, false)
            val coverImg = bannerLayout.findViewById<ImageView>(R.id.cover)
            coverImg.visibility = View.GONE
            val adImg = bannerLayout.findViewById<FrameLayout>(R.id.ad_container)
            val adTitle = bannerLayout.findViewById<TextView>(R.id.book_title)
            val desc = bannerLayout.findViewById<TextView>(R.id.desc)
            // The ?. calls let a layout leave out these text views; cover and ad_container must
            // exist, or the null from findViewById throws a NullPointerException.
            adTitle?.text = inMobiNative.adTitle
            desc?.text = inMobiNative.adDescription
            // destroyAd receives the possibly null container itself, not the FrameLayout fallback
            // that the other show methods use.
            destroyAd(adContainer)
            adImg.removeAllViews()
            adImg.addView(
                inMobiNative.getPrimaryViewOfWidth(
                    activity.application.applicationContext,
                    adImg, adImg, dip2px(activity, 90f)
                )
            )
            // Here the tag goes on the inflated view rather than on the container.
            bannerLayout.tag = inMobiNative
            adListener?.onAdLoadSucceeded(bannerLayout)
            adListener?.onBackAd(inMobiNative)
        }

        /**
         * Builds the chapter ad from the custom_chapter_ad section of the same shared layout. It
         * holds a primary view at full screen width, the ad's icon loaded into tv_ad_icon, and a
         * title that is shown only when it is not empty.
         */
        private fun showChapterAd(
            activity: Activity,
            adContainer: ViewGroup?,
            inMobiNative: InMobiNative,
            adConfig: ADConfigBean,
            adListener: BaseAdListener?
        ) {
            val layout = adContainer ?: FrameLayout(activity)
            val bannerLayout = inflate(
                activity,
                R.layout.layout_inmobi_ad_container,
                null
            )
            val relativeLayout =
                bannerLayout.findViewById<RelativeLayout>(R.id.custom_chapter_ad)
            relativeLayout.visibility = View.VISIBLE
            val adContent = bannerLayout.findViewById<FrameLayout>(R.id.ad_content)
            val adTitle = bannerLayout.findViewById<TextView>(R.id.ad_title)
            val desc = bannerLayout.findViewById<ImageView>(R.id.tv_ad_icon)
            // TextUtils.isEmpty treats null and "" alike, so a missing title leaves ad_title at
            // the visibility set in the layout.
            if (!TextUtils.isEmpty(inMobiNative.adTitle)) {
                adTitle?.text = inMobiNative.adTitle
                adTitle.visibility = View.VISIBLE
            }
            // The icon URL is loaded into the tv_ad_icon image with GlideImageLoader's empty
            // config.
            GlideImageLoader.load(inMobiNative.adIconUrl, desc, GlideImageLoader.getEmptyConfig())

            adContent.removeAllViews()
            adContent.addView(
                inMobiNative.getPrimaryViewOfWidth(
                    activity.application.applicationContext,
                    adContent,
                    adContent,
                    getScreenWidth(activity)
                )
            )

            // As with the banner, the swap into the container happens only after the new view is
            // complete.
            destroyAd(layout)
            layout.removeAllViews()
            layout.addView(bannerLayout)
            bannerLayout.setOnClickListener {
                inMobiNative.reportAdClickAndOpenLandingPage()
            }
            layout.tag = inMobiNative
            adListener?.onAdLoadSucceeded(layout)
            adListener?.onBackAd(inMobiNative)
        }

        /**
         * adStyle: 0开屏，1banner，2中间图，3章节
         */
        fun fetchAd(
            activity: Activity,
            adContainer: ViewGroup?,
            skipContainer: TextView?,
            adConfig: ADConfigBean,
            adStyle: Int,
            layout: Int,
            adListener: BaseAdListener?
        ) {
            // For style 0, the id may hold two comma-separated values: the first for screens at
            // least as wide as 9:16, the second for taller ones. For example, 1080x1920 gives
            // 0.5625 and picks the first, while 1080x2340 gives about 0.4615 and picks the second.
            val positionId: String = if (adStyle == 0) {
                if (adConfig.ad_position_id.contains(",")) {
                    // Values after the second are ignored; an empty piece, as from a trailing
                    // comma, fails the toLong below.
                    val positionIdParmas = adConfig.ad_position_id.split(",")
                    // Width is divided by height as a double, because integer division would give
                    // 0 on any portrait screen.
                    val screenRatio =
                        getScreenWidth(activity) / getScreenHeight(activity).toDouble()
                    if (screenRatio >= 9.0 / 16.0) {
                        positionIdParmas[0]
                    } else {
                        positionIdParmas[1]
                    }
                } else {
                    adConfig.ad_position_id
                }
            } else {
                adConfig.ad_position_id
            }
            // A non-numeric id ends the fetch here: styles other than 0 go to
            // AdUtils.fetchAdFailed with the same arguments, and splash calls onAdLoadFailed
            // directly. The load-failure callback and the timeout split the same way.
            val placementId = try {
                positionId.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
                if (adStyle != 0) {
                    fetchAdFailed(
                        activity,
                        adContainer,
                        adConfig,
                        adStyle,
                        layout,
                        adListener
                    )
                } else {
                    adListener?.onAdLoadFailed()
                }
                return
            }
            // Shared by the two load callbacks and the timeout runnable; whichever runs first sets
            // it, and the other two then do nothing.
            var isCallBackSuccess = false
            // Only the load callbacks and onAdClicked act; the other callbacks just log.
            val listener = object : NativeAdListener {
                override fun onAdLoadSucceeded(inMobiNative: InMobiNative) {
                    if (!isCallBackSuccess) {
                        isCallBackSuccess = true
                        choiceAdShow(
                            activity,
                            adContainer,
                            skipContainer,
                            inMobiNative,
                            adStyle,
                            layout,
                            adListener,
                            adConfig
                        )
                    }
                }

                // The failure status code and message are logged even when the timeout or a
                // success has already settled the request.
                override fun onAdLoadFailed(
                    inMobiNative: InMobiNative,
                    status: InMobiAdRequestStatus
                ) {
                    Log.i("inmobiAdUtils", "onAdLoadFailed : ${status.statusCode}   ${status.message}")
                    if (!isCallBackSuccess) {
                        isCallBackSuccess = true
                        if (adStyle != 0) {
                            fetchAdFailed(
                                activity,
                                adContainer,
                                adConfig,
                                adStyle,
                                layout,
                                adListener
                            )
                        } else {
                            adListener?.onAdLoadFailed()
                        }
                    }
                }

                override fun onAdFullScreenWillDisplay(ad: InMobiNative?) {
                    Log.i("inmobiAdUtils", "onAdFullScreenWillDisplay")
                }

                override fun onAdStatusChanged(ad: InMobiNative) {
                    Log.i("inmobiAdUtils", "onAdStatusChanged")
                }

                override fun onAdImpressed(ad: InMobiNative) {
                    Log.i("inmobiAdUtils", "onAdImpressed")
                }

                override fun onMediaPlaybackComplete(ad: InMobiNative) {
                    Log.i("inmobiAdUtils", "onMediaPlaybackComplete")
                }

                override fun onUserWillLeaveApplication(ad: InMobiNative?) {
                    Log.i("inmobiAdUtils", "onUserWillLeaveApplication")
                }

                // For styles other than 0, a click records ad_click and ad_request, destroys the
                // clicked ad and calls fetchAd again with the same arguments, so the slot loads a
                // new ad. A splash click only records ad_click and informs the listener.
                override fun onAdClicked(ad: InMobiNative) {
                    Log.i("inmobiAdUtils", "onAdClicked")
                    adListener?.onAdClicked()
                    pVUVAd("ad_click", adConfig)
                    if (adStyle != 0) {
                        pVUVAd("ad_request", adConfig)
                        ad.destroy()
                        fetchAd(
                            activity,
                            adContainer,
                            skipContainer,
                            adConfig,
                            adStyle,
                            layout,
                            adListener
                        )
                    }
                }

                override fun onAdFullScreenDisplayed(ad: InMobiNative?) {
                    Log.i("inmobiAdUtils", "onAdFullScreenDisplayed")
                }

                override fun onUserSkippedMedia(ad: InMobiNative) {
                    Log.i("inmobiAdUtils", "onUserSkippedMedia")
                }

                override fun onAdFullScreenDismissed(ad: InMobiNative?) {
                    Log.i("inmobiAdUtils", "onAdFullScreenDismissed")
                }
            }
            // The ad is built with the application context rather than the activity, and with the
            // placement id parsed above.
            nativeAd = InMobiNative(
                activity.application.applicationContext,
                placementId,
                listener
            )
            // The label lets the delayed runnable refer to this native ad as this@ad, since a
            // plain this inside the anonymous Runnable means the Runnable.
            nativeAd?.run ad@{
                setDownloaderEnabled(true)
                load()
                // Fall back after the timeout if no load callback has arrived yet
                Handler().postDelayed(object : Runnable {
                    // After 2500 ms with no callback, isReady decides: a ready ad is shown as if
                    // it had loaded, and otherwise the usual failure path runs. Handler() binds to
                    // the calling thread's Looper, so fetchAd has to be called on a thread that
                    // has one.
                    override fun run() {
                        Log.i("inmobiAdUtils", "广告是否准备好："+isReady)
                        if (!isCallBackSuccess) {
                            isCallBackSuccess = true
                            if (isReady) {
                                choiceAdShow(
                                    activity,
                                    adContainer,
                                    skipContainer,
                                    this@ad,
                                    adStyle,
                                    layout,
                                    adListener,
                                    adConfig
                                )
                            } else {
                                if (adStyle != 0) {
                                    fetchAdFailed(
                                        activity,
                                        adContainer,
                                        adConfig,
                                        adStyle,
                                        layout,
                                        adListener
                                    )
                                } else {
                                    adListener?.onAdLoadFailed()
                                }
                            }
                        }
                    }
                }, 2500)

            }
        }

        /**
         * Records ad_show on every call, even for a style outside 0 to 3; such a style builds no
         * view and calls no listener method.
         */
        fun choiceAdShow(
            activity: Activity,
            adContainer: ViewGroup?,
            skipContainer: TextView?,
            inMobiNative: InMobiNative,
            adStyle: Int,
            layoutID: Int,
            adListener: BaseAdListener?,
            adConfig: ADConfigBean
        ) {
            Log.i("InmobiAdUtils", "onAdLoadSucceeded===${inMobiNative.customAdContent.toString()}")
            pVUVAd("ad_show", adConfig)
            // Only style 2 uses layoutID, and only styles 1 and 3 pass adConfig on; style 0 is the
            // only one that uses skipContainer.
            when (adStyle) {
                0 -> {
                    showSplashAd(
                        activity,
                        adContainer,
                        skipContainer,
                        inMobiNative,
                        adListener
                    )
                }
                1 -> {
                    showBannerAd(
                        activity,
                        adContainer,
                        inMobiNative,
                        adConfig,
                        adListener
                    )
                }
                2 -> {
                    showMiddleImageAd(
                        activity,
                        adContainer,
                        inMobiNative,
                        layoutID,
                        adListener
                    )
                }
                3 -> {
                    showChapterAd(
                        activity,
                        adContainer,
                        inMobiNative,
                        adConfig,
                        adListener
                    )
                }
            }
        }

        /**
         * Loads an InMobi interstitial with reward callbacks. The loaded ad goes to the caller
         * through onBackAd, and onAdLoadSucceeded is reported only when the reward action
         * completes. Load failures are logged and reported through onAdLoadFailed, with no
         * fallback.
         */
        fun fetchRewardedVideoAd(
            activity: Activity,
            container: ViewGroup?,
            adConfig: ADConfigBean,
            adListener: BaseAdListener?
        ) {
            // Without a container, the FrameLayout created here is what onAdLoadSucceeded delivers
            // once the reward is earned; this method never puts any content into it.
            val contentLayout = container ?: FrameLayout(activity)

            // Load success, load failure, display and reward completion have effects; every other
            // event only logs.
            val listener = object : InterstitialAdListener2 {
                override fun onAdDisplayed(ad: InMobiInterstitial?) {
                    Log.i("inMobi_video_ad", "onAdDisplayed")
                    // ad_show is recorded when the interstitial actually displays, not when it
                    // loads.
                    pVUVAd("ad_show",adConfig)
                }

                override fun onAdWillDisplay(ad: InMobiInterstitial?) {
                    Log.i("inMobi_video_ad", "onAdWillDisplay")
                }

                override fun onUserLeftApplication(ad: InMobiInterstitial?) {
                    Log.i("inMobi_video_ad", "onUserLeftApplication")
                }

                override fun onAdDisplayFailed(ad: InMobiInterstitial?) {
                    Log.i("inMobi_video_ad", "onAdDisplayFailed")
                }

                override fun onAdInteraction(
                    ad: InMobiInterstitial?,
                    interactionParams: MutableMap<Any, Any>?
                ) {
                    Log.i("inMobi_video_ad", "onAdInteraction")
                }

                override fun onAdLoadFailed(
                    ad: InMobiInterstitial?,
                    status: InMobiAdRequestStatus?
                ) {
                    Log.i("inMobi_video_ad", "onAdLoadFailed : ${status?.statusCode}   ${status?.message}")
                    // No fallback provider is tried here, unlike the native path.
                    adListener?.onAdLoadFailed()
                }

                override fun onAdRewardActionCompleted(
                    ad: InMobiInterstitial?,
                    rewards: MutableMap<Any, Any>?
                ) {
                    Log.i("inMobi_video_ad", "onAdRewardActionCompleted")
                    // In this flow the listener's onAdLoadSucceeded signals an earned reward,
                    // which can come long after the load.
                    adListener?.onAdLoadSucceeded(contentLayout)
                }

                override fun onAdDismissed(ad: InMobiInterstitial?) {
                    Log.i("inMobi_video_ad", "onAdDismissed")
                }

                override fun onAdLoadSucceeded(ad: InMobiInterstitial?) {
                    Log.i("inMobi_video_ad", "onAdLoadSucceeded")
                    // The caller receives the interstitial itself; nothing in this method calls
                    // show, so displaying it is left to whoever handles onBackAd.
                    ad?.let {
                        adListener?.onBackAd(it)
                    }
                }

                override fun onAdReceived(ad: InMobiInterstitial?) {
                    Log.i("inMobi_video_ad", "onAdReceived")
                }

            }

            // The placement id is the configured ad_position_id; a non-numeric one gives 0, which
            // InMobi answers with a load failure.
            val video = InMobiInterstitial(activity, adConfig.ad_position_id?.toLongOrNull() ?: 0L, listener)
            // Unlike fetchAd, there is no timeout and no once-only flag, so each SDK callback
            // reaches the listener directly.
            video.load()
        }

    }
}
