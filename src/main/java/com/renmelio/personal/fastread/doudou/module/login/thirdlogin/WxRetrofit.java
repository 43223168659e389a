/*
 * Supplies the Retrofit setup for the WeChat API host: one shared instance from BaseRetrofit, a
 * base URL read from the wx_api_host string resource, and the OkHttp builder passed through
 * unchanged.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import okhttp3.OkHttpClient;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.net.retrofit.BaseRetrofit;
import com.renmelio.personal.fastread.doudou.R;

public class WxRetrofit extends BaseRetrofit {

    public static WxRetrofit getInstance() {
        return getInstance(WxRetrofit.class, WxRetrofit::new);
    }

    @Override
    protected String getBaseUrl() {
        return MainApplication.getAppContext().getString(R.string.wx_api_host);
    }

    @Override
    protected OkHttpClient.Builder wrapOkHttpBuilder(OkHttpClient.Builder builder) {
        return builder;
    }
}
