package com.renmelio.common.fastread.doudou.app

import android.content.Context

/**
 * 应用的 Context, 即 MainApplication.getAppContext()
 */
val AppContext: Context
    get() = MainApplication.getAppContext()
