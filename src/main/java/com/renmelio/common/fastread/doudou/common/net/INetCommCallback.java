/*
 * Result callback: onResponse carries the data; onError carries a code and a message.
 */
package com.renmelio.common.fastread.doudou.common.net;

/**
 * 网络请求的通用回调
 */
public interface INetCommCallback<T> {
    void onResponse(T data);

    void onError(int code, String msg);
}
