package com.renmelio.home.fastread.doudou.module.activity.retrofit;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

import d.c.f;
import d.c.t;

import io.reactivex.Observable;

import java.util.List;

public interface HomeService {

    @f(a = "app/location/page")
    Observable<BaseResult<JumpBean>> getReaderConfig();


    @f(a = "app/mfxsj103/appuserloadpicture/lists")
    Observable<BaseResult<List<Object>>> getGuidePageConfig(@t(a = "order_by") String orderBy);
}
