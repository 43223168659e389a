/*
 * Starts a WeChat payment. payAction asks the server for a prepaid WeChat order and, if the WeChat
 * app is installed, passes the signed order fields to the WeChat SDK as a PayReq. mPayFlg and a
 * loading dialog cover the server request on this helper instance; the payment result itself is
 * not observed here.
 */
package com.renmelio.personal.fastread.doudou.module.pay;

import android.app.Activity;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.personal.fastread.doudou.module.pay.bean.OrderRequestParams;
import com.renmelio.personal.fastread.doudou.module.pay.bean.WxOrderBean;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WxPayHelper {

    private Activity mActivity;
    /**
     * Set for the length of the order request and cleared on every exit path: app not installed,
     * request sent, or error.
     */
    private boolean mPayFlg;
    private LoadingDialog mLoadingDialog;

    public WxPayHelper(Activity activity) {
        this.mActivity = activity;
        mLoadingDialog = new LoadingDialog(mActivity, "正在加载中");
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void payAction(OrderRequestParams params) {
        if (mPayFlg) {
            return;
        }
        mPayFlg = true;
        mLoadingDialog.show();
        RetrofitHelper.getInstance().createService(PayService.class)
                .getWxOrder(JsonUtils.jsonStrToMap(params.toJsonStr()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<WxOrderBean>() {
                    @Override
                    public void onResponse(BaseResult<WxOrderBean> result, WxOrderBean data, Disposable disposable) {
                        // The API object uses the app id from the order response, so the server
                        // decides which WeChat app id is used.
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(MainApplication.getAppContext(), data.appId);
                        // Without the WeChat app the order is dropped, the guard and dialog are
                        // reset, and a toast asks the user to install it.
                        if (!msgApi.isWXAppInstalled()) {
                            mPayFlg = false;
                            mLoadingDialog.dismiss();
                            ToastUtil.showMessage(MainApplication.getAppContext(), "请安装微信客户端");
                            return;
                        }
                        msgApi.registerApp(data.appId);
                        PayReq req = new PayReq();
                        req.appId = data.appId;
                        req.partnerId = data.partnerId;
                        req.prepayId = data.prepayId;
                        req.packageValue = data.packageValue;
                        req.nonceStr = data.nonceStr;
                        // PayReq takes a string timestamp, so the value is turned into text by
                        // concatenation with an empty string.
                        req.timeStamp = "" + data.timeStamp;
                        req.sign = data.sign;
                        msgApi.sendReq(req);
                        // Reset only after the request is handed to WeChat; sendReq returning does
                        // not mean the payment has finished.
                        mPayFlg = false;
                        mLoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        super.onError(errCode, errMsg);
                        mPayFlg = false;
                        mLoadingDialog.dismiss();
                        // Errors show the shared error_back message after the base observer's own
                        // handling.
                        ToastUtil.showMessage(mActivity.getResources().getString(R.string.error_back));
                    }
                });
    }
}
