/*
 * Keeps one Retrofit wrapper per subclass in a 3-entry LRU cache. Each wrapper builds its Retrofit
 * once in its constructor, using the base URL and OkHttp builder supplied by the subclass.
 * Services from create are cached per wrapper in a 10-entry LRU, keyed by subclass, base URL and
 * service name. getInstance and getOrPut lock the class, so concurrent first calls build a single
 * instance. clearInstances drops every wrapper, so the next getInstance rebuilds with a freshly
 * read base URL.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit;

import android.util.Log;
import android.util.LruCache;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求工具基类
 */
public abstract class BaseRetrofit {

    private static final int DEFAULT_TIME_OUT = 12;

    /**
     * Holding 3 entries, this cache evicts the least recently used wrapper when a fourth subclass
     * is requested.
     */
    private static final LruCache<String, BaseRetrofit> instanceCache = new LruCache<>(3);

    /**
     * This pool is shared by every client built here, so all subclasses reuse one set of
     * connections.
     */
    protected static final ConnectionPool POOL = new ConnectionPool();

    private Retrofit mRetrofit;

    private final LruCache<String, Object> serviceCache = new LruCache<>(10);

    protected BaseRetrofit() {
        // Subclass overrides run here, during the superclass constructor, before subclass instance
        // fields are initialized. Their values must come from static fields or fresh lookups.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                // 设置数据解析器  
                .addConverterFactory(FormObjConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(createOkHttpClient())
                .addCallAdapterFactory(createSchedulerFactory())
                .build();
    }

    /**
     * 创建网络请求的Service
     */
    public <T> T createService(Class<T> serviceClass) {
        return create(serviceClass);
    }

    // 按 Retrofit 与 Service 类名缓存创建好的 Service
    public <T> T create(Class<T> serviceClass) {

        // A service built from an old base URL is never reused, because the key includes that URL.
        return (T) getOrPut(serviceCache, serverCacheKey(serviceClass.getName()),
                () -> mRetrofit.create(serviceClass));
    }

    /**
     * 创建数据处理调度器
     *
     * @return CallAdapter.Factory
     */
    protected CallAdapter.Factory createSchedulerFactory() {
        // Rx calls subscribe on the computation scheduler, so the HTTP work runs off the caller's
        // thread.
        return RxJava2CallAdapterFactory.createWithScheduler(Schedulers.computation());
    }

    /**
     * 创建okhttp
     */
    protected OkHttpClient createOkHttpClient() {

        OkHttpClient.Builder build = new OkHttpClient.Builder()
                .connectTimeout(provideTimeout(), TimeUnit.SECONDS)
                .readTimeout(provideTimeout(), TimeUnit.SECONDS)
                .writeTimeout(provideTimeout(), TimeUnit.SECONDS)
                .connectionPool(POOL);
        //处理数据拦截器
        build.addInterceptor(new FormObjConverterFactory.ObjConverterInterceptor());
        //通用参数拦截器
        build.addInterceptor(new CommonRequestParamsInterceptor());
        //log拦截器
        build.addInterceptor(new MyHttpLoggingInterceptor(message -> {
            Log.i("http", message);
        }).setLevel(HttpLoggingInterceptor.Level.BODY));

        //交给子类做处理
        return wrapOkHttpBuilder(build).build();
    }

    //okhttp  配置
    protected abstract OkHttpClient.Builder wrapOkHttpBuilder(OkHttpClient.Builder builder);

    /**
     * 子类完成对url设置
     */
    protected abstract String getBaseUrl();

    private String retrofitCacheKey() {
        return getClass().getName() + getBaseUrl();
    }

    private String serverCacheKey(String serviceName) {
        return retrofitCacheKey() + "=>" + serviceName;
    }

    protected static synchronized <T extends BaseRetrofit> T getInstance(Class<T> clazz, Callable<T> c) {
        String key = clazz.getName();
        // Creation runs under the class lock, and the nested getOrPut from the constructor
        // re-enters that lock safely.
        return (T) getOrPut(instanceCache, key, c::call);
    }

    // 缓存中没有时用 creator 创建并放入缓存
    private static synchronized <T, R> R getOrPut(LruCache<T, R> cache, T key, Callable<R> creator) {
        R ret = (R) cache.get(key);
        if (ret == null) {
            try {
                // Any exception from the creator is rethrown wrapped and unchecked, and nothing is
                // cached. LruCache.put rejects a null value, so a creator returning null also ends
                // up here.
                ret = creator.call();
                cache.put(key, ret);
            } catch (Exception e) {
                throw new RuntimeException("init map value err", e);
            }
        }
        return ret;
    }

    protected int provideTimeout() {
        // Used for connect, read and write alike: 12 seconds unless a subclass overrides it.
        return DEFAULT_TIME_OUT;
    }

    // 域名改变后清除缓存的实例, 下次按新的 baseUrl 创建
    static synchronized void clearInstances() {
        instanceCache.evictAll();
    }

}
