/*
 * Provides the single Retrofit wrapper for the main data host. A runtime config value named
 * MAIN_HOST takes precedence, and the string resource is the fallback. For HTTPS hosts it limits
 * OkHttp to one TLS connection spec.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit;

import android.text.TextUtils;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.MainApplication;

import java.util.Collections;
import java.util.List;

/**
 * 常规的数据请求父类
 */
public class SimpleRetrofit extends BaseRetrofit {

    private String mHost;

    public static SimpleRetrofit getInstance() {
        return getInstance(SimpleRetrofit.class, SimpleRetrofit::new);
    }

    @Override
    protected String getBaseUrl() {
        //链接需要动态替换
        String main_host = MainApplication.getConfig("MAIN_HOST");
        // This is read on every call, but the Retrofit is built once, so a new host takes effect
        // only after clearInstances.
        return TextUtils.isEmpty(main_host) ? MainApplication.getAppContext().getString(R.string.host) : main_host;
    }

    @Override
    protected OkHttpClient.Builder wrapOkHttpBuilder(OkHttpClient.Builder builder) {
        String baseUrl = getBaseUrl();
        // This is a substring test, so any base URL containing "https" gets the TLS restriction.
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.contains("https")) {
            handleSsl(builder);
        }
        return builder;
    }

    private void handleSsl(OkHttpClient.Builder builder) {
        // The spec starts from MODERN_TLS and narrows it to TLS 1.0–1.2 and the listed suites.
        List<ConnectionSpec> specs = Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_1, TlsVersion.TLS_1_2, TlsVersion.TLS_1_0)
                .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256
                        , CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256
                        , CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256
                        , CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA
                        , CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA
                        , CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA
                        , CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256).build());
        // The list holds only this spec, so the client has no cleartext spec and allows only TLS
        // connections with these settings.
        builder.connectionSpecs(specs);
    }
}
