/*
 * Reports a message click to the server. The message id and list position are sent as form fields
 * to the click endpoint through an asynchronous Retrofit call. The call returns nothing to the
 * caller: a response is only logged, and a failure is ignored.
 */
package com.renmelio.novel.fastread.doudou.module.message.utils;

import android.util.Log;

import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.novel.fastread.doudou.module.message.retrofit.MessageApi;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageUtils {

    public static void countMessageClick(String messageId, int position) {
        RetrofitHelper instance = RetrofitHelper.getInstance();
        Map<String, String> params = new HashMap<>();
        // Both fields are sent as strings; for example, position 0 is sent as "0".
        params.put("position", position + "");
        params.put("message_id", messageId);
        Call<ResponseBody> call = instance.createService(MessageApi.class).countMessage(params);
        // enqueue runs the request off the calling thread and delivers the callbacks later, so
        // this method returns immediately.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null)
                    Log.d("wcy", response.toString());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }
}
