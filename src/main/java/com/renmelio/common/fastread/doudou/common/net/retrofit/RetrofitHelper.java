/*
 * A process-wide singleton created lazily with double-checked locking. The volatile field makes
 * the fully built instance visible to other threads before they skip the lock.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit;

/**
 * 创建 Service 的入口: 默认使用 SimpleRetrofit, 也可指定 BaseRetrofit 的子类;
 * Retrofit 实例按类缓存在 BaseRetrofit 中, clear 后按新的域名重新创建
 */
public class RetrofitHelper {

    private static volatile RetrofitHelper sInstance;

    public static RetrofitHelper getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitHelper.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitHelper();
                }
            }
        }
        return sInstance;
    }

    public <S> S createService(Class<S> serviceClass) {
        // Same as passing SimpleRetrofit.class.
        return createService(SimpleRetrofit.class, serviceClass);
    }

    public <R extends BaseRetrofit, S> S createService(Class<R> retrofitClass, Class<S> serviceClass) {
        // The retrofit class must have an accessible no-argument constructor, because the supplier
        // builds it through getDeclaredConstructor().newInstance().
        R retrofit = BaseRetrofit.getInstance(retrofitClass, () -> retrofitClass.getDeclaredConstructor().newInstance());
        return retrofit.createService(serviceClass);
    }

    /**
     * 域名改变后清除缓存的 Retrofit
     */
    public void clear() {
        BaseRetrofit.clearInstances();
    }
}
