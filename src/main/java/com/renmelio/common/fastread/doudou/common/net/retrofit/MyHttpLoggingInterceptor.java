/*
 * A thin wrapper. The constructor builds one HttpLoggingInterceptor around the given logger, and
 * every intercept call is passed to it unchanged. The response, and any IOException, therefore
 * come straight from the delegate.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 请求日志拦截器: 交给 okhttp 的 HttpLoggingInterceptor 输出, setLevel 返回自身以便链式添加
 */
public class MyHttpLoggingInterceptor implements Interceptor {

    private final HttpLoggingInterceptor mDelegate;

    public MyHttpLoggingInterceptor(HttpLoggingInterceptor.Logger logger) {
        mDelegate = new HttpLoggingInterceptor(logger);
    }

    /**
     * The level can be changed at any time after construction; it applies to the requests that
     * follow.
     */
    public MyHttpLoggingInterceptor setLevel(HttpLoggingInterceptor.Level level) {
        mDelegate.setLevel(level);
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return mDelegate.intercept(chain);
    }
}
