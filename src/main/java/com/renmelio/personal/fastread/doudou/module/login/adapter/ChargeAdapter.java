package com.renmelio.personal.fastread.doudou.module.login.adapter;

import android.content.Context;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.bean.ChargeBean;

import java.util.List;

/**
 * One row per paid order: what was bought (coins or no-ad days), when, and the amount paid in yuan.
 */
public class ChargeAdapter extends BaseQuickAdapter<ChargeBean> {

    public ChargeAdapter(Context context, List<ChargeBean> data) {
        super(context, data);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_account_record;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChargeBean item, int position) {
        // business_type 2 is a no-ad membership, any other a coin top-up
        holder.setText(R.id.record_title, "2".equals(item.business_type) ? "免广告" + item.day + "天" : item.coin + "金币");
        holder.setText(R.id.record_time, item.createtime);
        int fee = 0;
        try {
            fee = Integer.parseInt(item.total_fee);
        } catch (NumberFormatException e) {
        }
        holder.setText(R.id.record_amount, String.format("%1$.2f元", fee / 100f));
    }
}
