/*
 * Runs a callback on the Android main thread after a one-shot delay or at a fixed period, using
 * RxJava timers. Both methods store their subscription's Disposable in one shared static weak
 * reference, so cancel() disposes only the most recently started timer, and starting a new timer
 * replaces the handle to the previous one. The one-shot timer clears itself on completion or
 * error, but only while it is still the referenced one.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 描述:RxJava2 定时器
 */
public class RxTimerUtils {

    /**
     * Weak handle to the latest subscription. It is null before any timer starts and after
     * cancel() disposes it, and being weak it does not keep the Disposable alive by itself.
     */
    private static WeakReference<Disposable> mWeak;

    /**
     * seconds秒后执行next操作
     */
    public static void timer(long seconds, final IRxNext next) {
        Observable.timer(seconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    // Kept per subscriber so the terminal callbacks can tell whether mWeak still
                    // points to this timer or to a later one.
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mDisposable = d;
                        mWeak = new WeakReference<>(d);
                    }

                    @Override
                    public void onNext(@NonNull Long number) {
                        // A null callback is allowed; the timer then just elapses.
                        if (null != next) {
                            next.doNext(number);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The identity check stops a finished timer from cancelling a newer timer
                        // that has since replaced mWeak.
                        if (null != mWeak && mWeak.get() == mDisposable) {
                            cancel();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (null != mWeak && mWeak.get() == mDisposable) {
                            cancel();
                        }
                    }
                });
    }

    /**
     * 每隔seconds秒后执行next操作
     */
    public static void interval(long seconds, final IRxNext next) {
        // The initial delay equals the period, so there is no immediate first tick; with seconds =
        // 2, ticks arrive at 2 s, 4 s and 6 s carrying 0, 1 and 2.
        Observable.interval(seconds, seconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mWeak = new WeakReference<>(d);
                    }

                    @Override
                    public void onNext(@NonNull Long number) {
                        if (null != next) {
                            next.doNext(number);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 取消定时器
     */
    public static void cancel() {
        if (null != mWeak) {
            Disposable disposable = mWeak.get();
            // A handle that was already disposed or already collected is skipped, and mWeak is
            // then left unchanged.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                mWeak = null;
                Log.i("RxTimer", "========取消定时器========");

            }
        }
    }


    public interface IRxNext {
        void doNext(long number);
    }

}
