package com.renmelio.common.fastread.doudou.common.business.ad;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Runs a task on the main thread at once and then every REFRESH_SECONDS (the reader's banner ad
 * refresh) until stopped.
 */
public class AdTimerHelper {
    private static final long REFRESH_SECONDS = 30;
    private final Runnable mTask;
    private Disposable mDisposable;

    public AdTimerHelper(Runnable task) {
        mTask = task;
    }

    public void startTimer() {
        stopTimer();
        mDisposable = Observable.interval(0, REFRESH_SECONDS, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> mTask.run());
    }

    public void stopTimer() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }
}
