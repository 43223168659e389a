/*
 * A ViewHolder whose getView keeps findViewById results by id in a SparseArray on the row view.
 */
package com.renmelio.common.fastread.doudou.base.baseadapter.a;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 缓存已查找过控件的 ViewHolder
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id caches null, which reads as a miss, so that id is looked up again on each
        // call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }
}
