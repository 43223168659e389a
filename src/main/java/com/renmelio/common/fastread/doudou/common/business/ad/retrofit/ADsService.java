package com.renmelio.common.fastread.doudou.common.business.ad.retrofit;

import com.renmelio.common.fastread.doudou.common.business.ad.BxmAdBean;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;

import d.c.f;
import d.c.t;

import io.reactivex.Observable;

import java.util.List;

public interface ADsService {

    //获得新的广告配置
    @f(a = "app/appadnewconfig/adlist?__flush_cache=1")
    Observable<BaseResult<List<ADConfigBean>>> getNewAdsConfig();

    @f(a = "adMaterialApi/getAdMaterial")
    Observable<BxmAdBean> getBxmAd(@Obj @t(a = "placeholder") BxmAdRequestParams requestParams);
}
