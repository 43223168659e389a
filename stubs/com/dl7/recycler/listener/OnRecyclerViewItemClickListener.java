// Stand-in for the dl7 RecyclerView helper library (com.dl7.recycler): item click callback of
// BaseQuickAdapter; position is the adapter position (headers included).
package com.dl7.recycler.listener;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position);
}
