/*
 * Supplies the Retrofit configuration for the error-log endpoints: an instance obtained through
 * the base class, with the base URL read from the log_host string resource and the OkHttp builder
 * left as given.
 */
package com.renmelio.common.fastread.doudou.common.business.errorlog.utils;

import okhttp3.OkHttpClient;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.net.retrofit.BaseRetrofit;

public class ErrorLogRetrofit extends BaseRetrofit {
    public static ErrorLogRetrofit getInstance() {
        return getInstance(ErrorLogRetrofit.class,ErrorLogRetrofit::new);
    }

    @Override
    protected String getBaseUrl() {
        return MainApplication.getAppContext().getString(R.string.log_host);
    }

    @Override
    protected OkHttpClient.Builder wrapOkHttpBuilder(OkHttpClient.Builder builder) {
        // Returns the builder unchanged, so no interceptors or timeouts are added for this host.
        return builder;
    }
}
