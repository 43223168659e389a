/*
 * One shared observer that ignores subscription, items and completion and only logs the message of
 * an error. A failed fire-and-forget request therefore ends with a warning instead of an unhandled
 * error.
 */
package com.renmelio.common.fastread.doudou.common.net.rx;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 只发请求, 不关心结果时使用的 Observer (无状态, 可共用)
 */
public class NothingObserverUtils {

    public static final Observer<Object> nothingObserver = new Observer<Object>() {
        // The Disposable is not kept, so a request cannot be cancelled through this observer.
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Object o) {
        }

        @Override
        public void onError(Throwable e) {
            Log.w("NothingObserver", "onError: " + e.getMessage());
        }

        @Override
        public void onComplete() {
        }
    };
}
