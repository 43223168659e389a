/*
 * Retrofit endpoints for third-party accounts. The form-encoded POSTs send the map as form fields
 * and return BaseResult-wrapped data from the app's own backend. The GETs send the map as a query
 * string and return the raw body for the caller to parse.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.personal.fastread.doudou.module.login.bean.BindUserBean;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import io.reactivex.Observable;

import java.util.Map;

public interface ThirdService {

    @FormUrlEncoded
    @POST(value = "yd/user/appthirdpartybind")
    Observable<BaseResult<BindUserBean>> bindUser(@FieldMap Map<String, String> params);

    @GET(value = "sns/oauth2/access_token")
    Observable<ResponseBody> getAccessToken(@QueryMap Map<String, String> params);

    @GET(value = "sns/userinfo")
    Observable<ResponseBody> getWxUserInfo(@QueryMap Map<String, String> params);

    /**
     * The path is relative; SinaLogin resolves it against SinaRetorfit's Weibo host.
     */
    @GET(value = "2/users/show.json")
    Observable<ResponseBody> getWbUserInfo(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "app/extract/alipaybind")
    Observable<BaseResult<String>> bindAlipayWithdraw(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "app/extract/weixinbind")
    Observable<BaseResult<String>> bindWxWithdraw(@FieldMap Map<String, String> params);

}
