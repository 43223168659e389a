/*
 * Declares the Retrofit endpoints for the personal-center area: profile and phone changes, device
 * and phone login, rookie gift, coin rewards, charge and consume records, withdrawals and account
 * binding, bonus-pool exchange, feedback, sign-in, pay configs and reader ad config. Each method
 * maps to one relative path, which is resolved against the base URL of the Retrofit instance that
 * builds the proxy. Form POSTs send a field map or single fields, and GETs send query values,
 * fixed query strings in the path, or both. Most methods return an RxJava Observable that sends
 * nothing until subscribed, three return a Retrofit Call that runs on execute or enqueue, and
 * submitFeedback returns the raw body. Results come wrapped in BaseResult, except
 * getCustomerServiceQQ and the Call methods, which use ResponseData.
 */
package com.renmelio.personal.fastread.doudou.module.personal.presenter;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.bean.ReadFeedbackBean;
import com.renmelio.common.fastread.doudou.common.bean.ReaderAdConfig;
import com.renmelio.common.fastread.doudou.common.bean.UserData;
import com.renmelio.common.fastread.doudou.common.bean.UserInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData;
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo;
import com.renmelio.common.fastread.doudou.common.net.ResponseData;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.bean.UserRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;
import com.renmelio.personal.fastread.doudou.module.login.bean.AliAuthParams;
import com.renmelio.personal.fastread.doudou.module.login.bean.ChargeBean;
import com.renmelio.personal.fastread.doudou.module.login.bean.ConsumeBean;
import com.renmelio.personal.fastread.doudou.module.login.bean.SSOLoginStatusBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.BindPhoneInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.BonusPool;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CashRecordInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CommentBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.ConfigBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CustomerServiceInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.EncashRecordInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.EveryDayDialogInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.ExchangeResult;
import com.renmelio.personal.fastread.doudou.module.personal.bean.FeedbackBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.FirstPayConfBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.FrequentlyAskedQuestion;
import com.renmelio.personal.fastread.doudou.module.personal.bean.GoldenBeanInfoBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.MakeMoneyConfig;
import com.renmelio.personal.fastread.doudou.module.personal.bean.MonthlyMembershipRecordInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.PayConfig;
import com.renmelio.personal.fastread.doudou.module.personal.bean.RookieGift;
import com.renmelio.personal.fastread.doudou.module.personal.bean.SignInResult;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.WithdrawResult;
import com.renmelio.personal.fastread.doudou.module.personal.utils.RewardsStatus;
import com.renmelio.personal.fastread.doudou.module.personal.utils.VersionConfig;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * Retrofit generates the implementation at runtime; in this document it is obtained through
 * RetrofitHelper.createService, once with DynamicSimpleRetrofit as an extra first argument.
 */
public interface PersonCenterService {

    // 校验手机号
    @FormUrlEncoded()
    @POST("app/mfxsjuser/checkPhone")
    Observable<BaseResult<List<UserInfo>>> checkPhone(@FieldMap Map<String, String> params);

    // 修改登录手机号
    @FormUrlEncoded()
    @POST("app/mfxsjuser/changePhone")
    Observable<BaseResult<List<UserInfo>>> changePhone(@FieldMap Map<String, String> params);

    @FormUrlEncoded()
    @POST("app/mfxsjuser/editv2")
    Observable<BaseResult<String>> modifyUserheadImage(@FieldMap Map<String, String> params);
    /**
     * Sends a single form field named sex and, unlike the other profile edits here, returns a
     * UserBean rather than a String.
     */
    @FormUrlEncoded()
    @POST("app/mfxsjuser/modifysex")
    Observable<BaseResult<UserBean>> modifySex(@Field("sex")String sex);
    /**
     * Same field-map form as modifyUserheadImage but posted to the edit path instead of editv2.
     */
    @FormUrlEncoded
    @POST("app/mfxsjuser/edit")
    Observable<BaseResult<String>> modifyUserBaseInfo(@FieldMap Map<String, String> params);

    /**
     * The registration result comes back as a UserBean, the same type that flashLogin and
     * userLogin return.
     */
    @FormUrlEncoded()
    @POST("app/mfxsjuser/app")
    Observable<BaseResult<UserBean>> registerByDeviceId(@FieldMap Map<String, String> params);

    // 闪验登录
    @GET("app/mfxsjuser/shanyan_login")
    Observable<BaseResult<UserBean>> flashLogin(@Query("shan_yan") String shanYan);

    /**
     * Parameterless GET; getRookieGift posts to the receive sub-path below it and returns the same
     * RookieGift type.
     */
    @GET("app/mfxsjuser/giftbag")
    Observable<BaseResult<RookieGift>> checkRookieGift();

    // 领取礼包
    @FormUrlEncoded
    @POST("app/mfxsjuser/giftbag/receive")
    Observable<BaseResult<RookieGift>> getRookieGift(@FieldMap Map<String, String> params);

    /**
     * PersonalServiceImpl.getUserData subscribes to this and unwraps the BaseResult to its
     * UserData.
     */
    @GET("app/mfxsjuser/baseinfo")
    Observable<BaseResult<UserData>> getUserBaseInfo(@Obj @Query("placeholder") UserRequestParams params);

    @GET("app/firstpayconf/applists")
    Observable<BaseResult<List<FirstPayConfBean>>> getFirstPayConf();

    /**
     * Parameterless status check that pairs with getCoinReword; both live under the yd/ prefix.
     */
    @GET("yd/appdoudougivecoin/isalreadygetcoin")
    Observable<BaseResult<RewardsStatus>> checkRewordStatus();

    @GET("yd/appdoudougivecoin/getCoin")
    Observable<BaseResult<String>> getCoinReword();

    @GET("yd/pay/applists")
    Observable<BaseResult<List<ChargeBean>>> getChargeInfos(@Obj @Query("placeholder") PageRequestParams requestParams, @Query("__flush_cache") String flushCache);

    @GET("app/consume/lists?book_source=1&__flush_cache=1")
    Observable<BaseResult<List<ConsumeBean>>> getConsumeInfos(@Obj @Query("placeholder") PageRequestParams requestParams);

    @GET("app/extract/bindinfo")
    Observable<BaseResult<List<BindInfo>>> getAccountBindInfo();

    /**
     * Paged like getChargeInfos and getConsumeInfos, through a PageRequestParams object.
     */
    @GET("yd/comment/lists")
    Observable<BaseResult<List<CommentBean>>> getCommentInfos(@Obj @Query("placeholder") PageRequestParams requestParams);

    @FormUrlEncoded()
    @POST("app/phone/sendmsg/60")
    Observable<BaseResult<String>> getValidateCode(@FieldMap() Map<String, String> params);

    /**
     * withdrawApply posts to apply and chechWithdraw to check under the same app/extract path;
     * both take caller-built field maps.
     */
    @FormUrlEncoded()
    @POST("app/extract/apply")
    Observable<BaseResult<WithdrawResult>> withdrawApply(@FieldMap Map<String, String> params);

    /**
     * category_id is sent as a single query parameter; a null value drops it from the URL.
     */
    @GET("app/question/lists")
    Observable<BaseResult<List<FrequentlyAskedQuestion>>> getFrequentlyAskedQuestion(@Query("category_id") String category_id);

    @GET("app/extract/alipayauth")
    Observable<BaseResult<AliAuthParams>> getAliAuthParams();

    /**
     * Sends the single field app_auth_code; getAliAuthParams is the matching GET under the same
     * app/extract path.
     */
    @FormUrlEncoded()
    @POST("app/extract/alipayBindV1")
    Observable<BaseResult<String>> postAlipayAuthCode(@Field("app_auth_code") String app_auth_code);

    /**
     * Returns a Call rather than an Observable: nothing is sent until execute or enqueue, and one
     * Call instance can run only once, so a repeat request needs clone() or a fresh call.
     */
    @GET("app/userrmb/lists")
    Call<ResponseData<List<CashRecordInfo>>> getCashRecord();

    @GET("app/extract/applists")
    Call<ResponseData<List<EncashRecordInfo>>> getEncashRecord();

    @FormUrlEncoded()
    @POST("app/extract/check")
    Observable<BaseResult<String>> chechWithdraw(@FieldMap Map<String, String> params);

    /**
     * Read side of the bonus pool; exchangeBeans below posts the exchange and returns an
     * ExchangeResult.
     */
    @GET("app/bonuspools/one")
    Observable<BaseResult<BonusPool>> getBonuspools();

    @FormUrlEncoded()
    @POST("app/bonuspools/exchange")
    Observable<BaseResult<ExchangeResult>> exchangeBeans(@FieldMap Map<String, String> params);

    /**
     * Wrapped in ResponseData instead of BaseResult, so ConfigServiceImpl reads the value through
     * getResult().getData().
     */
    @GET("app/customerqq/customer")
    Observable<ResponseData<CustomerServiceInfo>> getCustomerServiceQQ();

    @GET("app/task/isopen")
    Observable<BaseResult<MakeMoneyConfig>> getMakeMoneyConfig();

    @GET("yd/app/istestappversion")
    Observable<BaseResult<ConfigBean>> getConfig();

    /**
     * Returns the raw OkHttp ResponseBody with no BaseResult parsing, so the subscriber has to
     * read the body and close it itself.
     */
    @GET("app/mfxsj103/suggest/mfxsj_add")
    Observable<ResponseBody> submitFeedback(@QueryMap Map<String, String> params);

    @GET("app/mfxsj103/suggest/mfxsj_lists")
    Observable<BaseResult<List<FeedbackBean>>> feedbackList();

    /**
     * cleanFeedbackList and feedbackList are both parameterless GETs, with no form body even for
     * the clean action.
     */
    @GET("app/suggest/clean")
    Observable<BaseResult<List<String>>> cleanFeedbackList();

    /**
     * PersonalServiceImpl.checkReadFeedback maps this to its data, and ConfigServiceImpl reaches
     * the same data through the presenter.
     */
    @GET("app/suggestreply/mfxsj_is_read?__flush_cache=1")
    Observable<BaseResult<ReadFeedbackBean>> checkReadFeedback();

    /**
     * Map values are Objects: Retrofit turns each one into a string, by toString unless a
     * converter says otherwise, and rejects null values.
     */
    @GET("app/doudouv4/userbeans/lists")
    Observable<BaseResult<List<GoldenBeanInfoBean>>> getUserBeanList(@QueryMap Map<String, Object> params);

    /**
     * Read side of sign-in, used by both service classes to work out today's status; doSignIn
     * below performs the sign-in.
     */
    @GET("app/signin/info")
    Observable<BaseResult<SignInData>> getSignData();

    @FormUrlEncoded()
    @POST("app/signin/addV1")
    Observable<BaseResult<SignInResult>> doSignIn(@FieldMap Map<String, String> params);

    /**
     * ConfigServiceImpl calls this once per initConfig and discards the result.
     */
    @GET("app/userstart/add")
    Observable<BaseResult<String>> pVUVLaunchApp();

    @GET("app/usersso/login")
    Observable<BaseResult<SSOLoginStatusBean>> changeSSOLogin();

    /**
     * Phone and code are sent as query parameters of a GET, not as form fields.
     */
    @GET("app/mfxsjuser/login_register")
    Observable<BaseResult<UserBean>> userLogin(@Query("phone") String phone, @Query("code") String code);

    @GET("yd/appdoudouversion/is_free_version")
    Observable<BaseResult<VersionConfig>> isFreeVersion();

    /**
     * Returns a single PayConfig, while getNoADPayConfig and getPayConfig return lists.
     */
    @GET("app/appfreepayconf/li")
    Observable<BaseResult<PayConfig>> getMonthlyPayConfig();

    @GET("yd/appfreepayconf/lists")
    Observable<BaseResult<List<PayConfig>>> getNoADPayConfig();

    @GET("app/wechatpayconf/lists")
    Observable<BaseResult<List<PayConfig>>> getPayConfig();

    @GET("app/userfreead/li")
    Observable<BaseResult<List<MonthlyMembershipRecordInfo>>> getMonthlyMembershipRecordInfo();

    /**
     * The type_name filter is fixed in the path; ConfigServiceImpl enqueues this Call and shows a
     * dialog from the result.
     */
    @GET("app/apppopup/popup?type_name=qidong_tanchuang")
    Call<ResponseData<EveryDayDialogInfo>> getEveryDayDialogInfo();
    /**
     * Paged with the same PageRequestParams object as the record lists above.
     */
    @GET("app/userdisciple/lists")
    Observable<BaseResult<List<UserBean>>> getPrenticesList(@Obj @Query("placeholder")PageRequestParams params);
    /**
     * PersonalServiceImpl.getReaderAdConfig unwraps this to a bare ReaderAdConfig.
     */
    @GET("app/advideoconfig/applists")
    Observable<BaseResult<ReaderAdConfig>> getReaderAdConfig();
    /**
     * Posts a caller-built field map and returns a BindPhoneInfo, unlike changePhone, which
     * returns a UserInfo list.
     */
    @FormUrlEncoded()
    @POST("app/mfxsjuser/bindphone")
    Observable<BaseResult<BindPhoneInfo>> bindPhoneNum(@FieldMap Map<String, String> params);
}
