package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

//启动广告-头条广告
const val AD_SPLASH_TT = "ad_splash_tt"

/**
 * Compile-time constant, so Kotlin callers inline 3000 and need rebuilding on change.
 */
const val AD_TIME_OUT = 3000
