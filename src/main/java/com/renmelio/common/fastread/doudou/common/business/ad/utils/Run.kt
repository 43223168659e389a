/*
 * Invoking runs the wrapped callback; release separately sets the held bean's status to loaded.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.utils

class Run(private val bean: CacheAdBean, private val run: (() -> Unit)) : () -> Unit {
    override fun invoke() {
        run.invoke()
    }

    fun release() {
        bean.status = CacheAdBean.STATUS_LOADED
    }
}
