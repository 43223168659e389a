/*
 * Lists ChapterBean entries in item_dir. Each row whose order matches the reading-progress chapter
 * captured when the adapter was built is colored orange. getReadPosition returns that chapter's
 * adapter position, including any header offset.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import java.util.List;

/**
 * 章节列表的适配器
 */
public class ChapterListAdapter extends BaseQuickAdapter<ChapterBean> {
    int mReadedColor;
    int mNormalColor;
    /**
     * Current chapter as a string, read once from SettingManager in the three-argument constructor
     * and never refreshed. With the context-only constructor it and both colors stay at their
     * defaults, so only a chapter whose order is null would match.
     */
    private String mCurOrder;

    public ChapterListAdapter(Context context) {
        super(context);
    }

    public ChapterListAdapter(Context context, List<ChapterBean> data, String bookId) {
        super(context, data);
        // Converted to a string because it is compared with the string field ChapterBean.order.
        mCurOrder = String.valueOf(SettingManager.getInstance().getCurReadProgress(bookId).chapter);

        mNormalColor = mContext.getResources().getColor(R.color.menu_txt_normal);
        mReadedColor = Color.parseColor("#ff6700");
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_dir;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChapterBean item, int position) {
        helper.setText(R.id.tv_dir_name, item.title);
        TextView ivFlag = helper.getView(R.id.iv_dir_flag);
        int state = item.price;
        // Clears any background left on the reused flag view.
        ivFlag.setBackgroundResource(0);

        DisplayUtils.visible(helper.getView(R.id.divider));
        // Exact string comparison, so "12" matches only an order of "12", not "012".
        if (TextUtils.equals(item.order, mCurOrder)) {
            helper.setTextColor(R.id.tv_dir_name, mReadedColor);
        } else {
            helper.setTextColor(R.id.tv_dir_name, mNormalColor);
        }
    }

    /**
     * Linear scan for the first chapter whose order equals mCurOrder; if none matches, index 0 is
     * used. The header count is added, so a match at index 7 with one header returns 8, and no
     * match with one header returns 1.
     */
    public int getReadPosition() {
        boolean isReaded = false;
        int readPosition = 0;
        for (ChapterBean bookChapter : mData) {
            if (TextUtils.equals(bookChapter.order, mCurOrder)) {
                isReaded = true;
                break;
            }
            readPosition++;
        }
        return (isReaded ? readPosition : 0) + getHeaderViewsCount();
    }


}
