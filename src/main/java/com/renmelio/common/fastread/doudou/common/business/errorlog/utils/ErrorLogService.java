/*
 * Declares the two Retrofit calls against the log host: a form-encoded POST that reports an error
 * log from a field map, and a GET that fetches the log switch.
 */
package com.renmelio.common.fastread.doudou.common.business.errorlog.utils;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.business.errorlog.bean.ErrorLogBean;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import io.reactivex.Observable;

import java.util.Map;

public interface ErrorLogService {
    @FormUrlEncoded
    @POST("yd/exceptionlog/report")
    Observable<BaseResult<ErrorLogBean>> errorLogRequest(@FieldMap Map<String, String> params);

    /**
     * The body comes back raw; ErrorLogUtil.httpLogSwitch parses result.data.is_open from it
     * itself.
     */
    @GET("yd/exceptionlog/logswitch")
    Observable<ResponseBody> errorLogSwitch();
}
