/*
 * Turns the app's wrapped JSON reply into one success or failure callback. The HTTP body must hold
 * a result, and that result must hold a status. A status code of 0 passes the data to onSuccess;
 * anything else goes to onFailure. Both paths end in onFinish.
 */
package com.renmelio.common.fastread.doudou.common.net;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 基础的请求回调处理类
 * <p>
 * 可以解析出统一的请求头错误信息
 * <p>
 */
public abstract class SuperCallBack<T> implements Callback<ResponseData<T>> {
    /**
     * A missing body or result logs the HTTP status code and fails. A non-zero status fails with
     * the server's message, and a missing status fails with a format error.
     */
    @Override
    public void onResponse(Call<ResponseData<T>> call, Response<ResponseData<T>> response) {
        ResponseData<T> data = response.body();
        if (data != null && data.getResult() != null) {
            ResponseData.ResultBean<T> result = data.getResult();
            if (result.getStatus() != null) {
                if (result.getStatus().getCode() == 0) {
                    onSuccess(call, result.getData());
                } else {
                    onFailure(call, new Throwable(result.getStatus().getMsg()));
                    // Each early return stops onFinish from running a second time, because the
                    // default onFailure already calls it.
                    return;
                }
            } else {
                onFailure(call, new Throwable("Unknown response data format"));
                return;
            }
        } else {
            Log.d(SuperCallBack.class.getSimpleName(), "onResponse - Status : " + response.code());
            onFailure(call, new Throwable("Unknown http parse error!"));
            return;
        }
        onFinish(call);
    }

    @Override
    public void onFailure(Call<ResponseData<T>> call, Throwable t) {
        // The success path reaches onFinish after onResponse, and every failure reaches it through
        // here.
        onFinish(call);
    }

    public void onFinish(Call<ResponseData<T>> call) {
    }

    public abstract void onSuccess(Call<ResponseData<T>> call, T data);

}
