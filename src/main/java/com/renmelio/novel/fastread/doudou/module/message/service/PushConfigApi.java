/*
 * Retrofit endpoints for reading and changing push settings. Each call returns an RxJava
 * Observable of a BaseResult.
 */
package com.renmelio.novel.fastread.doudou.module.message.service;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.novel.fastread.doudou.module.message.bean.PushResultBean;
import com.renmelio.novel.fastread.doudou.module.message.bean.PushSettingBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface PushConfigApi {
    @GET("app/mfxsj103/pushconfig/config")
    Observable<BaseResult<List<PushSettingBean>>> getPushConfig();

    /**
     * Sends id and status as form-encoded fields. The Java parameter named field carries the
     * setting's id.
     */
    @FormUrlEncoded
    @POST("app/mfxsj103/pushconfig/edit")
    Observable<BaseResult<PushResultBean>> editPushConfig(@Field("id") String field,@Field("status") int status);
}
