/*
 * Builds a banner view from the first ad in a Toutiao native ad load. It inflates a layout and
 * fills in the title, the description and a cover image whose width depends on the image mode. It
 * then replaces whatever adContainer held, reports success to adListener, and registers the
 * container with the SDK as both the click view and the creative view. A flag shared by both click
 * callbacks lets only the first click reach AdTouTiaoUtils.onAdClicked. Load errors go to
 * AdUtils.fetchAdFailed with the same config, style and layout.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import kotlin.jvm.internal.Ref

class NativeBannerAdListener(private val activity: Activity, private val adContainer: ViewGroup,
                             private val adConfig: ADConfigBean, private val adListener: BaseAdListener?,
		private val adStyle: Int, private val layout: Int)
    : TTAdNative.NativeAdListener {

    override fun onNativeAdLoad(ttNativeAdList: MutableList<TTNativeAd>?) {
        Log.i("toutiao_native_banner", "onNativeAdLoad")

        // A null or empty list returns with no callback at all, so adListener hears neither
        // success nor failure for this load.
        if (Utils.isEmptyList(ttNativeAdList)) {
            return
        }

        // Only the first ad is used and any others are dropped; the non-null assertion relies on
        // isEmptyList having rejected null.
        val ttNativeAd = ttNativeAdList!![0]
        Log.i("toutiao_native_banner", "imageMode " + ttNativeAd.imageMode)

        var rootView : View?
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_tt_ad_native_banner, adContainer, false)

        // parseInt throws if ad_position is not a decimal integer. Only POSITION_READER_CHAPTER_1
        // gets a transparent background; every other position is white.
        val position = Integer.parseInt(adConfig.ad_position)
        if (position != ADConfigBean.POSITION_READER_CHAPTER_1) {
            rootView.setBackgroundColor(Color.WHITE)
        } else {
            rootView.setBackgroundColor(Color.TRANSPARENT)
        }

        val iconView = rootView.findViewById<View>(R.id.ad_image) as ImageView
        val titleView = rootView.findViewById<View>(R.id.ad_title) as TextView
        val descView = rootView.findViewById<View>(R.id.ad_desc) as TextView
        val closeBtn = rootView.findViewById<View>(R.id.ad_close) as ImageView

        // The same closeBtn is also passed to registerViewForInteraction below, so the dislike
        // wiring and the SDK both act on it.
        AdTouTiaoUtils.bindDislikeAction(activity, ttNativeAd, closeBtn, adContainer, adListener)

        // The SDK text wins, then the config text, then an empty string; the description below
        // follows the same order.
        titleView.text = ttNativeAd.title ?: adConfig.title ?: ""

        descView.text = ttNativeAd.description ?: adConfig.description ?: ""
        // With no images, iconView keeps the size from the layout and nothing is loaded into it.
        if (!Utils.isEmptyList(ttNativeAd.imageList)){
            // Height is 50dp in pixels. For example, at density 3 that is 150px, which gives 150 ×
            // 1.52 = 228px wide for modes 2, 4 and any other mode, and 150 × 1.78 = 267px wide for
            // mode 3.
            val height = DisplayUtils.dip2px(activity, 50f)
            val coverWidth: Double
            when(ttNativeAd.imageMode) {
                2, 4 -> {
                    coverWidth = height * 1.52
                }
                3 -> {
                    coverWidth = height * 1.78
                }
                else -> {
                    coverWidth = height * 1.52
                }
            }

            // toInt truncates the fractional width.
            val layoutParams = FrameLayout.LayoutParams(coverWidth.toInt(), height)
            iconView.layoutParams = layoutParams

            val image = ttNativeAd.imageList[0]
            // Only the first image is tried; if it is invalid, the view stays empty and later
            // images are not used.
            if (image.isValid) {
                GlideImageLoader.load(image.imageUrl, iconView, GlideImageLoader.getEmptyConfig())
            }
        }

        // The previous ad is destroyed and removed before the new view is added, so success is
        // reported only once the banner is attached.
        AdUtils.destroyAd(adContainer)
        adContainer.apply { removeAllViews() }
        adContainer.addView(rootView)
        adListener?.onAdLoadSucceeded(adContainer)

        // the same list serves as click and creative views
        val clickViewList = ArrayList<View>().apply { add(adContainer) }
        // The flag is set before the ad null check and is never reset, so this banner forwards at
        // most one click, whichever callback fires first.
        val isClicked = Ref.BooleanRef().apply { element = false }

        ttNativeAd.registerViewForInteraction(
                adContainer,
                clickViewList,
                clickViewList,
                closeBtn,
                object : TTNativeAd.AdInteractionListener {
                    override fun onAdClicked(view: View, ad: TTNativeAd?) {
                        if (isClicked.element) return
                        isClicked.element = true

                        if (ad != null) {
                            Log.i("toutiao_native_banner", "onAdClicked")
                            AdTouTiaoUtils.onAdClicked(activity, adContainer, adConfig, adStyle, layout, adListener)
                        }
                    }

                    override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {
                        if (isClicked.element) return
                        isClicked.element = true

                        if (ad != null) {
                            Log.i("toutiao_native_banner", "onAdCreativeClick")
                            AdTouTiaoUtils.onAdClicked(activity, adContainer, adConfig, adStyle, layout, adListener)
                        }
                    }

                    // Every show with a non-null ad logs ad_show; repeated shows are counted each
                    // time.
                    override fun onAdShow(ad: TTNativeAd?) {
                        if (ad != null) {
                            Log.i("toutiao_native_banner", "onAdShow")
                            AdUtils.pVUVAd("ad_show", adConfig)
                        }
                    }
                }
        )
    }

    override fun onError(code: Int, message: String?) {
        Log.i("toutiao_native_banner", "onError code: $code  message: $message")

        AdUtils.fetchAdFailed(activity, adContainer, adConfig, adStyle, layout, adListener)
    }
}
