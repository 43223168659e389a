/*
 * Feeds an adapter-backed list with bookmarks: each BookMark becomes one row whose two TextViews
 * show its title and desc. The list is held by reference and can be swapped whole through setData,
 * which redraws the list. A null list in the constructor or in setData becomes an empty one, so
 * getCount and getView never meet null. A row view is inflated from the given layout only when no
 * recycled view is passed in.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.BookMark;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签列表: 每项显示书签所在章节的标题和书签页的首行文字
 */
public class BookmarkAdapter extends BaseAdapter {
    private final Context mContext;
    private final int mLayoutId;
    private List<BookMark> mMarks;

    public BookmarkAdapter(Context context, int layoutId, List<BookMark> marks) {
        mContext = context;
        mLayoutId = layoutId;
        mMarks = marks == null ? new ArrayList<>() : marks;
    }

    public void setData(List<BookMark> marks) {
        mMarks = marks == null ? new ArrayList<>() : marks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMarks.size();
    }

    @Override
    public BookMark getItem(int position) {
        return mMarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move with the rows whenever setData replaces the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the layout must contain tvMarkTitle and tvMarkDesc,
        // since the lookups below go straight to setText.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        }
        BookMark mark = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvMarkTitle)).setText(mark.title);
        ((TextView) convertView.findViewById(R.id.tvMarkDesc)).setText(mark.desc);
        return convertView;
    }
}
