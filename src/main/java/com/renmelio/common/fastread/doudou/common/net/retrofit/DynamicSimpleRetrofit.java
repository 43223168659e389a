package com.renmelio.common.fastread.doudou.common.net.retrofit;

/**
 * 域名可动态替换的请求类: 与 SimpleRetrofit 同样取 MAIN_HOST (没有时取 R.string.host),
 * 单独缓存, RetrofitHelper.clear() 后按新的域名重新创建
 */
public class DynamicSimpleRetrofit extends SimpleRetrofit {

    public static DynamicSimpleRetrofit getInstance() {
        return getInstance(DynamicSimpleRetrofit.class, DynamicSimpleRetrofit::new);
    }
}
