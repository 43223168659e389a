package com.renmelio.common.fastread.doudou.common.business.ad.utils

import android.widget.FrameLayout

/**
 * One preloaded ad of AdCache: its own container and where it is in its life.
 */
class CacheAdBean {
    var status: Int = STATUS_IDLE
    lateinit var adView: FrameLayout

    companion object {
        const val STATUS_IDLE = 0
        const val STATUS_LOADING = 1
        const val STATUS_LOADED = 2
        const val STATUS_USED = 3
    }
}
