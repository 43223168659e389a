/*
 * An Rx Observer for BaseResult streams. onSubscribe keeps the Disposable so onResponse
 * implementations can dispose it. onNext sorts each result into success or failure. The Throwable
 * onError maps stream errors to the same code-and-message callback. Subclasses implement
 * onResponse and may override onError(int, String), which by default only logs.
 */
package com.renmelio.common.fastread.doudou.common.net.rx;

import android.util.Log;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * 统一处理 BaseResult: status.code 为 0 时回调 onResponse, 其它情况(错误码、无返回、网络异常)回调 onError(code, msg)
 */
public abstract class BaseObserver<T> implements Observer<BaseResult<T>> {
    private static final String TAG = "BaseObserver";

    protected Disposable mDisposable;

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
    }

    @Override
    public void onNext(BaseResult<T> baseResult) {
        // Both checks run before status is dereferenced, so a null result or a missing status
        // reaches onError with code -1 instead of throwing.
        if (!BaseResult.isNotNull(baseResult) || baseResult.result.status == null) {
            onError(-1, "no data");
            return;
        }
        if (baseResult.result.status.code != 0) {
            onError(baseResult.result.status.code, baseResult.result.status.msg);
            return;
        }
        // An exception thrown by onResponse is routed through onError(Throwable) rather than back
        // into RxJava. It keeps its code when it is an ApiException or HttpException, and
        // otherwise gets -1.
        try {
            onResponse(baseResult, baseResult.result.data, mDisposable);
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onError", e);
        if (e instanceof BaseResult.ApiException) {
            onError(((BaseResult.ApiException) e).code, e.getMessage());
        } else if (e instanceof HttpException) {
            // HTTP failures keep their status code, for example 404.
            onError(((HttpException) e).code(), e.getMessage());
        } else {
            // Network and other errors carry no code, so -1 is used together with the exception's
            // message.
            onError(-1, e.getMessage());
        }
    }

    /**
     * Nothing to do, since onNext already handled each response.
     */
    @Override
    public void onComplete() {
    }

    public abstract void onResponse(BaseResult<T> baseResult, T data, Disposable disposable);

    public void onError(int code, String msg) {
        Log.w(TAG, "code: " + code + " msg: " + msg);
    }
}
