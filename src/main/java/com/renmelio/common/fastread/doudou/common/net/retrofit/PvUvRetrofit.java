/*
 * Provides the single Retrofit wrapper for the statistics host, read from a string resource. The
 * OkHttp builder is passed through unchanged.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit;

import okhttp3.OkHttpClient;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.MainApplication;

/**
 * 用来做应用的统计功能
 */
public class PvUvRetrofit extends BaseRetrofit {

    public static PvUvRetrofit getInstance() {
        return getInstance(PvUvRetrofit.class, PvUvRetrofit::new);
    }

    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * Because this is static, it is set at class load, before the superclass constructor calls
     * getBaseUrl. It therefore needs the application context to exist by then.
     */
    public static final String BASE_URL = MainApplication.getAppContext().getString(R.string.stats_host);

    @Override
    protected OkHttpClient.Builder wrapOkHttpBuilder(OkHttpClient.Builder builder) {
        return builder;
    }
}
