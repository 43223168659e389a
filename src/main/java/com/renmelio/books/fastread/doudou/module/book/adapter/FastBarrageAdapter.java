/*
 * Shows each FastBarrageBean's content text in the tvContent view of item_fast_barrage; the layout
 * id is passed to BaseRecyclerAdapter in the constructor.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.base.baseadapter.a.BaseRecyclerAdapter;
import com.renmelio.common.fastread.doudou.base.baseadapter.a.BaseRecyclerViewHolder;
import com.renmelio.ksgb.fastread.doudou.module.book.bean.FastBarrageBean;

import java.util.List;

public class FastBarrageAdapter extends BaseRecyclerAdapter<FastBarrageBean> {
    public FastBarrageAdapter(Context context, List<FastBarrageBean> data) {
        super(context, R.layout.item_fast_barrage, data);

    }

    @Override
    protected void convert(BaseRecyclerViewHolder helper, FastBarrageBean item, int position) {
        ((TextView)helper.getView(R.id.tvContent)).setText(item.content);
    }
}
