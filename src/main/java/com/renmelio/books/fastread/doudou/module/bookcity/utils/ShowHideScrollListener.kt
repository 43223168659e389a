/*
 * Tracks a RecyclerView's running vertical scroll total and posts ShowHideMainTabEvent on the
 * EventBus: code 2 once the total has grown past dhPx beyond the baseline, code 1 once it has
 * shrunk past it. When scrolling stops, code 1 is posted after two seconds unless scrolling
 * resumes first, since each scroll callback cancels the pending post.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.utils

import android.support.v7.widget.RecyclerView

import com.renmelio.common.fastread.doudou.common.business.ad.utils.ThreadPool
import com.renmelio.common.fastread.doudou.common.business.event.ShowHideMainTabEvent

import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper

import java.util.concurrent.atomic.AtomicReference

import org.greenrobot.eventbus.EventBus

class ShowHideScrollListener(private val dhPx: Int) : RecyclerView.OnScrollListener() {

    private var sum = 0
    private var baseline = 0
    /**
     * True after posting 2, false after posting 1, and null once the scroll reverses direction.
     */
    private var hide: Boolean? = null
    private val disposable: AtomicReference<Disposable> = AtomicReference<Disposable>()


    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        DisposableHelper.set(disposable, null)
        sum += dy

        // Example: with dhPx 100 and baseline 0, reaching sum 150 posts an event and moves the
        // baseline to 150.
        if (Math.abs(Math.abs(sum) - Math.abs(baseline)) > dhPx) { //使得滚动超过dpy一定的距离执行才生效
            if (sum > baseline) {  //滚动的实时值大于初始值时是上划操作
                hide = true
                EventBus.getDefault().post(ShowHideMainTabEvent(2));
            } else { //否则为下滑操作
                hide = false
                EventBus.getDefault().post(ShowHideMainTabEvent(1));
            }
            baseline = sum
        }

        if (hide == true && dy < 0) {
            hide = null
        } else if (hide == false && dy > 0) {
            hide = null
        }

        // While scrolling continues in the same direction, the baseline follows sum, so the next
        // event needs dhPx of travel back from the turning point.
        if (hide == true && dy > 0) {
            baseline = sum
        } else if (hide == false && dy < 0) {
            baseline = sum
        }
    }
    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            var event = ShowHideMainTabEvent(1);
            val d = ThreadPool.submit(Runnable {
                EventBus.getDefault().post(event);
            }, 2000)
            // Setting the held Disposable disposes any earlier pending post, so only one delayed
            // post is queued at a time.
            DisposableHelper.set(disposable, d);
        } else {
            DisposableHelper.set(disposable, null)
        }
    }



}
