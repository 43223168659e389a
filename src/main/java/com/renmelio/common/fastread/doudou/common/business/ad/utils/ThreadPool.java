/*
 * Runs Runnables on RxJava schedulers, either once, after a delay or repeatedly, and returns the
 * Disposable so the caller can cancel work that has not yet run. Overloads without a scheduler use
 * Schedulers.computation(), and overloads without an error handler pass the exception to Log.e
 * with the text "pool error". Every chain ends in one of the three methods that take a scheduler,
 * a runnable and an error handler, and these do the scheduling. Those methods wrap the task so
 * that any Exception it throws goes to the handler, and an Exception thrown by the handler itself
 * is dropped.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.utils;

import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import sjj.alog.Log;

public final class ThreadPool {

    private ThreadPool() {

    }

    /**
     * 添加队列空闲监听
     */
    public static Disposable addIdleHandler(@NonNull MessageQueue.IdleHandler idleHandler, long time) {
        // Runs on the main thread so that Looper.myQueue() returns the main looper's queue. The
        // idle handler is only registered after the given delay, and disposing the result before
        // then stops it from being added.
        return ThreadPool.submit(AndroidSchedulers.mainThread(), () -> Looper.myQueue().addIdleHandler(idleHandler), time);
    }

    public static Disposable addIdleHandler(@NonNull MessageQueue.IdleHandler idleHandler) {
        // Same as above with no delay. Registration is still posted to the main thread rather than
        // done inside this call.
        return ThreadPool.submit(AndroidSchedulers.mainThread(), () -> Looper.myQueue().addIdleHandler(idleHandler), 0);
    }

    public static Disposable submit(@NonNull Scheduler scheduler, @NonNull Runnable runnable, @NonNull Consumer<Throwable> onError) {
        return scheduler.scheduleDirect(() -> {
            // Only Exception subclasses are caught, so an Error thrown by the task passes out of
            // the wrapper.
            try {
                runnable.run();
            } catch (Exception e) {
                try {
                    onError.accept(e);
                } catch (Exception ex) {
                }
            }
        });
    }
    public static Disposable submit(@NonNull Runnable runnable, @NonNull Consumer<Throwable> onError) {
        return submit(Schedulers.computation(), runnable, onError);
    }

    public static Disposable submit(@NonNull Scheduler scheduler, @NonNull Runnable runnable) {
        return submit(scheduler, runnable, e -> Log.e("pool error", e));
    }
    public static Disposable submit(@NonNull Runnable runnable) {
        return submit(Schedulers.computation(), runnable);
    }
    public static Disposable submit(@NonNull Scheduler scheduler, @NonNull Runnable runnable, long delayInMilliSecond, @NonNull Consumer<Throwable> onError) {
        // A negative delay is treated as 0, so the task runs as soon as the scheduler allows.
        delayInMilliSecond = delayInMilliSecond < 0 ? 0 : delayInMilliSecond;
        return scheduler.scheduleDirect(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                try {
                    onError.accept(e);
                } catch (Exception ex) {
                }
            }
        }, delayInMilliSecond, TimeUnit.MILLISECONDS);
    }
    /**
     * @param delayInMilliSecond 延迟毫秒
     */
    public static Disposable submit(@NonNull Runnable runnable, long delayInMilliSecond, @NonNull Consumer<Throwable> onError) {
        return submit(Schedulers.computation(), runnable, delayInMilliSecond, onError);
    }

    public static Disposable submit(@NonNull Scheduler scheduler, @NonNull Runnable runnable, long delayInMilliSecond) {
        return submit(scheduler, runnable, delayInMilliSecond, e -> Log.e("pool error", e));
    }
    /**
     * @param delayInMilliSecond 延迟毫秒
     */
    public static Disposable submit(@NonNull Runnable runnable, long delayInMilliSecond) {
        return submit(Schedulers.computation(), runnable, delayInMilliSecond);
    }

    public static Disposable submit(@NonNull Scheduler scheduler, @NonNull Runnable runnable, long initialDelayInMilliSecond, long periodInMilliSecond, @NonNull Consumer<Throwable> onError) {
        initialDelayInMilliSecond = initialDelayInMilliSecond < 0 ? 0 : initialDelayInMilliSecond;
        // Negative values become 0 for both the first delay and the period. For example,
        // submit(task, -5, 1000) starts at once and repeats every 1000 ms.
        periodInMilliSecond = periodInMilliSecond < 0 ? 0 : periodInMilliSecond;
        // Each run is wrapped, so an Exception in one run goes to onError and the next period
        // still fires.
        return scheduler.schedulePeriodicallyDirect(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                try {
                    onError.accept(e);
                } catch (Exception ex) {
                }
            }
        }, initialDelayInMilliSecond, periodInMilliSecond, TimeUnit.MILLISECONDS);
    }

    /**
     * @param periodInMilliSecond        重复周期毫秒
     * @param initialDelayInMilliSecond 多久后执行(毫秒)
     */
    public static Disposable submit(@NonNull Runnable runnable, long initialDelayInMilliSecond, long periodInMilliSecond, @NonNull Consumer<Throwable> onError) {
        return submit(Schedulers.computation(), runnable, initialDelayInMilliSecond, periodInMilliSecond, onError);
    }

    public static Disposable submit(@NonNull Scheduler scheduler, @NonNull Runnable runnable, long initialDelayInMilliSecond, long periodInMilliSecond) {
        return submit(scheduler, runnable, initialDelayInMilliSecond, periodInMilliSecond, e -> Log.e("pool error", e));
    }
    /**
     * @param periodInMilliSecond        重复周期毫秒
     * @param initialDelayInMilliSecond 多久后执行(毫秒)
     */
    public static Disposable submit(@NonNull Runnable runnable, long initialDelayInMilliSecond, long periodInMilliSecond) {
        return submit(Schedulers.computation(), runnable, initialDelayInMilliSecond, periodInMilliSecond);
    }
}
