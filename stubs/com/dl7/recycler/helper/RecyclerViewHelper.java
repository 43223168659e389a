// Stand-in for the dl7 RecyclerView helper library (com.dl7.recycler): sets a RecyclerView's layout
// manager (vertical or horizontal list, grid, vertical staggered grid), an optional divider, and
// its adapter.
package com.dl7.recycler.helper;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.listener.OnRequestDataListener;

public class RecyclerViewHelper {

    private RecyclerViewHelper() {
    }

    /** Vertical list with a divider between the rows. */
    public static void initRecyclerViewV(Context context, RecyclerView view, RecyclerView.Adapter adapter) {
        initRecyclerViewV(context, view, true, adapter);
    }

    public static void initRecyclerViewV(Context context, RecyclerView view, boolean isDivided, RecyclerView.Adapter adapter) {
        view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        view.setItemAnimator(new DefaultItemAnimator());
        if (isDivided) {
            view.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
        view.setAdapter(adapter);
    }

    /** Vertical list whose adapter asks the listener for the next page at its end. */
    public static void initRecyclerViewV(Context context, RecyclerView view, boolean isDivided,
                                         BaseQuickAdapter adapter, OnRequestDataListener listener) {
        initRecyclerViewV(context, view, isDivided, adapter);
        adapter.setRequestDataListener(listener);
    }

    public static void initRecyclerViewH(Context context, RecyclerView view, RecyclerView.Adapter adapter) {
        view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        view.setItemAnimator(new DefaultItemAnimator());
        view.setAdapter(adapter);
    }

    public static void initRecyclerViewG(Context context, RecyclerView view, RecyclerView.Adapter adapter, int column) {
        view.setLayoutManager(new GridLayoutManager(context, column, GridLayoutManager.VERTICAL, false));
        view.setItemAnimator(new DefaultItemAnimator());
        view.setAdapter(adapter);
    }

    /** Vertical staggered grid of the given number of columns. */
    public static void initRecyclerViewSV(Context context, RecyclerView view, RecyclerView.Adapter adapter, int column) {
        view.setLayoutManager(new StaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL));
        view.setItemAnimator(new DefaultItemAnimator());
        view.setAdapter(adapter);
    }
}
