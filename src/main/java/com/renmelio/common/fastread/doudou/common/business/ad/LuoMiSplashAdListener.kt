/*
 * Relays the splash SDK's callbacks to an optional BaseAdListener and reports ad_show and ad_click
 * points for the given ad configuration through AdUtils.pVUVAd.
 */
package com.renmelio.common.fastread.doudou.common.business.ad

import android.util.Log
import com.hz.yl.b.mian.SplashListener
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean

internal class LuoMiSplashAdListener(private val adListener: BaseAdListener?, private val adConfig: ADConfigBean) : SplashListener {


    /**
     * When there is no ad, the caller is told the load failed, and no statistics point is sent.
     */
    override fun onNoAD(s: String?) {
        Log.i("LuoMi_Splash", "onNoAD:  $s")
        if (adListener != null) {
            adListener.onAdLoadFailed()
        }
    }

    override fun onPresent() {
        Log.i("LuoMi_Splash", "onPresent")
        adListener?.onADClosed()
        AdUtils.pVUVAd("ad_show", adConfig)
    }

    /**
     * The click point is sent even when no listener was given.
     */
    override fun OnClicked() {
        Log.i("LuoMi_Splash", "onClicked")
        if (adListener != null) {
            adListener.onAdClicked()
        }
        AdUtils.pVUVAd("ad_click", adConfig)
    }
}
