/*
 * Retrofit setup that points at the Weibo API host, used for the profile request in SinaLogin. The
 * instance comes from BaseRetrofit.getInstance keyed by this class, and the OkHttp builder is
 * returned unchanged.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import okhttp3.OkHttpClient;

import com.renmelio.common.fastread.doudou.common.net.retrofit.BaseRetrofit;

public class SinaRetorfit extends BaseRetrofit{

    public static SinaRetorfit getInstance() {
        return getInstance(SinaRetorfit.class, SinaRetorfit::new);
    }


    @Override
    protected String getBaseUrl() {
        return "https://api.weibo.com/";
    }

    @Override
    protected OkHttpClient.Builder wrapOkHttpBuilder(OkHttpClient.Builder builder) {
        return builder;
    }
}
