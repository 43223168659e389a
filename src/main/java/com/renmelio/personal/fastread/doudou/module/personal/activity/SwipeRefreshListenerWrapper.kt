/*
 * Wraps a Kotlin lambda as a SwipeRefreshLayout.OnRefreshListener and runs it on each refresh.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.support.v4.widget.SwipeRefreshLayout

internal class SwipeRefreshListenerWrapper(private val function: () -> Unit)
    : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        function.invoke()
    }
}
