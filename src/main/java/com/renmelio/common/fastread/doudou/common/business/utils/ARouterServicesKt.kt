/*
 * Reified Kotlin lookups of an ARouter provider by type: each runs its callback only when a
 * provider is found, then returns it, or null.
 */
@file:JvmName("ARouterServicesKt")

package com.renmelio.common.fastread.doudou.common.business.utils

import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.launcher.ARouter

inline fun <reified T : IProvider> impl(takeIf: (T) -> Unit = {  }): T? {
    val provider = ARouter.getInstance().navigation(T::class.java)
    if (provider != null) {
        takeIf(provider)
    }
    return provider
}

/**
 * Same as impl, but the callback gets the provider as its receiver.
 */
inline fun <reified T : IProvider> implTakeIf(takeIf: T.() -> Unit): T? {
    val provider = ARouter.getInstance().navigation(T::class.java)
    if (provider != null) {
        provider.takeIf()
    }
    return provider
}
