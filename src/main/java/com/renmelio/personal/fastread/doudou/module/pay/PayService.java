/*
 * Declares the payment endpoints as form-encoded POST calls, each taking its fields as a flat map.
 * One creates a WeChat order, one creates an Alipay order, and one sends Alipay sync data and
 * returns the raw response body.
 */
package com.renmelio.personal.fastread.doudou.module.pay;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.personal.fastread.doudou.module.pay.bean.AliOrderBean;
import com.renmelio.personal.fastread.doudou.module.pay.bean.WxOrderBean;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import io.reactivex.Observable;

import java.util.Map;

public interface PayService {

    @POST("yd/pay/alisync")
    @FormUrlEncoded
    Observable<ResponseBody> notifyServerByAliPay(@FieldMap Map<String, String> params);

    @POST("yd/pay/weixinapp")
    @FormUrlEncoded
    Observable<BaseResult<WxOrderBean>> getWxOrder(@FieldMap Map<String, String> params);

    @POST("yd/pay/alipayapp")
    @FormUrlEncoded
    Observable<BaseResult<AliOrderBean>> getAliOrder(@FieldMap Map<String, String> params);
}
