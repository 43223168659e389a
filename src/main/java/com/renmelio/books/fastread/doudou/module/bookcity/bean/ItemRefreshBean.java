package com.renmelio.books.fastread.doudou.module.bookcity.bean;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * A block of a channel list being refreshed: the block, its place in the list and how it is shown.
 */
public class ItemRefreshBean {
    public RecyclerView.Adapter adapter;
    public int pos;
    public String type;
    public String selectionName;
    public String subTitle;
    public SelectedBean selectedItem;
    public List<SelectedBean> list;
    public int tabType;
    public int selectionIcon;
}
