package com.renmelio.common.fastread.doudou.common.business.ad

import android.view.View

/**
 * What an ad request reports back to its caller (see AdUtils.fetchAdUtil).
 */
interface BaseAdListener {

    /**
     * The SDK's ad object (a video ad to show, a native ad…), handed over as it loads.
     */
    fun onBackAd(ad: Any)

    fun onAdClicked()

    fun onADClosed()

    /**
     * The ad is shown in (or, for a video, rewarded through) the given view.
     */
    fun onAdLoadSucceeded(view: View?)

    /**
     * No ad for this request, after every configured fallback.
     */
    fun onAdLoadFailed()
}
