/*
 * Runs an Alipay payment in two steps. payAction asks the server for an Alipay order string, then
 * pay hands it to the Alipay SDK off the main thread and reports the outcome as a PayActionEvent.
 * A loading dialog covers the order request, and mPayFlg blocks a second request on the same
 * helper until the first one answers.
 */
package com.renmelio.personal.fastread.doudou.module.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.event.PayActionEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.personal.fastread.doudou.module.pay.bean.AliOrderBean;
import com.renmelio.personal.fastread.doudou.module.pay.bean.OrderRequestParams;
import com.renmelio.personal.fastread.doudou.module.pay.bean.PayResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AliPayHelper {

    private Activity mActivity;
    /**
     * True while an order request is in flight; cleared in both onResponse and onError so the
     * helper can be reused.
     */
    private boolean mPayFlg;
    private LoadingDialog mLoadingDialog;

    public AliPayHelper(Activity activity) {
        mActivity = activity;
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
        // The params are serialized to JSON and flattened into a map because the endpoint takes
        // form fields.
        RetrofitHelper.getInstance().createService(PayService.class)
                .getAliOrder(JsonUtils.jsonStrToMap(params.toJsonStr()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<AliOrderBean>() {
                    @Override
                    public void onResponse(BaseResult<AliOrderBean> result, AliOrderBean data, Disposable disposable) {
                        mPayFlg = false;
                        mLoadingDialog.dismiss();
                        // A null order body ends the flow with the dialog closed and no event
                        // posted.
                        if (data != null) {
                            pay(data.ali_pay);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        super.onError(errCode, errMsg);
                        mPayFlg = false;
                        mLoadingDialog.dismiss();
                        ToastUtil.showMessage(mActivity.getResources().getString(R.string.error_back));
                    }
                });
    }

    public void pay(String orderInfo) {
        if (orderInfo == null) {
            return;
        }
        // Bound to the main looper, so the SDK result is delivered on the main thread whichever
        // thread called pay.
        Handler handler = new Handler(Looper.getMainLooper());
        // payV2 blocks until the Alipay flow ends, so it runs on a computation thread.
        Schedulers.computation().scheduleDirect(() -> {
            PayTask alipay = new PayTask(getActivity());
            Map<String, String> result = alipay.payV2(orderInfo, true);
            handler.post(() -> {
                PayResult payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus();
                PayActionEvent event = new PayActionEvent();
                event.payment = 2;
                // Only result status 9000 counts as success; any other status, including null,
                // posts isSuccess false with payment 2.
                if (TextUtils.equals(resultStatus, "9000")) {
                    event.isSuccess = true;
                } else {
                    event.isSuccess = false;
                }
                EventBus.getDefault().post(event);
            });
        });
    }
}
