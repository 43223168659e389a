/*
 * Turns the first ad of a feed-ad load into a view, puts it in adContainer and registers it for
 * clicks. onFeedAdLoad picks a layout by imageMode, fills in text, icon and images, and mounts the
 * view. The shared Ref.BooleanRef and this listener go to NativeBannerAdInteractionListener, which
 * reads activity, adContainer, adConfig, adStyle, layout and adListener from it when a click comes
 * in. On a load error, the same constructor values are passed to AdUtils.fetchRenderAd as a
 * fallback.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.makeramen.roundedimageview.RoundedImageView
import kotlin.jvm.internal.Ref

private const val TAG = "toutiao_feed"

/**
 * Description: 信息流广告监听回调
 */
class FetchFeedAdListener(val activity: Activity,
                          val adConfig: ADConfigBean,
                          val adContainer: ViewGroup,
                          val adListener: BaseAdListener?,
                          val adStyle: Int,
                          val layout: Int) : TTAdNative.FeedAdListener {

    override fun onFeedAdLoad(list: MutableList<TTFeedAd>?) {
        Log.i(TAG, "onFeedAdLoad")

        // An empty or null list returns without touching the container or adListener, so any ad
        // already shown stays in place.
        if (Utils.isEmptyList(list)) {
            return
        }

        // Only the first ad is used; any others in the list are ignored.
        val ad = list!![0]

        val view: View

        // Any imageMode other than 2 to 5 returns here, before the container is changed, so the
        // old content stays visible and no success callback fires.
        when (ad.imageMode) {
            //小图
            2 -> {
                view = View.inflate(activity, R.layout.layout_tt_ad_small_pic, null)
            }

            //大图
            3 ->
                view = View.inflate(activity, R.layout.layout_tt_ad_large_pic, null)

            //组图
            4 ->
                view = View.inflate(activity, R.layout.layout_tt_ad_group_pic, null)

            //视频
            5 ->
                view = View.inflate(activity, R.layout.layout_tt_ad_large_video, null)

            else -> return
        }

        // adTitle and adView are used without safe calls, so every inflated layout is expected to
        // contain ad_title and ad_detail_btn; the other views may be absent and are null-checked.
        val adTitle = view.findViewById<TextView>(R.id.ad_title)
        val adDesc = view.findViewById<TextView>(R.id.ad_desc)
        val adSource = view.findViewById<TextView>(R.id.ad_source)
        val adIcon = view.findViewById<RoundedImageView>(R.id.ad_icon)
        val adImage = view.findViewById<ImageView>(R.id.ad_image)
        val adImage1 = view.findViewById<ImageView>(R.id.ad_image1)
        val adImage2 = view.findViewById<ImageView>(R.id.ad_image2)
        val adVideo = view.findViewById<FrameLayout>(R.id.ad_video)
        val adView = view.findViewById<TextView>(R.id.ad_detail_btn)
        val adClose = view.findViewById<ImageView>(R.id.ad_close)

        adClose?.setOnClickListener { }

        // Falls back from the SDK title to the configured title, then to an empty string.
        adTitle.text = ad.title ?: adConfig.title ?: ""

        adDesc?.text = ad.description ?: adConfig.description ?: ""

        // TextUtils.equals treats two nulls as equal, so the source is set only when it differs
        // from the title; otherwise the layout's own text stays.
        if (!TextUtils.equals(ad.title, ad.source)) {
            adSource?.text = ad.source ?: ""
        }

        adIcon?.let {
            // The icon view is made visible only for a valid icon; otherwise it keeps whatever
            // visibility the layout gives it.
            if (ad.icon != null && ad.icon.isValid) {
                it.visibility = View.VISIBLE

                GlideImageLoader.load(ad.icon.imageUrl, it, GlideImageLoader.getEmptyConfig())
            }
        }

        // The button label depends on interactionType: 4 shows download text, 5 shows call text,
        // and every other value shows the details text.
        when (ad.interactionType) {
            //营销引导类型
            4 -> {
                adView.text = "立即下载"
            }

            5 -> {
                adView.text = "立即拨打"
            }

            else -> {
                adView.text = "查看详情"
            }
        }

        when (ad.imageMode) {
            //小图
            2 -> {
                Log.i(TAG, "小图类型广告： ${ad.imageList?.getOrNull(0)?.imageUrl}")
                if (!Utils.isEmptyList(ad.imageList)) {
                    val image = ad.imageList[0]

                    if (adImage != null && image.isValid) {
                        GlideImageLoader.load(image.imageUrl, adImage, GlideImageLoader.getEmptyConfig())
                    }
                }
            }

            //大图
            3 -> {
                Log.i(TAG, "大图类型广告： ${ad.imageList?.getOrNull(0)?.imageUrl}")
                if (!Utils.isEmptyList(ad.imageList)) {
                    val image = ad.imageList[0]

                    if (adImage != null && image.isValid) {
                        GlideImageLoader.load(image.imageUrl, adImage, GlideImageLoader.getEmptyConfig())
                    }
                }
            }

            //组图
            4 -> {
                Log.i(TAG, "组图类型广告：${ad.imageList?.getOrNull(1)?.imageUrl}")
                // At least three images are needed here; with one or two images none of the three
                // slots is loaded.
                if (!Utils.isEmptyList(ad.imageList) && ad.imageList.size > 2) {
                    val image = ad.imageList[0]
                    val image1 = ad.imageList[1]
                    val image2 = ad.imageList[2]
                    if (adImage != null && image.isValid) {
                        GlideImageLoader.load(image.imageUrl, adImage, GlideImageLoader.getEmptyConfig())
                    }

                    if (adImage1 != null && image1.isValid) {
                        GlideImageLoader.load(image1.imageUrl, adImage1, GlideImageLoader.getEmptyConfig())
                    }

                    if (adImage2 != null && image2.isValid) {
                        GlideImageLoader.load(image2.imageUrl, adImage2, GlideImageLoader.getEmptyConfig())
                    }
                }
            }

            //视频
            5 ->  {
                Log.i(TAG, "视频类型广告： ${ad.imageList?.getOrNull(0)?.imageUrl}")

                if (adVideo != null) {
                    val view = ad.adView
                    // Android's addView throws if the child already has a parent, so an SDK video
                    // view that is still attached elsewhere is skipped, and no video listener is
                    // set.
                    if (view != null && view.parent == null) {
                        adVideo.removeAllViews()
                        adVideo.addView(view)

                        //监听视频
                        ad.setVideoAdListener(object : TTFeedAd.VideoAdListener {
                            override fun onVideoAdStartPlay(ad: TTFeedAd) {
                                Log.i(TAG, "onVideoAdStartPlay")
                            }

                            override fun onVideoError(errorCode: Int, extraCode: Int) {
                                Log.i(TAG, "onVideoError")
                            }

                            override fun onVideoAdPaused(ad: TTFeedAd) {
                                Log.i(TAG, "onVideoAdPaused")
                            }

                            override fun onVideoLoad(ad: TTFeedAd) {
                                Log.i(TAG, "onVideoLoad")
                            }

                            override fun onVideoAdContinuePlay(ad: TTFeedAd) {
                                Log.i(TAG, "onVideoAdContinuePlay")
                            }
                        })
                    }
                }
            }
        }

        // The previous ad in the container is destroyed before its views are removed.
        AdUtils.destroyAd(adContainer)
        adContainer.removeAllViews()
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the container resizes to fit the new ad
        // view.
        adContainer.layoutParams.height = -2
        adContainer.addView(view)

        // Success is reported before registerViewForInteraction runs, so the listener already sees
        // the filled container when it is called.
        adListener?.onAdLoadSucceeded(adContainer)

        //注册广告交互的容器
        val container = ArrayList<View>()
        container.add(adContainer)

        //可点击的交互区域
        val clickViews = ArrayList<View>()
        clickViews.add(adView)

        // A new flag is made for each load and shared by both click callbacks of the interaction
        // listener, so each loaded ad reports at most one click.
        val isClicked = Ref.BooleanRef()
        isClicked.element = false

        // The whole container is the interaction root, but only the button is passed as a click
        // view.
        ad.registerViewForInteraction(adContainer, container, clickViews, NativeBannerAdInteractionListener(isClicked, this))
    }

    override fun onError(code: Int, message: String?) {
        Log.i(TAG, "onError code: $code  message: $message")

        // Instead of only logging, the load falls back to AdUtils.fetchRenderAd with the same
        // activity, container, config, style, layout and listener.
        AdUtils.fetchRenderAd(activity, adContainer, adConfig, adStyle, layout, adListener)
    }
}
