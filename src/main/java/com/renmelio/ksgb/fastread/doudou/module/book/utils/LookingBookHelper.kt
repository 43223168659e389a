/*
 * Checks whether a paid book is currently free for the reader and drives the notices and reader
 * refresh that follow from it. check requests the free-read feedback for a book and, on the main
 * thread, decides whether now lies in the free window, shows a one-time dialog, schedules or shows
 * the expiry toast, and reloads the reader when the stored free state flips. A lifecycle observer
 * disposes pending work on destroy and repeats the last check on resume if the request failed.
 * Per-book flags in SettingManager keep each notice from showing more than once.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.utils

import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import com.renmelio.books.fastread.doudou.module.book.bean.FreeReadFeedback
import com.renmelio.books.fastread.doudou.module.book.retrofit.BookService
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager
import com.renmelio.common.fastread.doudou.common.business.ad.utils.ThreadPool
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.util.isUserLogin
import com.renmelio.common.fastread.doudou.common.view.CustomDialog
import com.renmelio.ksgb.fastread.doudou.module.book.activity.AdBookReaderActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import me.drakeet.support.toast.ToastCompat
import sjj.alog.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LookingBookHelper(private val activity: AdBookReaderActivity) {

    private var feedbackDisposable: Disposable? = null
    /**
     * Set only by a failed request; makes the next ON_RESUME retry check with the last bookId.
     */
    private var reLoad = false
    private var expiryDisposable: Disposable? = null
    private var bookId = ""
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    init {
        activity.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                feedbackDisposable?.dispose()
                expiryDisposable?.dispose()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                if (reLoad) {
                    check(bookId)
                }
            }
        })
    }

    /**
     * 查看信息
     */
    fun check(bookId: String?) {
        // The earlier request and any scheduled expiry toast are dropped so only the latest call's
        // result acts.
        reLoad = false
        feedbackDisposable?.dispose()
        this.expiryDisposable?.dispose()
        // A null id stops here but leaves bookId at its previous value for a later retry.
        if (bookId == null) {
            return
        }
        this.bookId = bookId
        feedbackDisposable = RetrofitHelper.getInstance().createService(BookService::class.java)
            .getFreeReadFeedback(bookId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                reLoad = false
                val bean = it.data()
                Log.i(bean)
                // 可以看
                if (bean != null) {
                    // 一直有效
                    if ("0000-00-00 00:00:00" == bean.start_time) {
                        showDialog(bookId, bean)
                    } else {
                        var isFree = false
                        val now = Date()
                        val start = dateFormat.parse(bean.start_time)
                        // The window is inclusive at both ends, free when start <= now <= end; a
                        // time before start leaves isFree false and shows nothing.
                        if (!now.before(start)) {
                            val end = dateFormat.parse(bean.end_time)
                            // 还在时间范围内
                            if (!now.after(end)) {
                                isFree = true
                                // Delay until the window ends, e.g. end 10:00:00 with now 09:59:00
                                // gives 60000 ms, logged as 60 seconds.
                                val entTime = end.time - System.currentTimeMillis()
                                Log.i("到期时间 ${entTime / 1000}秒")
                                expiryDisposable = ThreadPool.submit(AndroidSchedulers.mainThread(), Runnable {
                                    // Same once-per-book guard as the expired branch, so the toast
                                    // appears once whether it comes from this timer or a later
                                    // check.
                                    if (!SettingManager.getInstance().isShowFreeExpired(bookId)
                                        && isUserLogin()
                                    ) {
                                        SettingManager.getInstance().setShowFreeExpired(bookId, true)
                                        ToastCompat.makeText(activity,"3天免费时效已到期",ToastCompat.LENGTH_LONG).show()
                                    }
                                }, entTime)
                                showDialog(bookId, bean)
                            }
                            // 时间到期
                            else {
                                if (!SettingManager.getInstance().isShowFreeExpired(bookId)
                                    && isUserLogin()
                                ) {
                                    SettingManager.getInstance().setShowFreeExpired(bookId, true)
                                    ToastCompat.makeText(activity,"3天免费时效已到期",ToastCompat.LENGTH_LONG).show()
                                }
                            }

                        }
                        val state = if (isFree) {
                            "1"
                        } else {
                            "0"
                        }
                        val preState = MMKVDefaultManager.getInstance().getFreeState(bookId)
                        // 不是第一次，并且状态变化，需要更新界面
                        if ("-1" != preState && state != preState) {
                            if (!activity.isFinishing) {
                                activity.resetReaderState()
                                activity.refreshReaderView()
                                activity.reloadChapter(false, false)
                            }
                        }
                        MMKVDefaultManager.getInstance().saveFreeState(bookId, state)
                    }
                } else {
                    // This flag is set when the free dialog was shown; a missing bean afterwards
                    // means the free period is over, so the toast shows once and the flag is
                    // cleared.
                    if (SettingManager.getInstance().getFreeReadFeedback(bookId)
                        && isUserLogin()
                    ) {
                        SettingManager.getInstance().setFreeReadFeedback(bookId, false)
                        ToastCompat.makeText(activity,"3天免费时效已到期",ToastCompat.LENGTH_LONG).show()
                    }
                }
            }, {
                Log.e("error $it", it)
                // The retry happens on the next ON_RESUME, not immediately.
                reLoad = true
            })
    }

    private fun showDialog(bookId: String, bean: FreeReadFeedback?) {
        // The dialog shows once per book for a logged-in user, until the null-bean path clears the
        // flag.
        if (!SettingManager.getInstance()
                .getFreeReadFeedback(bookId) && isUserLogin()
        ) {
            SettingManager.getInstance().setFreeReadFeedback(bookId, true)
            // The message falls back to 3 days when free_days is null.
            val days = bean?.free_days
            CustomDialog.show(activity, "温馨提示", "本书是收费书籍，小编偷偷的给您免费${
            days?.let {
                days
            } ?: 3}天，请尽快阅读哦！", object : CustomDialog.Callback {

                override fun onSure(dialog: Dialog?) {
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: Dialog?) {
                    dialog?.dismiss()
                }

            }, true)
        }
    }
}
