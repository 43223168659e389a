/*
 * Binds each PayConfig to a recharge row. The type fixed at construction picks the display: 2
 * shows an ad-free period priced from total_fee in fen, and anything else shows a coin offer
 * priced from pay_fee. isOnSales adds a multiple badge and an img_url background, and makes
 * getCoins divide the bonus coins by the multiple.
 */
package com.renmelio.personal.fastread.doudou.module.personal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.bean.PayConfig;

import java.util.List;

public class RechargeAdapter extends BaseQuickAdapter<PayConfig> {
    int type = 1;
    boolean isOnSales;
    public RechargeAdapter(Context context, List<PayConfig> items, int type, boolean isOnSales) {
        super(context, items);
        this.type = type;
        this.isOnSales = isOnSales;
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.layout_pay_config_item;
    }

    @Override
    protected void convert(BaseViewHolder holder, PayConfig data, int position) {
        // For type 2, total_fee is in fen and divided with integer division, so "1500" shows "15
        // 元"; otherwise pay_fee is shown as it is.
        String rmb = type ==2?(Integer.valueOf(data.total_fee)/100+ " 元"): (data.pay_fee+"元");
        if (!isOnSales){//无活动
            holder.getView(R.id.tvTimes).setVisibility(View.GONE);
            CharSequence coinText = type ==2?getNoAdText(data):getCoinText(data);
            holder.setText(R.id.coin_info, coinText);
            holder.setText(R.id.rmb, rmb);
        }else { //有活动
            // The x-multiple badge shows only for a non-empty multiple other than "1".
            if (!TextUtils.isEmpty(data.multiple)&&!"1".equals(data.multiple)){
                holder.getView(R.id.tvTimes).setVisibility(View.VISIBLE);
            }else{
                holder.getView(R.id.tvTimes).setVisibility(View.GONE);
            }
            holder.setText(R.id.coin_info, getCoinText(data));
            holder.setText(R.id.rmb, rmb);
            holder.setText(R.id.tvTimes,"x" + data.multiple);
            setViewBgByUrl(holder.getView(R.id.llItem),data.img_url);
        }
        // getCoins returns only the bonus part, and the text shrinks to 13 when that bonus passes
        // 9999 or pay_fee passes 99.
        if (getCoins(data) > 9999||Integer.parseInt(data.pay_fee)>99){
            ((TextView)holder.getView(R.id.coin_info)).setTextSize(13);
        }

    }

    /**
     * 背景图
     * @param imageUrl
     */
    public static void setViewBgByUrl(View bgView, String imageUrl) {
        // The load runs asynchronously and the background is replaced only in onResourceReady, so
        // until then the view keeps its old one.
        Glide.with(bgView.getContext()).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {


            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                bgView.setBackgroundDrawable(new BitmapDrawable(resource));
            }
        });
    }

    /**
     * 获取无广告文本
     * @param payConfig
     * @return
     */
    private String getNoAdText(PayConfig payConfig) {
        // A pay_day of "-1" means a permanent ad-free offer.
        if (TextUtils.equals("-1",payConfig.pay_day)){
            return "永久免广告";
        }else{
            return "免广告"+ payConfig.pay_day  +"天";
        }
    }

    /**
     * 充值金币文本
     * @param payConfig
     * @return
     */
    private SpannableStringBuilder getCoinText(PayConfig payConfig) {

        // Example: pay_fee "30", pay_rate "100" and give_fee "10" with multiple 2 on sale give
        // base "3000", add "500" and the text "3000+500金币".
        String base = Integer.parseInt(payConfig.pay_fee)*Integer.parseInt(payConfig.pay_rate)+"";
        String add = getCoins(payConfig)+"";
        String text =  base+ "+" + add + "金币";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        // The theme color spans only the bonus, from just past the plus sign to its end, which is
        // indexes 5 to 8 in that example.
        stringBuilder.setSpan(new ForegroundColorSpan(MainApplication.getAppContext().getResources().getColor(R.color.theme)),base.length()+1,base.length()+1+add.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return  stringBuilder;
    }


    public int getCoins(PayConfig payConfig) {
        int multiple = 1;
        //有活动（续充）
        if (isOnSales){
            try {
                multiple = Integer.parseInt(payConfig.multiple);
                // A zero would divide by zero, so it falls back to 1; a non-numeric multiple keeps
                // the initial 1 because parseInt throws before the assignment.
                if (multiple == 0){
                    multiple = 1;
                }
            }catch (NumberFormatException e){
            }
        }

        return Integer.parseInt(payConfig.give_fee)*Integer.parseInt(payConfig.pay_rate)/multiple;
    }
}
