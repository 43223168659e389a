/*
 * Declares the Retrofit endpoints of the make-money module as RxJava Observables, with paths
 * relative to the base URL set up by RetrofitHelper. Most endpoints return BaseResult wrappers
 * that BaseObserver unpacks. The two read-time calls return a raw ResponseBody because
 * MakeMoneyPresenter parses their JSON itself.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.retrofit;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.bean.TaskEntity;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.ExtractBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.MakeMoneyBonusBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.MakeMoneyStrategyBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.ReceiveStatus;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public interface MakeMoneyService {

    @FormUrlEncoded
    @POST("app/task/readtime")
    Observable<ResponseBody> uploadReadTime(@FieldMap Map<String,String> params);

    /**
     * Carries the same read-time map as the POST, but as URL query parameters instead of a body.
     */
    @GET("app/mfxsjtask/readtime")
    Observable<ResponseBody> uploadReadTime_(@QueryMap Map<String,String> params);


    //app/mfxsjtask/li
    @GET("app/mfxsjtask/li")
    Observable<BaseResult<List<TaskEntity>>> getTaskList();

    //app/mfxsjtask/getbeans
    //app/mfxsjtask/finish
    @GET("app/mfxsjtask/getbeans")
    Observable<BaseResult<ReceiveStatus>> obtainBean(@Query("task_id") int taskId);

    /**
     * task_id goes as a query parameter; for example, taskId 7 is sent as ?task_id=7.
     */
    @GET("app/mfxsjtask/finish")
    Observable<BaseResult<ReceiveStatus>> uploadTask(@Query("task_id") int taskId);

    @GET("app/mfxsjtask/isExtractRmb1")
    Observable<BaseResult<ExtractBean>> checkExtract();

    @GET("app/question/lists")
    Observable<BaseResult<List<MakeMoneyStrategyBean>>> getStrategyHelpList(@Query("category_id") int categoryId);


    //app/bonuspools/one
    @GET("app/bonuspools/one")
    Observable<BaseResult<MakeMoneyBonusBean>> getMakeMoneyBonusInfo();

}
