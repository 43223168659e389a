/*
 * Shows shelf BookInfo entries in a RecyclerView. A "+" entry is drawn as an add-book tile, and
 * real books show cover, title, reading progress, download count and an update label. The
 * isEditable flag, changed through setEditable, affects both binding and structure. In edit mode
 * getHeaderViewsCount returns 0, getItemViewType skips the header, getItemCount reports one
 * position fewer, and rows show selection checkboxes instead of download counts. The view-type
 * numbers returned by getItemViewType must match the cases handled in onCreateViewHolder.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import java.util.List;

public class BookShelfAdapter extends BaseQuickAdapter<BookInfo> {
    /**
     * Edit-mode flag read by convert, getItemViewType, getItemCount and getHeaderViewsCount;
     * change it only through setEditable so the list is refreshed.
     */
    private boolean isEditable;

    public BookShelfAdapter(Context context, List<BookInfo> dataList) {
        super(context, dataList);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_shelf_layout;
    }


    @Override
    protected void convert(BaseViewHolder helper, BookInfo item, int position) {
        ImageView coverIv = helper.getView(R.id.cover);
        // "+" marks the add-book tile: the add icon is centered instead of a cover, and title,
        // progress and checkbox are made invisible rather than gone, so they keep their space and
        // the tile lines up with real books.
        if ("+".equals(item.book_id)) {
            coverIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(mContext).load(R.mipmap.ic_add_shelf_btn_bg).into(coverIv);
            helper.setBackgroundRes(R.id.cover, R.drawable.book_shelf_add_bg);
            DisplayUtils.visible(helper.getView(R.id.card));
            DisplayUtils.invisible(helper.getView(R.id.book_title), helper.getView(R.id.read_chapter), helper.getView(R.id.checkbox));
        } else {
            // Holders are reused, so a holder that last showed the add tile needs its background,
            // scale type and visibilities reset before a cover loads.
            helper.setBackgroundRes(R.id.cover, R.color.day_night_bg_color);
            coverIv.setScaleType(ImageView.ScaleType.FIT_XY);
            DisplayUtils.visible(helper.getView(R.id.card), helper.getView(R.id.book_title),
                    helper.getView(R.id.read_chapter), helper.getView(R.id.checkbox));

            // A null or empty cover_url is passed as "", so the loader always receives a non-null
            // string.
            GlideImageLoader.load(TextUtils.isEmpty(item.cover_url) ? "" : item.cover_url, (ImageView) helper.getView(R.id.cover), GlideImageLoader.sRoundedConfig);
        }

        // The item's own c_order is replaced by the locally saved chapter whenever SettingManager
        // has reading progress for the book. An empty result shows "未阅读"; otherwise, for chapter
        // 12, Html.fromHtml renders "已读至" + orange "12" + "章".
        String c_order = item.c_order;
        if (SettingManager.getInstance().isReadBook(item.book_id)) {
            c_order = String.valueOf(SettingManager.getInstance().getCurReadProgress(item.book_id).chapter);
        }

        helper.setText(R.id.book_title, item.book_title)
                .setText(R.id.read_chapter, Html.fromHtml(TextUtils.isEmpty(c_order) ? "未阅读" : "已读至<font color='#FF6700'>" + c_order + "</font>章"));

        // Reset on every bind because holders are reused; setFocusable(false) keeps the checkbox
        // from taking focus.
        CheckBox checkbox = helper.getView(R.id.checkbox);
        checkbox.setChecked(false);
        checkbox.setFocusable(false);

        // In edit mode invalid entries ("+", "empty" or an empty id) get no checkbox. For valid
        // ones the checkbox follows is_selected, and checkbox_select is shown only while the item
        // is unselected, so the two views show opposite states.
        if (isEditable) {
            DisplayUtils.gone(helper.getView(R.id.download_chapter_count));

            if (isInvalidBook(item.book_id)) {
                DisplayUtils.gone(checkbox);
            } else {
                DisplayUtils.visible(checkbox);
                helper.getView(R.id.checkbox_select).setVisibility(item.is_selected ? View.GONE : View.VISIBLE);
                checkbox.setChecked(item.is_selected);
            }
        } else {
            DisplayUtils.gone(checkbox, helper.getView(R.id.checkbox_select), helper.getView(R.id.download_chapter_count));
            if (!isInvalidBook(item.book_id)) {
                DisplayUtils.gone(checkbox, helper.getView(R.id.checkbox_select), helper.getView(R.id.download_chapter_count));
                String bookId = item.book_id;
                // The download label appears only for a nonzero count. If the count equals
                // chapter_count as text, it reads just "已下载": for example 120 with chapter_count
                // "120". Otherwise the count is appended: 30 gives "已下载30章".
                int count = MMKVUserManager.getInstance().getBookDownloadChapterCount(bookId);
                if (count != 0) {
                    DisplayUtils.visible(helper.getView(R.id.download_chapter_count));
                    helper.setText(R.id.download_chapter_count, "已下载" + (TextUtils.equals(String.valueOf(count), item.chapter_count) ? "" : (count + "章")));
                }
            }
        }

        TextView label = helper.getView(R.id.label);
        if (item.is_updated) {
            DisplayUtils.visible(label);

            label.setText("更新");
        } else {
            // Invisible rather than gone, so the row keeps the same height whether or not the
            // update label shows.
            DisplayUtils.invisible(label);
        }
    }

    /**
     * The header type is returned only outside edit mode at position 0. The empty type is returned
     * when there is no data, header or footer. With load-more on, the last position is load-more
     * and the one before is the footer. The remaining positions are shifted by
     * getHeaderViewsCount, which is 0 while editing.
     */
    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && !isEditable && position == 0) {
            // 如果是编辑，不需要头部
            return 273;
        }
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
     * In edit mode one position fewer than super.getItemCount() is reported, for example 10
     * becomes 9. getItemViewType uses this reduced count to place the footer and load-more rows.
     */
    @Override
    public int getItemCount() {
        int size = super.getItemCount();
        if (isEditable) {
            size = size -1;
        }
        return size;
    }

    /**
     * Special types reuse the adapter's single loading, header, empty and footer views, and 2457
     * inflates a fresh empty_container. Only the default branch creates per-item holders, tags the
     * item view with its holder and attaches the item click listeners.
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

    /**
     * Item count, view types and header presence all depend on the flag, so the whole data set is
     * refreshed.
     */
    public void setEditable(boolean editable) {
        isEditable = editable;
        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return isEditable;
    }

    /**
     * True for null or empty ids and for the "+" and "empty" placeholder ids; these rows never get
     * a checkbox or a download label.
     */
    public static boolean isInvalidBook(String book_id) {
        return TextUtils.isEmpty(book_id) || "+".equals(book_id) || "empty".equals(book_id);
    }

    /**
     * Returning 0 while editing makes getItemViewType compute data indexes without a header
     * offset, so position 0 maps to the first data item.
     */
    @Override
    public int getHeaderViewsCount() {
        return isEditable? 0 : super.getHeaderViewsCount();
    }
}
