/*
 * Shows a dialog where the user picks WeChat (pay type 5) or Alipay (pay type 6), then starts an
 * order for a fixed fee, coin count, day count and business type. The static pay method does the
 * work and can be called without the dialog. It sends statistics events, stores the payment
 * details, builds OrderRequestParams and hands them to a new WxPayHelper or AliPayHelper. The
 * static show methods build and show the dialog only for a live activity.
 */
package com.renmelio.personal.fastread.doudou.module.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.pay.bean.OrderRequestParams;

public class PayTypeSelectDialog extends Dialog implements View.OnClickListener {

    /**
     * Starts at 6 (Alipay) and is overwritten by each click before it is passed on.
     */
    private int mPayType = 6;
    private int mTotalFee;
    private int mDay;
    private int mCoin;
    private Activity mActivity;
    private int mBusinessType;

    /**
     * Leaves mDay and mBusinessType at 0.
     */
    public PayTypeSelectDialog(Context context, int totalFee, int coin) {
        super(context, R.style.dialog_style);
        mTotalFee = totalFee;
        mCoin = coin;
        // The context must be an Activity; the cast throws ClassCastException otherwise, and the
        // payment helpers need the activity.
        mActivity = (Activity) context;
        init();
    }

    public PayTypeSelectDialog(Context context, int totalFee, int coin, int businessType) {
        super(context, R.style.dialog_style);
        mTotalFee = totalFee;
        mCoin = coin;
        mActivity = (Activity) context;
        mBusinessType = businessType;
        init();
    }

    public PayTypeSelectDialog(Context context, int totalFee, int coin, int day, int businessType) {
        super(context, R.style.dialog_style);
        mTotalFee = totalFee;
        mCoin = coin;
        mDay = day;
        mBusinessType = businessType;
        mActivity = (Activity) context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_pay_select_layout);
        DisplayUtils.setOnClickListener(this, this, R.id.wx_container, R.id.ali_container);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wx_container) {
            mPayType = 5;
            // The dialog closes before the order starts, so only the helper's loading dialog stays
            // on screen.
            dismiss();
            pay(mCoin, mDay, mPayType, mTotalFee, mBusinessType, mActivity);
        } else if (id == R.id.ali_container) {
            mPayType = 6;
            dismiss();
            pay(mCoin, mDay, mPayType, mTotalFee, mBusinessType, mActivity);
        }
    }

    public static void pay(int coin, int day, int pay_type, int total_fee, int businessType, Activity activity) {
        // 统计充值选项id
        String statisticsChargeSelect = null;
        // The plan statistic is sent only for coin-free purchases. A day value other than -1, 1,
        // 7, 30 or 365 sends none; for example, day 3 leaves the key null.
        if(coin==0) {
            switch (day) {
                case -1:
                    statisticsChargeSelect = "vip_free_ad_0";
                    break;
                case 1:
                    statisticsChargeSelect = "vip_free_ad_1";
                    break;
                case 7:
                    statisticsChargeSelect = "vip_free_ad_7";
                    break;
                case 30:
                    statisticsChargeSelect = "vip_free_ad_30";
                    break;
                case 365:
                    statisticsChargeSelect = "vip_free_ad_365";
                    break;
            }
            if (!TextUtils.isEmpty(statisticsChargeSelect)) {
                AdPresenter.Companion.pvuvStatics(statisticsChargeSelect,"");
            }
        }

        // 统计点击的支付方式
        AdPresenter.Companion.pvuvStatics(pay_type == 6 ? "pay_zhifubao" : "pay_wechat","");

        // 记录支付信息
        MMKVDefaultManager.getInstance().savePayInfo(coin + "#" + total_fee + "#" + pay_type + "#" + businessType);
        // This follows the '#'-joined pay info saved just above: coin 0, fee 600, type 6 and
        // business 2 give 0#600#6#2. The business type is then also stored on its own.
        MMKVDefaultManager.getInstance().savePayBusinessType(businessType);
        // 请求支付接口
        OrderRequestParams params = new OrderRequestParams();
        params.coin = coin;
        params.pay_type = pay_type;
        params.total_fee = total_fee;
        params.day = day;
        params.business_type = businessType;
        // The book id comes from the config preference charge_book_id and defaults to an empty
        // string.
        params.book_id = StorageUtils.getPreference(MainApplication.getAppContext(), "config", "charge_book_id", "");
        // A pay type other than 5 or 6 starts no order, though its statistics and pay info are
        // already recorded. Each call builds a new helper, so the helper's in-flight guard covers
        // only this one request.
        if (pay_type == 6) {
            AliPayHelper payHelper = new AliPayHelper(activity);
            payHelper.payAction(params);
        } else if (pay_type == 5) {
            WxPayHelper wxPayHelper = new WxPayHelper(activity);
            wxPayHelper.payAction(params);
        }
    }

    /**
     * Returns null and shows nothing when the activity is null or finishing.
     */
    public static PayTypeSelectDialog show(Activity activity, int totalFee, int coin){
        if (activity == null || activity.isFinishing()){
            return null;
        }
        PayTypeSelectDialog payTypeSelectDialog = new PayTypeSelectDialog(activity, totalFee, coin);
        payTypeSelectDialog.show();
        return payTypeSelectDialog;
    }

    public static PayTypeSelectDialog show(Activity activity, int totalFee, int coin, int day, int businessType){
        if (activity == null || activity.isFinishing()){
            return null;
        }
        PayTypeSelectDialog payTypeSelectDialog = new PayTypeSelectDialog(activity, totalFee, coin, day, businessType);
        payTypeSelectDialog.show();
        return payTypeSelectDialog;
    }

    public static PayTypeSelectDialog show(Activity activity, int totalFee, int coin, int businessType){
        if (activity == null || activity.isFinishing()){
            return null;
        }
        PayTypeSelectDialog payTypeSelectDialog = new PayTypeSelectDialog(activity, totalFee, coin, businessType);
        payTypeSelectDialog.show();
        return payTypeSelectDialog;
    }
}
