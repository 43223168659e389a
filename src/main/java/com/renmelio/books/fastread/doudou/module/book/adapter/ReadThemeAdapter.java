/*
 * Shows reading themes in a grid, each cell painted with the background color of the PageStyle
 * whose ordinal is the item's theme value, with a mark on the selected one. Selection lives in the
 * ReadTheme items themselves. setSelected rewrites the flag on every item, so at most one stays
 * set, while getSelected scans for the first set flag. The list is kept by reference, so flag
 * changes made here are also seen by whoever passed it in.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.ReadTheme;
import com.renmelio.books.fastread.doudou.module.reader.page.PageStyle;

import java.util.List;

/**
 * 阅读主题网格: 每项显示主题底色, 选中项带选中标记
 */
public class ReadThemeAdapter extends BaseAdapter {
    private final Context mContext;
    private final int mLayoutId;
    private final List<ReadTheme> mThemes;

    public ReadThemeAdapter(Context context, int layoutId, List<ReadTheme> themes) {
        mContext = context;
        mLayoutId = layoutId;
        mThemes = themes;
    }

    /**
     * A position outside 0..size-1 clears every flag; for example setSelected(-1) leaves
     * getSelected returning -1.
     */
    public void setSelected(int position) {
        for (int i = 0; i < mThemes.size(); i++) {
            mThemes.get(i).selected = i == position;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first selected index, or -1 when none is selected or the list is empty.
     */
    public int getSelected() {
        for (int i = 0; i < mThemes.size(); i++) {
            if (mThemes.get(i).selected) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mThemes.size();
    }

    @Override
    public ReadTheme getItem(int position) {
        return mThemes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        }
        ReadTheme theme = getItem(position);
        // theme.theme indexes PageStyle.values(), so it must lie between 0 and the number of
        // styles minus one or this throws ArrayIndexOutOfBoundsException.
        convertView.findViewById(R.id.ivThemeBg).setBackgroundColor(ContextCompat.getColor(mContext, PageStyle.values()[theme.theme].getBgColor()));
        // The mark is set both ways because a recycled cell may still carry the previous item's
        // visibility.
        convertView.findViewById(R.id.ivSelected).setVisibility(theme.selected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
