/*
 * Builds the personal module's dialogs: a one-off image ad popup that opens a link when tapped,
 * and a bottom sheet that shows a PayConfig's original and discounted price and starts an order.
 * In the sheet, two check boxes share a one-element flag that chooses WeChat or Alipay. The pay
 * button turns that choice and the PayConfig into an OrderRequestParams for the matching helper.
 * Both paths cast the given Context to Activity, and the private cancel and getSafeInt helpers
 * guard dismissal and parse the fee strings.
 */
package com.renmelio.personal.fastread.doudou.module.personal.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageConfig;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.BaseDialog;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.pay.AliPayHelper;
import com.renmelio.personal.fastread.doudou.module.pay.WxPayHelper;
import com.renmelio.personal.fastread.doudou.module.pay.bean.OrderRequestParams;
import com.renmelio.personal.fastread.doudou.module.personal.bean.PayConfig;

import java.text.DecimalFormat;

public class DialogCreator {
    /**
     * 不是每日签到时，弹一次的广告弹框
     * @param jumpUrl
     * @return
     */
    public static BaseDialog getEveryDayDialog(Context context, String imageUrl, String jumpUrl){
        // Tapping outside the dialog or on close cancels it; the returned dialog is not shown
        // here, so the caller must call show.
        BaseDialog dialog = new BaseDialog(context, R.style.dialog_style,R.layout.dialog_every_day);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.close).setOnClickListener(v -> dialog.cancel());
        ImageView iv = (ImageView)dialog.findViewById(R.id.ivContent);
        // The image gets rounded 7dp corners, and the default picture is shown while loading and
        // on error.
        GlideImageLoader.load(imageUrl, iv, new GlideImageConfig.Builder().setRoundedRadius(DisplayUtils.dip2px(context,7)).setCropType(0).setAsBitmap(true)
                .setPlaceHolderResId(R.mipmap.ic_default_pic).setErrorResId(R.mipmap.ic_default_pic).setAnimResId(R.anim.fade_out)
                .setDiskCacheStrategy(GlideImageConfig.DiskCache.ALL).setPriority(GlideImageConfig.LoadPriority.NORMAL).build());
        iv.setOnClickListener(v -> {
            UrlRouter.from(context).jump(jumpUrl);
            // The dialog is dismissed through cancel, which skips the call if the activity is
            // already finishing.
            cancel(context,dialog);
        });
        return dialog;
    }

    public static void showBottomPaySelectDialog(Context context,PayConfig payInfo){
        View rootview = View.inflate(context,R.layout.dialog_bottom_pay_select_layout,null);
        BottomSheetDialog bottomSheet = new BottomSheetDialog(context,R.style.dialog_style);
        bottomSheet.setContentView(rootview);
        bottomSheet.getWindow().setWindowAnimations(R.style.dialogBottomAnim);
        // With a null payInfo the prices keep their layout defaults, and the pay button only
        // routes to login.
        if (payInfo != null) {
            rootview.findViewById(R.id.tvFirstPay).setVisibility("1".equals(payInfo.is_first) ? View.VISIBLE : View.GONE);
            TextView tvRawPrice = rootview.findViewById(R.id.tvRawPrice);
            DecimalFormat format = new DecimalFormat("0.##");
            // Fees are in fen: a line_price of "1990" gives 19.9 and "2000" gives 20, since the
            // "0.##" pattern drops trailing zeros; an unparsable fee shows 0.
            tvRawPrice.setText(context.getString(R.string.yuan_yue, format.format(getSafeInt(payInfo.line_price) / 100f)));
            TextView tvPrice = rootview.findViewById(R.id.tvPrice);
            tvPrice.setText(context.getString(R.string.yuan_yue, format.format(getSafeInt(payInfo.total_fee) / 100f)));
        }
        rootview.findViewById(R.id.vClose).setOnClickListener(v -> bottomSheet.cancel());

        // A one-element array lets the listeners change the choice; WeChat is the default.
        final boolean[] useWxPay = new boolean[]{true};
        final CheckBox cbWxPay = (CheckBox)rootview.findViewById(R.id.cbWxPay);
        final CheckBox cbAliPay = (CheckBox)rootview.findViewById(R.id.cbAliPay);
        cbWxPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only user taps count: the setChecked calls made by the other box's listener also
                // fire this one, but with isPressed false, so they are ignored. A tapped uncheck
                // is reverted so that one method stays selected.
                if (compoundButton.isPressed()){//手动点击
                    if (b){//选中
                        useWxPay[0] = true;
                        cbAliPay.setChecked(false);
                    }else{//不可不选
                        cbWxPay.setChecked(true);
                    }
                }

            }
        });
        cbAliPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isPressed()){//手动点击
                    if (b){//选中
                        useWxPay[0] = false;
                        cbWxPay.setChecked(false);
                    }else{//不可不选
                        cbAliPay.setChecked(true);
                    }
                }

            }
        });
        rootview.findViewById(R.id.tvGoPay).setOnClickListener(v -> {
            if (MMKVUserManager.getInstance().isUserLogin() && payInfo != null) {//已登录
                // 5 is WeChat and 6 is Alipay, matching the branches below.
                int payType = useWxPay[0]?5:6;//5微信6支付宝
                AdPresenter.Companion.pvuvStatics("vip_free_ad_30"/*享免广告=vip_free_ad_*/, "");
                //支付方式埋点
                AdPresenter.Companion.pvuvStatics(useWxPay[0] ? "pay_wechat" : "pay_zhifubao", "");
                // Saves coin#total_fee#payType#2 as one string, with the trailing 2 matching
                // business_type below, before the order is placed.
                MMKVDefaultManager.getInstance().savePayInfo(payInfo.coin + "#" + payInfo.total_fee + "#" +  payType + "#"+2);
                OrderRequestParams orderRequestParams = new OrderRequestParams();
                orderRequestParams.coin = getSafeInt(payInfo.coin);
                orderRequestParams.pay_type = payType;
                orderRequestParams.total_fee = getSafeInt(payInfo.total_fee);
                orderRequestParams.day = getSafeInt(payInfo.pay_day);
                orderRequestParams.business_type = 2;
                // Reads the book id stored under config/charge_book_id, or an empty string if
                // there is none.
                orderRequestParams.book_id =  StorageUtils.getPreference(MainApplication.getAppContext(), "config", "charge_book_id", "");//充值时阅读小说id
                if (payType == 6){
                    // The context must be an Activity here.
                    new AliPayHelper((Activity)context).payAction(orderRequestParams);
                }else if (payType == 5){
                    new WxPayHelper((Activity)context).payAction(orderRequestParams);
                }
                // The sheet closes as soon as payAction returns.
                cancel(context, bottomSheet);
            } else {//未登录
                ToastUtil.showMessage("请登录后再操作");
                ARouterUtils.toActivity("/personal/personal_login_flash");
                cancel(context, bottomSheet);
            }
        });
        // Showing is skipped when the activity is finishing.
        if (context != null && !((Activity)context).isFinishing()) {
            bottomSheet.show();
        }
    }

    /**
     * Cancels only while the activity is alive; the context must be an Activity, since it is cast.
     */
    private static void cancel(Context context,Dialog dialog){
        if (context != null && !((Activity)context).isFinishing()){
            dialog.cancel();
        }
    }

    /**
     * Returns 0 for null, for an empty string or for any string with a non-digit, so "-1" and
     * "12.5" both give 0.
     */
    private static int getSafeInt(String s) {
        int result = 0;
        if (!TextUtils.isEmpty(s)) {
            if (TextUtils.isDigitsOnly(s)) {
                result = Integer.valueOf(s);
            }
        }

        return  result;
    }
}
