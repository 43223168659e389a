package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import okhttp3.OkHttpClient;

import com.renmelio.common.fastread.doudou.common.net.retrofit.BaseRetrofit;

public class WxRetrofit extends BaseRetrofit {

    public static WxRetrofit getInstance() {
        return getInstance(WxRetrofit.class, WxRetrofit::new);
    }

    @Override
    protected String getBaseUrl() {
        // Retrofit needs the trailing slash to resolve relative paths.
        return "https://api.weixin.qq.com/";
    }

    @Override
    protected OkHttpClient.Builder wrapOkHttpBuilder(OkHttpClient.Builder builder) {
        // Returns the builder unchanged, with no extra interceptors.
        return builder;
    }
}
