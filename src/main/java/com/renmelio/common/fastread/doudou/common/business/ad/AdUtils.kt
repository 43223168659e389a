/*
 * Turns an ad position number into a loaded ad. fetchAdUtil looks the position up, and fetchAd
 * counts an ad_request and dispatches on the numeric ad_type to the Toutiao, InMobi or Luomi path.
 * A path that ends without an ad calls fetchAdFailed, which re-enters fetchAd with the type chain
 * shifted by one. The container's tag is state shared between renderers and destroyAd: what a
 * renderer leaves there is released before the next ad replaces the container's children. Toutiao
 * requests without a container get a new FrameLayout, while every Luomi style needs the caller's
 * container.
 */
package com.renmelio.common.fastread.doudou.common.business.ad

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.sdk.openadsdk.AdSlot
import com.hz.yl.b.mian.CenBanner
import com.hz.yl.b.mian.HaSplash
import com.hz.yl.b.mian.HmNative
import com.inmobi.ads.InMobiNative
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.AD_SPLASH_TT
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.AD_TIME_OUT
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.FetchFeedAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.FetchFullScreenVideoAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.NativeBannerAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.RewardedVideoAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.TTAdManagerHolder
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.TouTiaoSplashAdListener
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils

/**
 * The ad hub: finds the configuration of an ad position and has the configured SDK load it into
 * the container; the SDK's listener reports to the caller's BaseAdListener. When an SDK has no ad,
 * the position's second and then third ad type are tried before onAdLoadFailed.
 */
class AdUtils {

    companion object {

        /**
         * adStyle: 0开屏，1banner，2中间图，3章节/信息流，4激励视频，5全屏视频
         * layout: the item layout of a native ad (styles 2 and 3 of InMobi and Luomi), 0 for none.
         */
        @JvmStatic
        fun fetchAdUtil(activity: Activity, adContainer: ViewGroup?, skipView: TextView?, position: Int,
                        adStyle: Int, layout: Int, adListener: BaseAdListener?) {
            // The position is looked up by its decimal string; position 12, for example, reads the
            // entry keyed "12".
            val adConfig = ADConfigs.showAD(position.toString())
            // 没有配置（或已关闭）的广告位直接失败，调用方照常继续
            if (adConfig == null) {
                adListener?.onAdLoadFailed()
                return
            }
            fetchAd(activity, adContainer, skipView, adConfig, adStyle, layout, adListener)
        }

        private fun fetchAd(activity: Activity, adContainer: ViewGroup?, skipView: TextView?, adConfig: ADConfigBean,
                            adStyle: Int, layout: Int, adListener: BaseAdListener?) {
            // This is counted before dispatch, so each attempt in a fallback chain adds its own
            // ad_request: a position that fails on three types reports three requests.
            pVUVAd("ad_request", adConfig)
            // ad_type arrives as a string. A null or non-numeric value parses to null and, like an
            // unknown number, goes straight to fetchAdFailed, so a bad first type still lets the
            // second one be tried.
            when (adConfig.ad_type?.toIntOrNull()) {
                ADConfigBean.TYPE_TODAYNEWS -> fetchTouTiaoAd(activity, adContainer, adConfig, adStyle, layout, adListener)
                // Styles 4 and 5 use InMobi's video loader, which takes no skip view or item
                // layout; every other style uses its general loader.
                ADConfigBean.TYPE_INMOBI -> if (adStyle == 4 || adStyle == 5) {
                    InmobiAdUtils.fetchRewardedVideoAd(activity, adContainer, adConfig, adListener)
                } else {
                    InmobiAdUtils.fetchAd(activity, adContainer, skipView, adConfig, adStyle, layout, adListener)
                }
                ADConfigBean.TYPE_LUOMI -> fetchLuoMiAd(activity, adContainer, skipView, adConfig, adStyle, layout, adListener)
                else -> fetchAdFailed(activity, adContainer, adConfig, adStyle, layout, adListener)
            }
        }

        /**
         * The current ad type had no ad: tries the second ad type (the third moves up behind it),
         * or reports the failure when there is none.
         */
        @JvmStatic
        fun fetchAdFailed(activity: Activity, adContainer: ViewGroup?, adConfig: ADConfigBean, adStyle: Int,
                          layout: Int, adListener: BaseAdListener?) {
            // An empty or null second type ends the chain, so this is where onAdLoadFailed fires
            // after the last fallback.
            if (TextUtils.isEmpty(adConfig.second_ad_type)) {
                adListener?.onAdLoadFailed()
                return
            }
            // The clone is shifted instead of adConfig, so the caller's object keeps its original
            // type order.
            val nextConfig = adConfig.clone()
            // Example: types A, B, C become B, C and none. The next failure tries C, and the one
            // after that finds no second type and reports the failure. Position ids move with
            // their types.
            nextConfig.ad_type = adConfig.second_ad_type
            nextConfig.ad_position_id = adConfig.second_ad_position_id
            nextConfig.second_ad_type = adConfig.third_ad_type
            nextConfig.second_ad_position_id = adConfig.third_ad_position_id
            // Without clearing, the clone would keep C in the third slot, and a failing C would be
            // retried without end.
            nextConfig.third_ad_type = null
            nextConfig.third_ad_position_id = null
            // Fallbacks pass no skipView, so only the first attempt can wire a splash's skip
            // button.
            fetchAd(activity, adContainer, null, nextConfig, adStyle, layout, adListener)
        }

        /**
         * A self-rendered Toutiao native banner for the same configuration (also what a failed
         * Toutiao feed falls back to); its failure goes on to fetchAdFailed.
         */
        @JvmStatic
        fun fetchRenderAd(activity: Activity, adContainer: ViewGroup?, adConfig: ADConfigBean, adStyle: Int,
                          layout: Int, adListener: BaseAdListener?) {
            // Without a caller container, the ad is rendered into a fresh FrameLayout that the
            // caller reaches only through the listener.
            val container = adContainer ?: newContainer(activity)
            TTAdManagerHolder.getInstance(activity).createAdNative(activity)
                    .loadNativeAd(touTiaoAdSlot(activity, adConfig),
                            NativeBannerAdListener(activity, container, adConfig, adListener, adStyle, layout))
        }

        private fun fetchTouTiaoAd(activity: Activity, adContainer: ViewGroup?, adConfig: ADConfigBean, adStyle: Int,
                                   layout: Int, adListener: BaseAdListener?) {
            val container = adContainer ?: newContainer(activity)
            val adNative = TTAdManagerHolder.getInstance(activity).createAdNative(activity)
            // Style 1 goes through fetchRenderAd. Styles 2, 3 and any unlisted number take the
            // feed loader together with the item layout.
            when (adStyle) {
                0 -> adNative.loadSplashAd(touTiaoAdSlot(activity, adConfig),
                        TouTiaoSplashAdListener(adListener, container, adConfig), AD_TIME_OUT)
                1 -> fetchRenderAd(activity, container, adConfig, adStyle, layout, adListener)
                4 -> adNative.loadRewardVideoAd(touTiaoAdSlot(activity, adConfig),
                        RewardedVideoAdListener(adListener, container, adConfig))
                5 -> adNative.loadFullScreenVideoAd(touTiaoAdSlot(activity, adConfig),
                        FetchFullScreenVideoAdListener(adListener, container, adConfig))
                else -> adNative.loadFeedAd(touTiaoAdSlot(activity, adConfig),
                        FetchFeedAdListener(activity, adConfig, container, adListener, adStyle, layout))
            }
        }

        /**
         * A container for an ad fetched without one (a video ad, or an ad the caller takes from
         * onAdLoadSucceeded).
         */
        private fun newContainer(activity: Activity): ViewGroup {
            val frameLayout = FrameLayout(activity)
            frameLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return frameLayout
        }

        private fun touTiaoAdSlot(activity: Activity, adConfig: ADConfigBean): AdSlot {
            // Every slot asks for one ad and accepts images up to the full screen size from
            // DisplayUtils, so a banner slot asks for the same size as a splash.
            return AdSlot.Builder()
                    .setCodeId(adConfig.ad_position_id)
                    .setImageAcceptedSize(DisplayUtils.getScreenWidth(activity), DisplayUtils.getScreenHeight(activity))
                    .setAdCount(1)
                    .build()
        }

        private fun fetchLuoMiAd(activity: Activity, adContainer: ViewGroup?, skipView: TextView?, adConfig: ADConfigBean,
                                 adStyle: Int, layout: Int, adListener: BaseAdListener?) {
            // Without a container, a splash falls through to the native branch, which also needs
            // one, and ends in fetchAdFailed.
            if (adStyle == 0 && adContainer != null) {
                HaSplash(activity, adContainer, skipView, LuoMiSplashAdListener(adListener, adConfig), true)
            } else if (adStyle == 1 && adContainer != null) {
                showLuoMiBanner(activity, adContainer, adConfig, adListener)
            } else if (adContainer != null && layout != 0 && adListener != null) {
                HmNative(activity, adConfig.ad_position_id, NativeAdListener(activity, adContainer, adConfig, adStyle, layout, adListener), 1)
            } else {
                // 洛米只有开屏、banner和自定义布局的原生广告
                fetchAdFailed(activity, adContainer, adConfig, adStyle, layout, adListener)
            }
        }

        private fun showLuoMiBanner(activity: Activity, adContainer: ViewGroup, adConfig: ADConfigBean, adListener: BaseAdListener?) {
            val banner = CenBanner(activity)
            // The old ad is released before its views go, because destroyAd reads the container's
            // tag, not its children.
            destroyAd(adContainer)
            adContainer.removeAllViews()
            adContainer.addView(banner)
            banner.setOnClickListener {
                adListener?.onAdClicked()
                pVUVAd("ad_click", adConfig)
            }
            adListener?.onBackAd(banner)
            adListener?.onAdLoadSucceeded(adContainer)
            pVUVAd("ad_show", adConfig)
        }

        /**
         * Releases the ad shown in the container (the ad a renderer left in its tag).
         */
        @JvmStatic
        fun destroyAd(adContainer: View?) {
            // An InMobiNative in the tag is destroyed and the Toutiao splash marker is only
            // cleared; any other tag is left as it is.
            val ad = adContainer?.tag
            if (ad is InMobiNative) {
                ad.destroy()
                adContainer.tag = null
            } else if (AD_SPLASH_TT == ad) {
                adContainer.tag = null
            }
        }

        /**
         * Counts an ad event: ad_request, ad_show or ad_click.
         */
        @JvmStatic
        fun pVUVAd(type: String, adConfig: ADConfigBean) {
            // Events of a fallback carry the shifted type and position id, because the cloned
            // config is what gets passed in.
            AdPresenter.pvuvAd(type, adConfig)
        }
    }
}
