/*
 * Binds each BookInfo into item_you_like_layout, showing only the rounded cover and the title.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;

import java.util.List;

public class BookYouLikeAdapter extends BaseQuickAdapter<BookInfo> {
    public BookYouLikeAdapter(Context context, List<BookInfo> dataList) {
        super(context, dataList);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_you_like_layout;
    }


    @Override
    protected void convert(BaseViewHolder helper, BookInfo item, int position) {

        // A null or empty cover_url is passed as "" so the loader never receives null.
        GlideImageLoader.load(TextUtils.isEmpty(item.cover_url) ? "" : item.cover_url, (ImageView) helper.getView(R.id.cover), GlideImageLoader.sRoundedConfig);
        helper.setText(R.id.book_title, item.book_title);


    }
}
