/*
 * Declares the Retrofit endpoints for the ad configuration list and for Bxm ad material.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.retrofit;

import com.renmelio.common.fastread.doudou.common.business.ad.BxmAdBean;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;

import retrofit2.http.GET;
import retrofit2.http.Query;

import io.reactivex.Observable;

import java.util.List;

public interface ADsService {

    //获得新的广告配置
    @GET(value = "app/appadnewconfig/adlist?__flush_cache=1")
    Observable<BaseResult<List<ADConfigBean>>> getNewAdsConfig();

    /**
     * The parameter object goes into the query named placeholder, and the response body maps
     * straight to BxmAdBean without the BaseResult wrapper.
     */
    @GET(value = "adMaterialApi/getAdMaterial")
    Observable<BxmAdBean> getBxmAd(@Obj @Query(value = "placeholder") BxmAdRequestParams requestParams);
}
