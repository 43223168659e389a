/*
 * Fills the shared account-record layout from one ConsumeBean. The title joins the book title and
 * the chapter title with a single space. The amount is the coin string with a minus sign in front.
 */
package com.renmelio.personal.fastread.doudou.module.login.adapter;

import android.content.Context;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.bean.ConsumeBean;

import java.util.List;

/**
 * One row per bought chapter: book and chapter, when, and the coins spent.
 */
public class ConsumeAdapter extends BaseQuickAdapter<ConsumeBean> {

    public ConsumeAdapter(Context context, List<ConsumeBean> data) {
        super(context, data);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_account_record;
    }

    @Override
    protected void convert(BaseViewHolder holder, ConsumeBean item, int position) {
        holder.setText(R.id.record_title, item.book_title + " " + item.title);
        holder.setText(R.id.record_time, item.createtime);
        // The coin string is shown as the server sent it, with no parsing, so coin "5" reads
        // "-5金币".
        holder.setText(R.id.record_amount, "-" + item.coin + "金币");
    }
}
