package com.renmelio.common.fastread.doudou.common.net.retrofit;

import okhttp3.OkHttpClient;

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

    public static final String BASE_URL = "https://stats.example/";

    @Override
    protected OkHttpClient.Builder wrapOkHttpBuilder(OkHttpClient.Builder builder) {
        return builder;
    }
}
