/*
 * Binds shelf BookInfo entries into item_shelf_other_model_layout. Besides real books it handles a
 * "+" add tile and an "empty" placeholder that takes space but shows nothing. Each real book's top
 * margin depends on its margin_top field, and reading progress goes into book_order as plain text.
 * Edit mode, set through setEditable, hides the header and swaps download labels for selection
 * checkboxes. Unlike BookShelfAdapter, getItemCount leaves the base count unchanged.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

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

public class BookShelfOtherModelAdapter extends BaseQuickAdapter<BookInfo> {
    private boolean isEditable;
    /**
     * Pixel size of the common module's px_54 dimension; convert applies it as the top margin of
     * books whose margin_top is 0.
     */
    int mViewMarginLeft = 0;
    public BookShelfOtherModelAdapter(Context context, List<BookInfo> dataList) {
        super(context, dataList);
        mViewMarginLeft = context.getResources().getDimensionPixelSize(com.renmelio.common.fastread.doudou.R.dimen.px_54);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_shelf_other_model_layout;
    }


    @Override
    protected void convert(BaseViewHolder helper, BookInfo item, int position) {
        ImageView coverIv = helper.getView(R.id.cover);
        // The add tile shows the add icon centered on its own background, with title and checkbox
        // invisible. In edit mode the whole other_model_layout is hidden, so the tile is not seen
        // while the user is selecting books.
        if ("+".equals(item.book_id)) {
            DisplayUtils.visible(helper.getView(R.id.cover));
            coverIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(mContext).load(R.mipmap.ic_add_shelf_btn_bg).into(coverIv);
            coverIv.setBackgroundResource(R.drawable.book_shelf_add_bg);
            DisplayUtils.invisible(helper.getView(R.id.book_title),helper.getView(R.id.checkbox));
            if(isEditable()){
                DisplayUtils.invisible(helper.getView(R.id.other_model_layout));
            }else {
                DisplayUtils.visible(helper.getView(R.id.other_model_layout));
            }

        } else if("empty".equals(item.book_id)){
            // An "empty" entry keeps its cell but hides the container, cover, title and checkbox.
            DisplayUtils.invisible(helper.getView(R.id.other_model_layout));
            DisplayUtils.invisible(coverIv, helper.getView(R.id.book_title),helper.getView(R.id.checkbox));
        }else {
            DisplayUtils.visible(helper.getView(R.id.other_model_layout));
            // The cast requires other_model_layout's layout params to be
            // RecyclerView.LayoutParams. A nonzero margin_top removes all margins, and 0 applies
            // mViewMarginLeft as the top margin; both cases set params, so a recycled holder never
            // keeps the other case's margin.
            if(item.margin_top != 0){
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) helper.getView(R.id.other_model_layout).getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                helper.getView(R.id.other_model_layout).setLayoutParams(params);
            }else {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) helper.getView(R.id.other_model_layout).getLayoutParams();
                params.setMargins(0, mViewMarginLeft, 0, 0);
                helper.getView(R.id.other_model_layout).setLayoutParams(params);
            }
            // Background and scale type are reset here because the holder may last have shown the
            // add tile.
            coverIv.setBackgroundResource(R.color.day_night_bg_color);
            coverIv.setScaleType(ImageView.ScaleType.FIT_XY);
            DisplayUtils.visible(coverIv, helper.getView(R.id.book_title));
            GlideImageLoader.load(item.cover_url,coverIv, GlideImageLoader.sRoundedConfig);
        }

        // Checkbox, selection marker and download label start hidden for every item, and the
        // branches below reveal only what applies.
        CheckBox checkbox = helper.getView(R.id.checkbox);
        checkbox.setChecked(false);
        checkbox.setFocusable(false);
        DisplayUtils.gone(checkbox, helper.getView(R.id.checkbox_select), helper.getView(R.id.download_chapter_count));

        if ( isInvalidBook(item.book_id)) {
            // Invalid entries still get their title set and book_order cleared, so text left over
            // from a recycled holder does not remain.
            helper.setText(R.id.book_title, item.book_title)
                    .setText(R.id.book_order, "");

        }else {
            // Editing shows the checkbox, with checkbox_select visible only while unselected.
            // Otherwise a nonzero download count shows a label: 30 with chapter_count "120" gives
            // "已下载30章", and 120 with "120" gives "已下载".
            if (isEditable) {
                DisplayUtils.visible(checkbox);
                helper.getView(R.id.checkbox_select).setVisibility(item.is_selected ? View.GONE : View.VISIBLE);
                checkbox.setChecked(item.is_selected);
            } else {
                int count = MMKVUserManager.getInstance().getBookDownloadChapterCount(item.book_id);
                if (count != 0) {
                    DisplayUtils.visible(helper.getView(R.id.download_chapter_count));
                    helper.setText(R.id.download_chapter_count, "已下载" + (TextUtils.equals(String.valueOf(count), item.chapter_count) ? "" : (count + "章")));
                }
            }
            // Locally saved progress overrides c_order: chapter 12 shows "读至12章", and an empty
            // value shows "未阅读".
            String c_order = item.c_order;
            if (SettingManager.getInstance().isReadBook(item.book_id)) {
                c_order = String.valueOf(SettingManager.getInstance().getCurReadProgress(item.book_id).chapter);
            }
            helper.setText(R.id.book_title, item.book_title)
                    .setText(R.id.book_order, TextUtils.isEmpty(c_order) ? "未阅读" : "读至" + c_order + "章");
        }
    }
    /**
     * Same type rules as BookShelfAdapter. The header is dropped while editing, and data indexes
     * subtract getHeaderViewsCount, which is 0 in edit mode.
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
     * The base count is returned unchanged in both modes; only the header type and the header
     * offset change in edit mode.
     */
    @Override
    public int getItemCount() {
        int size = super.getItemCount();
        return size;
    }

    /**
     * Each special type reuses one shared view, and 2457 inflates empty_container. Only default
     * holders get the view_holder_tag tag and the item click listeners.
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
     * The data set is refreshed because header presence and the bound views depend on the flag.
     */
    public void setEditable(boolean editable) {
        isEditable = editable;
        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return isEditable;
    }

    /**
     * True for null or empty ids and for the "+" and "empty" placeholders; such rows get no
     * progress text, checkbox or download label.
     */
    public static boolean isInvalidBook(String book_id) {
        return TextUtils.isEmpty(book_id) || "+".equals(book_id) || "empty".equals(book_id);
    }

    /**
     * 0 while editing, so getItemViewType maps position 0 straight to the first data item.
     */
    @Override
    public int getHeaderViewsCount() {
        return isEditable? 0 : super.getHeaderViewsCount();
    }
}
