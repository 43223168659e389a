/*
 * Shows one item_shelf_title_layout row per BookInfo entry. convert binds nothing, so each row
 * shows the layout as inflated. getItemViewType returns the empty, footer and load-more types
 * around the data, and onCreateViewHolder turns each type into a holder, reusing the adapter's
 * shared views for the special ones.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.util.List;

public class BookShelfTitleAdapter extends BaseQuickAdapter<BookInfo> {
    public BookShelfTitleAdapter(Context context, List<BookInfo> dataList) {
        super(context, dataList);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_shelf_title_layout;
    }

    /**
     * Intentionally empty: the title row's content comes entirely from its layout, so the item
     * data is not read.
     */
    @Override
    protected void convert(BaseViewHolder helper, BookInfo item, int position) {
    }

    /**
     * No header check here; only empty, footer and load-more positions are special. For example,
     * with load-more on and 5 positions, position 4 is load-more and position 3 is the footer if
     * one is set.
     */
    @Override
    public int getItemViewType(int position) {

        if (mData.size() + getHeaderViewsCount() + getFooterViewsCount() == 0 && mEmptyView != null) {
            return 1365;
        }

        if (mIsLoadMoreEnable) {
            if (position == getItemCount() - 1) {
                return 546;
            } else if (mFooterView != null && position == getItemCount() - 2) {
                return 819;
            }
        } else {
            if (mFooterView != null && position == getItemCount() - 1) {
                return 819;
            }
        }
        return getDefItemViewType(position - getHeaderViewsCount());
    }

    /**
     * Special types wrap the adapter's single shared views, and 2457 inflates empty_container.
     * Default holders are tagged under view_holder_tag and get the item click listeners.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        if (mParentView == null)
            mParentView = parent;
        switch (viewType) {
            case 546: // load more
                baseViewHolder = new BaseViewHolder(mLoadingView);
                break;
            case 273: // header
                baseViewHolder = new BaseViewHolder(mHeaderView);
                break;
            case 1365: // empty
                baseViewHolder = new BaseViewHolder(mEmptyView);
                break;
            case 819: // footer
                baseViewHolder = new BaseViewHolder(mFooterView);
                break;
            case 2457: // empty container
                View view = mLayoutInflater.inflate(R.layout.empty_container, parent, false);
                baseViewHolder = new BaseViewHolder(view);
                break;
            default:
                baseViewHolder = onCreateDefViewHolder(parent, viewType);
                baseViewHolder.itemView.setTag(R.id.view_holder_tag, baseViewHolder);
                _initItemClickListener(baseViewHolder);
                break;
        }
        return baseViewHolder;
    }
}
