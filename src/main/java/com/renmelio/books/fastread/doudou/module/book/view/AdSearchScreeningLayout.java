/*
 * Filter panel with four single-choice grids: book status, word count, category and paid or free.
 * Each grid is a ScreeningAdapter over a fixed list of labels that keeps the selected index.
 * initData builds the lists and grids on its first call and restores the given selections on later
 * calls. The cancel and confirm buttons report to IScreeningCallback, and confirm passes the four
 * selected indices.
 */
package com.renmelio.books.fastread.doudou.module.book.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.dl7.recycler.divider.GridDivider;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AdSearchScreeningLayout extends LinearLayout implements View.OnClickListener {

    RecyclerView mStatus;
    RecyclerView mWordCount;
    RecyclerView mCategory;
    RecyclerView mMoneyCategory;
    View cancel;
    View sure;

    /**
     * These stay null until the first initData call, and onClick reads them.
     */
    ScreeningAdapter mCategoryAdapter;
    ScreeningAdapter mWordCountAdapter;
    ScreeningAdapter mStatusAdapter;
    ScreeningAdapter mMoneyAdapter;

    /**
     * Position 0 in each list is "全部" (all), which matches the adapter's default selection of 0.
     */
    List<String> mStatusList = new ArrayList<>();
    List<String> mWordCountList = new ArrayList<>();
    List<String> mCategoryList = new ArrayList<>();
    List<String> mMoneyList = new ArrayList<>();

    IScreeningCallback mCallback;

    public AdSearchScreeningLayout(Context context) {
        super(context);
        init();
    }

    public AdSearchScreeningLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSearchScreeningLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCallback(IScreeningCallback callback) {
        this.mCallback = callback;
    }

    private void init(){
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_search_screening, this);

        mStatus = (RecyclerView) view.findViewById(R.id.book_status);
        mWordCount = (RecyclerView) view.findViewById(R.id.book_word_count);
        mCategory = (RecyclerView) view.findViewById(R.id.book_category);
        mMoneyCategory = (RecyclerView) view.findViewById(R.id.book_money_category);
        cancel = view.findViewById(R.id.cancel);
        sure = view.findViewById(R.id.sure);

        DisplayUtils.setOnClickListener(this, cancel, sure);
    }

    /**
     * On the first call the position arguments are ignored and every grid starts at index 0. On
     * later calls they become the selections. Example: a later initData(2, 1, 0, 0) selects "已完结"
     * and "10万以下" and resets category and money to "全部".
     */
    public void initData(int statusXhzPosition, int wordCountXhzPosition, int categoryXhzPosition, int moneyPosition) {

        // An empty status list marks the first call for all four lists, since they are filled
        // together.
        if (mStatusList.size() == 0) {
            mStatusList.add("全部");
            mStatusList.add("连载中");
            mStatusList.add("已完结");

            mWordCountList.add("全部");
            mWordCountList.add("10万以下");
            mWordCountList.add("10-30万");
            mWordCountList.add("30-50万");
            mWordCountList.add("50-100万");
            mWordCountList.add("100万以上");

            mCategoryList.add("全部");
            mCategoryList.add("男生");
            mCategoryList.add("女生");

            mMoneyList.add("全部");
            mMoneyList.add("收费");
            mMoneyList.add("免费");

            mStatusAdapter = new ScreeningAdapter(getContext(), mStatusList);
            mWordCountAdapter = new ScreeningAdapter(getContext(), mWordCountList);
            mCategoryAdapter = new ScreeningAdapter(getContext(), mCategoryList);
            mMoneyAdapter = new ScreeningAdapter(getContext(), mMoneyList);

            // Each grid is laid out with 3 columns, matching the GridDivider span.
            mStatus.addItemDecoration(new GridDivider(0, 0, 3, true));
            RecyclerViewHelper.initRecyclerViewG(getContext(), mStatus, mStatusAdapter, 3);

            mWordCount.addItemDecoration(new GridDivider(0, 0, 3, true));
            RecyclerViewHelper.initRecyclerViewG(getContext(), mWordCount, mWordCountAdapter, 3);

            mCategory.addItemDecoration(new GridDivider(0, 0, 3, true));
            RecyclerViewHelper.initRecyclerViewG(getContext(), mCategory, mCategoryAdapter, 3);

            mMoneyCategory.addItemDecoration(new GridDivider(0, 0, 3, true));
            RecyclerViewHelper.initRecyclerViewG(getContext(), mMoneyCategory, mMoneyAdapter, 3);
        } else {
            mStatusAdapter.setSelectPosition(statusXhzPosition);
            mStatusAdapter.notifyDataSetChanged();
            mWordCountAdapter.setSelectPosition(wordCountXhzPosition);
            mWordCountAdapter.notifyDataSetChanged();
            mCategoryAdapter.setSelectPosition(categoryXhzPosition);
            mCategoryAdapter.notifyDataSetChanged();
            mMoneyAdapter.setSelectPosition(moneyPosition);
            mMoneyAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        // Without a callback, both buttons do nothing.
        if (mCallback != null) {
            int id = v.getId();
            if (id == R.id.cancel) {
                mCallback.onCancel();
            } else if (id == R.id.sure) {
                // The indices are passed in the order status, word count, category, money.
                mCallback.onSure(mStatusAdapter.getSelectPosition(), mWordCountAdapter.getSelectPosition(),
                        mCategoryAdapter.getSelectPosition(), mMoneyAdapter.getSelectPosition());
            }
        }
    }

    /**
     * view被销毁时调用
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * Single-selection adapter: the chosen index is stored in selectPosition, and each bind
     * colours its item by comparing its position with it.
     */
    class ScreeningAdapter extends BaseQuickAdapter<String> {

        private int selectPosition = 0;

        public ScreeningAdapter(Context context, List<String> list) {
            super(context, list);
        }

        public int getSelectPosition() {
            return selectPosition;
        }

        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
        }

        @Override
        protected int attachLayoutRes() {
            return R.layout.item_search_screening;
        }

        @Override
        protected void convert(BaseViewHolder holder, final String bean, final int position) {
            holder.setText(R.id.screening_conditions, bean);
            SuperTextView superTextView = (SuperTextView) holder.getView(R.id.screening_conditions);
            // The selected item gets orange text on a light fill; the others get normal text on
            // grey.
            superTextView.setTextColor(getResources().getColor(selectPosition != position ? R.color.menu_txt_normal : R.color.color_ff6700));
            superTextView.setSolid(getResources().getColor(selectPosition != position ? R.color.color_f5f5f5 : R.color.color_fcf1e9));
            // Rebinding every item after a tap removes the highlight from the previous selection.
            holder.setOnClickListener(R.id.screening_conditions, v -> {
                selectPosition = position;
                notifyDataSetChanged();
            });
        }
    }
}
