/*
 * Keeps a small pool of preloaded ad containers for one ad position, so list rows can show an ad
 * at once instead of waiting for a fetch. Each CacheAdBean holds a FrameLayout and moves between
 * idle, loading, loaded and used states. checkCache keeps the count of loaded or loading entries
 * at cacheSize by reloading idle entries or adding new ones, and preloadAd runs the fetch on the
 * main thread under a 4-second retry timer. showAd moves a loaded container into a host layout,
 * waiting until scrolling stops; the recycle methods return containers to idle, and destroyAllAd
 * tears everything down.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.utils

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout

import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import sjj.alog.Log

/**
 * 广告预加载
 */
class AdCache @JvmOverloads constructor(
        val context: Activity,
        val position: Int,
        private val cacheSize: Int = 1,
        private val adCachedNotify: () -> Unit = {}
) {

    // Every container ever created stays in this list and is reused through its status; nothing is
    // removed except by destroyAllAd.
    private var mCacheAdViews: MutableList<CacheAdBean> = arrayListOf()
    // Tags log lines so output from several AdCache instances can be told apart.
    private val identityHash: Int = System.identityHashCode(this)
    // Holds the timeout and retry tasks so destroyAllAd can cancel any still pending.
    private val mDisposables: CompositeDisposable = CompositeDisposable()
    var adListener: BaseAdListener? = null

    /**
     * 创建复用的广告布局
     */
    private fun newAdCache(): CacheAdBean {
        // Returns an existing idle entry if there is one; a new entry starts as loading, though
        // preloadAd sets that state again anyway.
        mCacheAdViews.forEach {
            if (it.status == CacheAdBean.STATUS_IDLE) {
                return it
            }
        }
        val cacheAdBean = CacheAdBean()
        val frameLayout = FrameLayout(context)
        frameLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        cacheAdBean.adView = frameLayout
        cacheAdBean.status = CacheAdBean.STATUS_LOADING
        return cacheAdBean
    }

    /**
     * 预加载广告
     */
    private fun preloadAd(item: CacheAdBean) {
        Log.i("缓存广告 $identityHash")
        if (!mCacheAdViews.contains(item)) {
            mCacheAdViews.add(item)
        }
        item.status = CacheAdBean.STATUS_LOADING
        // If no success arrives within 4000 ms, the same entry is loaded again, which starts a
        // fresh timer and fetch.
        val watchDog = ThreadPool.submit(AndroidSchedulers.mainThread(), Runnable {//看门狗：超时未加载完成则重新加载
            Log.i("广告加载超时,重新加载" + " $identityHash")
            preloadAd(item)
        }, 4000)
        mDisposables.add(watchDog)

        fun fetchAd() {
            AdUtils.fetchAdUtil(context, item.adView as ViewGroup, null, position,  3, 0,
                    object : BaseAdListener {
                        override fun onAdLoadSucceeded(view: View?) {
                            // After destroyAllAd has emptied the list, a late success for a
                            // discarded entry is ignored.
                            if (!mCacheAdViews.contains(item)) return
                            item.status = CacheAdBean.STATUS_LOADED
                            Log.i("缓存广告成功" + " $identityHash")
                            checkCache()
                            mDisposables.remove(watchDog)
                            adCachedNotify.invoke()
                            adListener?.onAdLoadSucceeded(view)
                        }

                        override fun onAdLoadFailed() {
                            mDisposables.remove(watchDog)
                            // After 1000 ms a still-loading entry goes back to idle and checkCache
                            // picks it up again; with cacheSize 1 this retries the failed entry
                            // about once a second.
                            val disposable = ThreadPool.submit(AndroidSchedulers.mainThread(), Runnable {
                                Log.i("缓存广告失败" + " $identityHash")
                                if (item.status == CacheAdBean.STATUS_LOADING) {
                                    item.status = CacheAdBean.STATUS_IDLE
                                    checkCache()
                                }
                            }, 1000)
                            mDisposables.add(disposable)
                            adListener?.onAdLoadFailed()
                        }

                        override fun onAdClicked() {
                            adListener?.onAdClicked()
                        }

                        override fun onADClosed() {
                            adListener?.onADClosed()
                        }

                        override fun onBackAd(ad: Any) {
                            adListener?.onBackAd(ad)
                        }

                    })
        }

        // The fetch always runs on the main thread, either directly or posted to it.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            fetchAd()
        } else {
            ThreadPool.submit(AndroidSchedulers.mainThread(), Runnable {
                fetchAd()
            })
        }

    }

    /**
     * 检查缓存数量，不足时预加载广告
     */
    private fun checkCache() {
        // A null result from ADConfigs.showAD stops all preloading for this position.
        if (ADConfigs.showAD(position.toString()) == null) return
        // Used entries are not counted. Example: cacheSize 2 with one loaded and one used gives 1,
        // so an idle entry is reloaded or, if none exists, a new one is added.
        val i = mCacheAdViews.count { it.status == CacheAdBean.STATUS_LOADED || it.status == CacheAdBean.STATUS_LOADING }
        if (i >= cacheSize) {
            Log.i("广告缓存数量足够" + " $identityHash")
            return
        }
        mCacheAdViews.forEach {
            if (it.status == CacheAdBean.STATUS_IDLE) {
                Log.i("刷新已显示的广告" + " $identityHash")
                preloadAd(it)
                return
            }
        }
        Log.i("缓存的广告数量不足，增加缓存" + " $identityHash")
        preloadAd(newAdCache())
    }

    private var isIdle: Boolean = true
    private val runables: MutableMap<Int, Run> = mutableMapOf()
    // The caller must attach this to its RecyclerView; until it does, isIdle stays true and every
    // show runs at once.
    val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            isIdle = newState == RecyclerView.SCROLL_STATE_IDLE
            if (isIdle) {
                // Pending swaps queued during scrolling all run when scrolling settles.
                runables.forEach {
                    it.value.invoke()
                }
                runables.clear()
            }


        }
    }
    // Maps the identity hash of a root object to the host layouts that received ads under it.
    private val mHostAd: MutableMap<Int, MutableSet<FrameLayout>> = mutableMapOf()

    /**
     * 检查是否需要预加载广告
     */
    init {
        checkCache()
    }

    /**
     * 显示广告
     */
    fun showAd(adRoot: Any?, flAd: FrameLayout, adEmptyView: View?): Boolean {
        // When ads are off, any ad already shown in this host or root is recycled and false tells
        // the caller nothing was shown.
        if (ADConfigs.showAD(position.toString()) == null) {
            recycleAdHostView(adRoot)
            recycleAdView(flAd)
            return false
        }
        var result = false
        for (item in mCacheAdViews) {
            if (item.status == CacheAdBean.STATUS_LOADED) {
                // Marked used straight away so the checkCache call below counts it out and starts
                // loading a replacement.
                item.status = CacheAdBean.STATUS_USED
                flAd.alpha = 0f
                adEmptyView?.visibility = View.VISIBLE

                val r = Run(item) {
                    if (item.adView.parent != null) {
                        (item.adView.parent as FrameLayout).removeView(item.adView)
                    }
                    // The bean this host held before is destroyed and made idle so the pool can
                    // reload it.
                    val cacheAdBean = flAd.getTag(R.id.ad_cache)
                    if (cacheAdBean is CacheAdBean) {
                        AdUtils.destroyAd(cacheAdBean.adView as ViewGroup)
                        cacheAdBean.adView.removeAllViews()
                        cacheAdBean.status = CacheAdBean.STATUS_IDLE//回收
                        Log.i("回收广告" + " $identityHash")
                    }
                    flAd.alpha = 1f
                    adEmptyView?.let {
                        //占位视图淡出后设为INVISIBLE，保留其宽高
                        ThreadPool.submit(AndroidSchedulers.mainThread(), Runnable { it.visibility = View.INVISIBLE }, 800)
                        val animAlpha = AlphaAnimation(1f, 0f)
                        animAlpha.duration = 800
                        it.startAnimation(animAlpha)
                    }
                    Log.i("显示广告" + " $identityHash")
                    flAd.removeAllViews()
                    flAd.addView(item.adView)
                    flAd.setTag(R.id.ad_cache, item)
                    adRoot?.let { rootView ->
                        mHostAd.getOrPut(System.identityHashCode(rootView), {
                            mutableSetOf()
                        }).add(flAd)
                    }
                }
                if (isIdle)
                    r.invoke()
                else {
                    // Only the newest request for a given host layout stays queued; a replaced one
                    // is released.
                    runables.remove(System.identityHashCode(flAd))?.release()
                    runables[System.identityHashCode(flAd)] = r
                }
                result = true
                break
            }
        }
        checkCache()
        if (!result) Log.i("没有缓存广告" + " $identityHash")
        return result
    }

    fun recycleAdHostView(adRoot: Any?) {
        adRoot ?: return
        // Removing this root's set first means the scan below sees only the roots that remain.
        val remove = mHostAd.remove(System.identityHashCode(adRoot))
        remove?.apply {
            forEach { child ->
                var has = false
                for ((_, value) in mHostAd) {
                    value.forEach {
                        if (it === child) {
                            has = true
                        }
                    }
                }
                // A host layout still listed under another root is left in place. Example: if
                // roots A and B both hold it, recycling A keeps it.
                if (!has)
                    recycleAdView(child)
            }
            clear()
        }
    }

    /**
     * 回收广告
     */
    fun recycleAdView(flAd: FrameLayout?) {
        if (flAd == null) {
            return
        }
        val cacheAdBean = flAd.getTag(R.id.ad_cache)
        // The tag is cleared before recycling so this host no longer points at an entry the pool
        // may reuse.
        flAd.setTag(R.id.ad_cache, null)
        if (cacheAdBean is CacheAdBean) {
            AdUtils.destroyAd(cacheAdBean.adView as ViewGroup)
            flAd.removeView(cacheAdBean.adView)
            cacheAdBean.adView.removeAllViews()
            // This makes the entry available to checkCache again, but no reload is started from
            // here.
            cacheAdBean.status = CacheAdBean.STATUS_IDLE//回收
            Log.i("回收 CacheAdBean 避免泄露 name:${flAd.javaClass.simpleName}")
        }
    }



    /**
     * 销毁所有广告
     */
    fun destroyAllAd() {
        Log.i("销毁所有的广告" + " $identityHash")
        // Cancels pending timeout and retry tasks, so no reload starts after teardown.
        mDisposables.clear()
        mCacheAdViews.forEach { cacheAdBean ->
            val parent = cacheAdBean.adView.parent
            if (parent is ViewGroup) {
                parent.setTag(R.id.ad_cache, null)
                (parent as FrameLayout).removeView(cacheAdBean.adView)
            }
            AdUtils.destroyAd(cacheAdBean.adView as ViewGroup)
        }
        mCacheAdViews.clear()
        mHostAd.clear()
        // Queued swaps are dropped without running.
        runables.clear()
    }
}
