/*
 * Retrofit interface with two GET endpoints, resolved against the base URL of whichever Retrofit
 * instance builds it. Each endpoint emits one BaseResult wrapper through an RxJava Observable.
 */
package com.renmelio.home.fastread.doudou.module.activity.retrofit;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import io.reactivex.Observable;

import java.util.List;

public interface HomeService {

    @GET(value = "app/location/page")
    Observable<BaseResult<JumpBean>> getReaderConfig();


    @GET(value = "app/mfxsj103/appuserloadpicture/lists")
    Observable<BaseResult<List<Object>>> getGuidePageConfig(@Query(value = "order_by") String orderBy);
}
