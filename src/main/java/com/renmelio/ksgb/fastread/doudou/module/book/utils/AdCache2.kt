/*
 * Keeps a small pool of reader ad containers, each a FrameLayout wrapped in a ReaderAdBean with
 * loaded and used flags. Construction starts a load chain: each successful load adds its bean to
 * adViews and starts the next preload while the pool is below preloadAdSize, so a failed load ends
 * the chain. showAd moves the first ready container into the caller's layout, then refreshAd
 * reloads the rest.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.ksgb.fastread.doudou.module.book.bean.ReaderAdBean

class AdCache2 (private val context: Activity,preloadAdSize: Int= 2) {
    var preloadAdSize = 2
    val adViews = mutableListOf<ReaderAdBean>()

    init {
        // The constructor argument replaces the field's initial 2 before the first preload starts.
        this.preloadAdSize = preloadAdSize
        preloadAd()
    }
    /**
     * 持续获取广告
     */
    fun preloadAd() {
        val adFrameLayout = FrameLayout(context)
        adFrameLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val readerAdBean = ReaderAdBean()
        readerAdBean.container = adFrameLayout
        readerAdBean.used = false
        loadAd(readerAdBean)
    }

    /**
     * 加载广告
     */
    fun loadAd(bean: ReaderAdBean) {
        // Destroys the container's previous ad first, so reloading a bean replaces its ad even
        // while the container is still shown from an earlier showAd.
        AdUtils.destroyAd(bean.container)
        bean.loaded = false
        AdUtils.fetchAdUtil(
            context,
            bean.container,
            null,
            11,
            3,
            0,
            object: BaseAdListener {
                override fun onAdClicked() {
                }

                override fun onADClosed() {
                }

                override fun onAdLoadFailed() {
                }

                override fun onAdLoadSucceeded(skView: View?) {
                    bean.loaded = true
                    bean.used = false
                    // A bean joins the pool only on its first success; when the pool is full, a
                    // reload success just resets the flags of a bean already in it.
                    if (adViews.size < preloadAdSize) {
                        if (adViews.none { it === bean }) adViews.add(bean)
                        if (adViews.size < preloadAdSize) {
                            preloadAd()
                        }
                    }
                }

                override fun onBackAd(ad: Any) {
                }

            })
    }

    /**
     * 展示广告
     */
    fun showAd(flAd: FrameLayout) {
        flAd.removeAllViews()
        var adBean: ReaderAdBean? = null
        // 挨个儿找没使用过的已经加载成功了的广告展示出来
        for (bean in adViews) {
            if (!bean.used && bean.loaded) {
                val frameLayout = bean.container
                // A view can have only one parent, so the container is detached from where it was
                // last shown.
                if (frameLayout.parent != null) {
                    (frameLayout.parent as FrameLayout).removeView(bean.container)
                }
                flAd.addView(bean.container)
                bean.used = true
                adBean = bean
                break
            }
        }
        refreshAd(adBean)
    }

    /**
     * 如果没加载成功的重新加载一下
     */
    fun refreshAd(bean: ReaderAdBean?) {
        // With bean null (nothing shown) every entry reloads, even ready ones; otherwise only used
        // or unloaded entries do. Example: pool [A used, B ready] and B shown: A reloads, B is
        // skipped.
        for (preBean in adViews) {
            if (preBean == bean) {
                continue
            }
            // 只要有用过的，或没有缓存成功过的重新加载一下
            if (bean != null && preBean.loaded && !preBean.used) {
                continue
            }
            loadAd(preBean)
        }
    }
    /**
     * 销毁广告缓存
     */
    fun destroyAllAd() {
        for (bean in adViews) {
            AdUtils.destroyAd(bean.container)
        }
        adViews.clear()
    }
}
