/*
 * Adapts a list of TaskEntity items to a RecyclerView with at most one optional header and one
 * optional footer. Positions run header first, then data, then footer. Each data item's task_id
 * serves as its view type: onCreateViewHolder maps that id to a custom layout view, and
 * onBindViewHolder passes the item to that view's refresh. getItem and getItemViewType both
 * subtract the header count to turn an adapter position into a list index.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.common.fastread.doudou.common.bean.TaskEntity;
import com.renmelio.earn.fastread.doudou.module.makemoney.view.MakeMoneyDefaultItemLayout;
import com.renmelio.earn.fastread.doudou.module.makemoney.view.MakeMoneyItem1Layout;
import com.renmelio.earn.fastread.doudou.module.makemoney.view.MakeMoneyItem2Layout;
import com.renmelio.earn.fastread.doudou.module.makemoney.view.MakeMoneyItem3Layout;
import com.renmelio.earn.fastread.doudou.module.makemoney.view.MakeMoneyItem4Layout;
import com.renmelio.earn.fastread.doudou.module.makemoney.view.MakeMoneyItem5Layout;
import com.renmelio.earn.fastread.doudou.module.makemoney.view.MakeMoneyItemBaseLayout;

import java.util.List;

public class MakeMoneyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type markers for the header and footer rows, checked in getItemViewType before any task
     * id is read.
     */
    public static final int HEADER_VIEW = 0x00000111;
    public static final int FOOTER_VIEW = 0x00000112;

    private Context mContext;
    private List<TaskEntity> mDatas; // 具体items的数据

    protected View mHeaderView; // item头布局
    protected View mFooterView; // item尾布局

    public MakeMoneyAdapter(Context context, List<TaskEntity> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        // Cases 1 to 6 are task ids with dedicated views. The default branch covers header, footer
        // and any other task id.
        switch (viewType) {
            case 1:
                holder = new BaseViewHolder(wrapItemView(new MakeMoneyItem1Layout(parent.getContext())));
                break;
            case 2:
                holder = new BaseViewHolder(wrapItemView(new MakeMoneyItem2Layout(parent.getContext())));
                break;
            case 3:
                holder = new BaseViewHolder(wrapItemView(new MakeMoneyItem3Layout(parent.getContext())));
                break;
            case 4:
                holder = new BaseViewHolder(wrapItemView(new MakeMoneyItem4Layout(parent.getContext())));
                break;
            case 5:
                holder = new BaseViewHolder(wrapItemView(new MakeMoneyItem4Layout(parent.getContext())));
                break;
            case 6:
                holder = new BaseViewHolder(wrapItemView(new MakeMoneyItem5Layout(parent.getContext())));
                break;
            default:
                // Header and footer rows wrap the single stored view, so each appears at most
                // once.
                if (viewType == HEADER_VIEW) {
                    holder = new BaseViewHolder(mHeaderView);
                } else if (viewType == FOOTER_VIEW) {
                    holder = new BaseViewHolder(mFooterView);
                } else {
                    holder = new BaseViewHolder(wrapItemView(new MakeMoneyDefaultItemLayout(parent.getContext())));
                }
                break;
        }
        return holder;
    }

    /**
     * Views built in code get no layout params from inflation, so each row is given full width and
     * content height here.
     */
    private ViewGroup wrapItemView(ViewGroup viewGroup) {
        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return viewGroup;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder baseViewHolder = ((BaseViewHolder) holder);
        // The view type is recomputed from the position, so the same header and footer rules apply
        // as in creation.
        switch (getItemViewType(position)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                View view = baseViewHolder.getConvertView();
                // Only views extending MakeMoneyItemBaseLayout receive data through refresh.
                if (view instanceof MakeMoneyItemBaseLayout) {
                    ((MakeMoneyItemBaseLayout) view).refresh(getItem(position));
                }
                break;
            // Header and footer views are supplied fully built and need no binding.
            case HEADER_VIEW:
            case FOOTER_VIEW:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts data plus one per present header or footer, e.g. 3 tasks with both gives 5.
        return mDatas.size() + getHeaderViewsCount() + getFooterViewsCount();
    }

    /**
     * Adapter中是否添加了header视图
     * @return 0 表示没有，1 表示有
     */
    public int getHeaderViewsCount() {
        return mHeaderView == null ? 0 : 1;
    }

    /**
     * Adapter中是否添加了footer视图
     * @return 0 表示没有，1 表示有
     */
    public int getFooterViewsCount() {
        return mFooterView == null ? 0 : 1;
    }

    /**
     * 获取Header视图
     */
    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * 添加一个Header视图
     */
    public void addHeaderView(View headerView) {
        // Same full-width, content-height params as wrapItemView.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderView = headerView;
        notifyItemChanged(0);
    }

    /**
     * 获取Footer视图
     */
    public View getFooterView() {
        return mFooterView;
    }

    /**
     * 添加一个Footer视图
     */
    public void addFooterView(View footerView) {
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer is the last position, computed after assignment, e.g. 3 tasks with no header
        // gives a new footer at index 3.
        boolean replaced = mFooterView != null;
        mFooterView = footerView;
        if (replaced) {
            notifyItemChanged(getItemCount() - 1);
        } else {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 1 reads mDatas.get(0).task_id.
        if (mHeaderView != null && position == 0) {
            return HEADER_VIEW;
        } else if (mFooterView != null && position == getItemCount() - 1) {
            return FOOTER_VIEW;
        }
        // the task id selects the item layout
        return mDatas.get(position - getHeaderViewsCount()).task_id;
    }

    public TaskEntity getItem(int position) {
        // With a header, position 1 maps to index 0.
        int pos = position - getHeaderViewsCount();
        return mDatas.get(pos);
    }

    public void setDatas(List<TaskEntity> datas) {
        // Replaces the list reference and redraws every row.
        this.mDatas = datas;
        notifyDataSetChanged();
    }
}
