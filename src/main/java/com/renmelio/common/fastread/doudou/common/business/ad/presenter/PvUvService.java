package com.renmelio.common.fastread.doudou.common.business.ad.presenter;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Page-view / unique-visitor statistics, sent to the statistics host (PvUvRetrofit).
 */
public interface PvUvService {

    // 页面与按钮统计：统计点 position，附带的值 value
    @GET("app/pvuv/add")
    Observable<ResponseBody> pvuv(@Query("position") String position, @Query("value") String value);

    // 广告统计：type 为 ad_request / ad_show / ad_click
    @GET("app/adpvuv/add")
    Observable<ResponseBody> adPvuv(@Query("type") String type, @Query("ad_id") String adId, @Query("ad_type") String adType,
                                    @Query("ad_position") String adPosition, @Query("ad_position_id") String adPositionId);
}
