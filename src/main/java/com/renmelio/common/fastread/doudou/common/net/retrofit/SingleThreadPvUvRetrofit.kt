/*
 * Replaces the call-adapter factory so that the RxJava2 calls it adapts subscribe on the single
 * shared worker thread from Schedulers.single().
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import retrofit2.CallAdapter
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class SingleThreadPvUvRetrofit(schedule: Scheduler = Schedulers.single()) : PvUvRetrofit() {

    override fun createSchedulerFactory(): CallAdapter.Factory {
        return RxJava2CallAdapterFactory.createWithScheduler(Schedulers.single())
    }
}
