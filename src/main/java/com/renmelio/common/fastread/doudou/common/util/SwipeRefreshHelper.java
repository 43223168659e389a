package com.renmelio.common.fastread.doudou.common.util;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * Pull-to-refresh for either refresh layout the screens use (SwipeRefreshLayout or
 * TwinklingRefreshLayout): one listener to start, one call to end a refresh.
 */
public class SwipeRefreshHelper {

    public static void init(View refreshLayout, SwipeRefreshLayout.OnRefreshListener listener) {
        if (refreshLayout instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) refreshLayout).setOnRefreshListener(listener);
        } else if (refreshLayout instanceof TwinklingRefreshLayout) {
            ((TwinklingRefreshLayout) refreshLayout).setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout layout) {
                    listener.onRefresh();
                }
            });
        }
    }

    /**
     * Ends the refresh animation and shows the adapter's new data.
     */
    @SuppressWarnings("rawtypes")
    public static void swipeRefreshCompleted(View refreshLayout, RecyclerView.Adapter adapter) {
        if (refreshLayout instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) refreshLayout).setRefreshing(false);
        } else if (refreshLayout instanceof TwinklingRefreshLayout) {
            ((TwinklingRefreshLayout) refreshLayout).finishRefreshing();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The top of the list's first item relative to the list's top padding: 0 or more when the
     * list is scrolled to its top, -1 when the first item is scrolled away.
     */
    public static int getRecyclerTopVertical(RecyclerView recyclerView) {
        if (recyclerView.getChildCount() == 0) {
            return 0;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager && ((LinearLayoutManager) manager).findFirstVisibleItemPosition() > 0) {
            return -1;
        }
        return recyclerView.getChildAt(0).getTop() - recyclerView.getPaddingTop();
    }
}
