/*
 * Looks up an ARouter provider by class for Java callers; implTakeIf hands any found provider to a
 * Consumer and does nothing when none is found.
 */
package com.renmelio.common.fastread.doudou.common.business.utils

import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.launcher.ARouter
import io.reactivex.functions.Consumer

class ARouterServices {

    companion object {

        @JvmStatic
        fun <T : IProvider> impl(clazz: Class<T>): T? = ARouter.getInstance().navigation(clazz)

        @JvmStatic
        @Throws(Exception::class)
        fun <T : IProvider> implTakeIf(clazz: Class<T>, runnable: Consumer<T>) {
            val provider = impl(clazz)
            if (provider != null) {
                // Exceptions thrown by the consumer propagate to the caller.
                runnable.accept(provider)
            }
        }

    }
}
