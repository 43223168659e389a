/*
 * Offers two ways to read a response. BaseObserver checks isNotNull and the status itself. data()
 * turns a missing status or a non-zero code into an ApiException that carries the code.
 */
package com.renmelio.common.fastread.doudou.common.net.bean;

/**
 * 统一的接口返回格式: {"result":{"status":{"code":0,"msg":""},"data":...}}
 */
public class BaseResult<T> {
    public BaseResultBean<T> result;

    /**
     * 有 result 时才算有效的返回, status 与 data 由调用者自己判断
     */
    public static boolean isNotNull(BaseResult<?> baseResult) {
        return baseResult != null && baseResult.result != null;
    }

    /**
     * 取出 data; 没有 status 或 status.code 不为 0 时抛出 ApiException
     */
    public T data() {
        // A missing result and a missing status both throw with code -1, the same code
        // BaseObserver uses for "no data".
        if (result == null || result.status == null) {
            throw new ApiException(-1, "no data");
        }
        if (result.status.code != 0) {
            throw new ApiException(result.status.code, result.status.msg);
        }
        return result.data;
    }

    @Override
    public String toString() {
        return "BaseResult{" +
                "result=" + result +
                '}';
    }

    /**
     * Unchecked, so data() can throw it from inside a stream function. BaseObserver reads the code
     * back out of it.
     */
    public static class ApiException extends RuntimeException {
        public final int code;

        public ApiException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
