// Stand-in for the dl7 RecyclerView helper library (com.dl7.recycler): item long-click callback of
// BaseQuickAdapter; position is the adapter position (headers included).
package com.dl7.recycler.listener;

import android.view.View;

public interface OnRecyclerViewItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
