// Stand-in for the dl7 RecyclerView helper library (com.dl7.recycler): asked for the next page when
// the load-more row of a BaseQuickAdapter comes into view.
package com.dl7.recycler.listener;

public interface OnRequestDataListener {
    void onLoadMore();
}
