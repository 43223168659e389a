/*
 * Receives native ad load results and turns the first returned ad into a view inflated from the
 * given layout, then hands that view, its cover and title views and this listener to
 * NativeAdShowRunnable on the UI thread. Empty results and load errors both pass every constructor
 * argument unchanged to AdUtils.fetchAdFailed.
 */
package com.renmelio.common.fastread.doudou.common.business.ad

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.hz.yl.b.HhInfo
import com.hz.yl.b.mian.NativeListener
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.util.Utils

internal class NativeAdListener(private val activity: Activity, val adContainer: ViewGroup, val adConfig: ADConfigBean, private val adStyle: Int, private val layout: Int, val adListener: BaseAdListener) : NativeListener {

    /**
     * 加载成功回调
     * list [com.hz.yl.b.HhInfo]
     */
    override fun LoadSuccess(list: List<HhInfo>?) {

        Log.i("LuoMi_Native", "LoadSuccess  size: " + list?.size)
        // An empty list is treated like a load error.
        if (Utils.isEmptyList(list)) {
            AdUtils.fetchAdFailed(activity,adContainer, adConfig, adStyle, layout, adListener)
        } else {

            // Only the first ad is used; any further entries are ignored.
            val adInfo = list!![0]
            val inflater = LayoutInflater.from(activity)
            // attachToRoot is false, so the view is not yet added to adContainer but gets its
            // layout params.
            val adItemView = inflater.inflate(layout, adContainer, false)
            // The layout must contain a cover ImageView and a book_title TextView, or these casts
            // throw.
            val coverImage = adItemView.findViewById<View>(R.id.cover) as ImageView
            val titleTv = adItemView.findViewById<View>(R.id.book_title) as TextView
            Log.i("LuoMi_Native", "imageUrl: " + adInfo.imgurl + " title: " + adInfo.wenzi)

            //切换到主线程展示广告视图
            activity.runOnUiThread(NativeAdShowRunnable(adInfo, coverImage, titleTv, adItemView, this))
        }
    }

    /**
     * 加载失败回调
     */
    override fun LoadError(s: String?) {
        Log.i("LuoMi_Native", "onError $s")
        AdUtils.fetchAdFailed(activity,adContainer, adConfig, adStyle, layout, adListener)
    }


}
