/*
 * A RecyclerView adapter with a single view type: every row is inflated from one layout into a
 * BaseRecyclerViewHolder, and binding passes the holder, the item at that position and the
 * position to the subclass's convert.
 */
package com.renmelio.common.fastread.doudou.base.baseadapter.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的列表适配器, 子类在 convert 中填充每一项
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {
    protected final Context mContext;
    protected final int mLayoutResId;
    protected List<T> mData;

    public BaseRecyclerAdapter(Context context, int layoutResId, List<T> data) {
        mContext = context;
        mLayoutResId = layoutResId;
        // A null list becomes an empty one, so getItemCount and binding never see null.
        mData = data == null ? new ArrayList<>() : data;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent supplies the layout params while RecyclerView
        // attaches the row itself.
        return new BaseRecyclerViewHolder(LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    protected abstract void convert(BaseRecyclerViewHolder helper, T item, int position);
}
