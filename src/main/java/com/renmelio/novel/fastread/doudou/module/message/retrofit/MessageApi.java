/*
 * Retrofit endpoints for messages. A GET fetches the sent-message list as an Observable of a
 * BaseResult-wrapped MessageBean list, with caller-supplied query parameters. A form-encoded POST
 * reports a click and returns a raw Call.
 */
package com.renmelio.novel.fastread.doudou.module.message.retrofit;

import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface MessageApi {

    @GET("yd/jpushmessageconfig/getsendmsglist")
    Observable<BaseResult<List<MessageBean>>> getUnreadMessage(@QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/yd/jpushmessage/click")
    Call<ResponseBody> countMessage(@FieldMap Map<String, String> map);
}
