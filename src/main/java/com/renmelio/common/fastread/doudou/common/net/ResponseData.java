/*
 * ResultBean only adds getters for the status and data it inherits from BaseResultBean. getResult
 * returns null when no result was set, so callers check it before reading.
 */
package com.renmelio.common.fastread.doudou.common.net;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResultBean;
import com.renmelio.common.fastread.doudou.common.net.bean.StatusBean;

/**
 * 与 BaseResult 同样的返回格式, 供 Call 方式的请求 (SuperCallBack) 通过 getter 读取
 */
public class ResponseData<T> {
    private ResultBean<T> result;

    public ResultBean<T> getResult() {
        return result;
    }

    public static class ResultBean<T> extends BaseResultBean<T> {
        public StatusBean getStatus() {
            return status;
        }

        public T getData() {
            return data;
        }
    }
}
