// Stand-in for the dl7 RecyclerView helper library (com.dl7.recycler), in the modified form the
// project uses: convert(holder, item, position) takes the adapter position and the fields are
// protected. One optional header, footer, empty view and a load-more row around the data rows;
// scrolling the load-more row into view asks the OnRequestDataListener for the next page.
package com.dl7.recycler.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dl7.recycler.listener.OnRecyclerViewItemClickListener;
import com.dl7.recycler.listener.OnRecyclerViewItemLongClickListener;
import com.dl7.recycler.listener.OnRequestDataListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // view types of the rows around the data; subclasses that override getItemViewType and
    // onCreateViewHolder use the same numbers
    private static final int HEADER_VIEW = 273;
    private static final int LOADING_VIEW = 546;
    private static final int FOOTER_VIEW = 819;
    private static final int EMPTY_VIEW = 1365;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;
    protected View mHeaderView;
    protected View mFooterView;
    protected View mEmptyView;
    protected View mLoadingView;
    protected ViewGroup mParentView;
    protected boolean mIsLoadMoreEnable;

    private boolean mIsLoading;
    private boolean mIsNoMoreData;
    private String mNoMoreDataDesc;
    private OnRequestDataListener mRequestDataListener;
    private OnRecyclerViewItemClickListener mItemClickListener;
    private OnRecyclerViewItemLongClickListener mItemLongClickListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseQuickAdapter(Context context) {
        this(context, null);
    }

    public BaseQuickAdapter(Context context, List<T> data) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract int attachLayoutRes();

    protected abstract void convert(BaseViewHolder holder, T item, int position);

    /** View type of a data row; position is the index in the data list. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(mLayoutInflater.inflate(attachLayoutRes(), parent, false));
    }

    @Override
    public int getItemCount() {
        int count = mData.size() + getHeaderViewsCount() + getFooterViewsCount();
        if (count == 0 && mEmptyView != null) {
            return 1;
        }
        return mIsLoadMoreEnable ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return HEADER_VIEW;
        }
        if (mData.size() + getHeaderViewsCount() + getFooterViewsCount() == 0 && mEmptyView != null) {
            return EMPTY_VIEW;
        }
        if (mIsLoadMoreEnable) {
            if (position == getItemCount() - 1) {
                return LOADING_VIEW;
            } else if (mFooterView != null && position == getItemCount() - 2) {
                return FOOTER_VIEW;
            }
        } else if (mFooterView != null && position == getItemCount() - 1) {
            return FOOTER_VIEW;
        }
        return getDefItemViewType(position - getHeaderViewsCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mParentView == null) {
            mParentView = parent;
        }
        switch (viewType) {
            case LOADING_VIEW:
                return new BaseViewHolder(getLoadingView(parent));
            case HEADER_VIEW:
                return new BaseViewHolder(mHeaderView);
            case EMPTY_VIEW:
                return new BaseViewHolder(mEmptyView);
            case FOOTER_VIEW:
                return new BaseViewHolder(mFooterView);
            default:
                BaseViewHolder holder = onCreateDefViewHolder(parent, viewType);
                int tagId = parent.getResources().getIdentifier("view_holder_tag", "id", parent.getContext().getPackageName());
                if (tagId != 0) {
                    holder.itemView.setTag(tagId, holder);
                }
                _initItemClickListener(holder);
                return holder;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case LOADING_VIEW:
                updateLoadingView();
                break;
            case HEADER_VIEW:
            case EMPTY_VIEW:
            case FOOTER_VIEW:
                break;
            default:
                convert((BaseViewHolder) holder, mData.get(position - getHeaderViewsCount()), position);
                break;
        }
    }

    /**
     * Header, footer, empty and load-more rows take a whole row of a grid; a scroll that shows the
     * load-more row asks for the next page.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(mLoadMoreScrollListener);
        recyclerView.addOnScrollListener(mLoadMoreScrollListener);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup dataLookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == HEADER_VIEW || type == LOADING_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW) {
                        return grid.getSpanCount();
                    }
                    return dataLookup == null ? 1 : dataLookup.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(mLoadMoreScrollListener);
    }

    private final RecyclerView.OnScrollListener mLoadMoreScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if ((dx > 0 || dy > 0) && mIsLoadMoreEnable && lastVisiblePosition(recyclerView) == getItemCount() - 1) {
                requestMoreData();
            }
        }
    };

    private static int lastVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return RecyclerView.NO_POSITION;
    }

    protected void _initItemClickListener(final BaseViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                return mItemLongClickListener != null && position != RecyclerView.NO_POSITION
                        && mItemLongClickListener.onItemLongClick(v, position);
            }
        });
    }

    // header / footer

    public int getHeaderViewsCount() {
        return mHeaderView == null ? 0 : 1;
    }

    public int getFooterViewsCount() {
        return mFooterView == null ? 0 : 1;
    }

    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
        fillWidth(headerView);
        notifyDataSetChanged();
    }

    public void addFooterView(View footerView) {
        mFooterView = footerView;
        fillWidth(footerView);
        notifyDataSetChanged();
    }

    private static void fillWidth(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    // load more

    public void setRequestDataListener(OnRequestDataListener listener) {
        mRequestDataListener = listener;
        enableLoadMore(true);
    }

    public void enableLoadMore(boolean enable) {
        if (mIsLoadMoreEnable != enable) {
            mIsLoadMoreEnable = enable;
            notifyDataSetChanged();
        }
    }

    /** The page asked for has arrived (or failed): the next load-more may be asked for. */
    public void loadComplete() {
        mIsLoading = false;
        updateLoadingView();
    }

    /** The last page has arrived: the load-more row shows the no-more-data text and asks no more. */
    public void noMoreData() {
        mIsLoading = false;
        mIsNoMoreData = true;
        updateLoadingView();
    }

    public void setIsNoMoreData(boolean isNoMoreData) {
        mIsNoMoreData = isNoMoreData;
        updateLoadingView();
    }

    public void setNoMoreDataDesc(String desc) {
        mNoMoreDataDesc = desc;
        updateLoadingView();
    }

    private void requestMoreData() {
        if (mRequestDataListener == null || mIsLoading || mIsNoMoreData || mData.isEmpty()) {
            return;
        }
        mIsLoading = true;
        // asked after the current scroll pass, since the listener may change the data
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsLoadMoreEnable && mRequestDataListener != null) {
                    mRequestDataListener.onLoadMore();
                } else {
                    mIsLoading = false;
                }
            }
        });
    }

    private View getLoadingView(ViewGroup parent) {
        if (mLoadingView == null) {
            LinearLayout layout = new LinearLayout(parent.getContext());
            layout.setGravity(Gravity.CENTER);
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            int size = (int) (20 * parent.getResources().getDisplayMetrics().density);
            layout.addView(progressBar, new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(parent.getContext());
            text.setPadding(padding, 0, 0, 0);
            text.setTextColor(0xFF999999); // grey, readable on light and dark lists
            layout.addView(text);
            mLoadingView = layout;
        }
        if (mLoadingView.getParent() instanceof ViewGroup && mLoadingView.getParent() != parent) {
            ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
        }
        updateLoadingView();
        return mLoadingView;
    }

    private void updateLoadingView() {
        if (!(mLoadingView instanceof LinearLayout) || ((LinearLayout) mLoadingView).getChildCount() < 2) {
            return;
        }
        LinearLayout layout = (LinearLayout) mLoadingView;
        layout.getChildAt(0).setVisibility(mIsNoMoreData ? View.GONE : View.VISIBLE);
        ((TextView) layout.getChildAt(1)).setText(mIsNoMoreData
                ? (mNoMoreDataDesc == null ? "没有更多数据" : mNoMoreDataDesc) : "正在加载...");
    }

    // data and listeners

    public T getItem(int position) {
        return mData.get(position);
    }

    public List<T> getData() {
        return mData;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnRecyclerViewItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }
}
