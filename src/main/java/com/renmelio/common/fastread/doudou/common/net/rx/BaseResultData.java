package com.renmelio.common.fastread.doudou.common.net.rx;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

import io.reactivex.functions.Function;

/**
 * 从 BaseResult 中取出 data, status.code 不为 0 时流以 ApiException 结束
 */
public class BaseResultData<T> implements Function<BaseResult<T>, T> {
    @Override
    public T apply(BaseResult<T> baseResult) throws Exception {
        return baseResult.data();
    }
}
