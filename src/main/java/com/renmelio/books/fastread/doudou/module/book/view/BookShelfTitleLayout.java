/*
 * Shows a book's title, its reading count and its introduction from the views inflated in init.
 * refresh fills them from a BookInfo, or blanks them when the book id is empty or "+".
 */
package com.renmelio.books.fastread.doudou.module.book.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

public class BookShelfTitleLayout extends LinearLayout {

    TextView book_title;
    TextView book_reading_count;
    TextView book_introduction;

    public BookShelfTitleLayout(Context context) {
        super(context);
        init();
    }

    public BookShelfTitleLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookShelfTitleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_shelf_title_layout, this);
        book_title = (TextView) view.findViewById(R.id.book_title);
        book_reading_count = (TextView) view.findViewById(R.id.book_reading_count);
        book_introduction = (TextView) view.findViewById(R.id.book_introduction);
    }

    /**
     * bookInfo must not be null; book_id is read without a check.
     */
    public void refresh(BookInfo bookInfo) {

        // An empty id or the "+" id counts as no book, so all three views are emptied instead of
        // filled.
        if (!TextUtils.isEmpty(bookInfo.book_id) && !TextUtils.equals("+", bookInfo.book_id)) {
            book_title.setText(bookInfo.book_title);
            if (TextUtils.isEmpty(bookInfo.total_click_num)) {
                // The count is made invisible rather than gone, so it still takes its space and
                // the layout does not shift.
                DisplayUtils.invisible(book_reading_count);
            } else {
                DisplayUtils.visible(book_reading_count);
                // The count is rendered as HTML with a grey suffix. For example, "1200" shows as
                // "1200 + 在读", with only the suffix in #666666.
                book_reading_count.setText(Html.fromHtml(bookInfo.total_click_num + "" + " +  <font color='#666666'>在读</font>"));
            }
            //简介
            book_introduction.setText(bookInfo.book_intro);
        } else {//隐藏数据
            book_title.setText("");
            DisplayUtils.invisible(book_reading_count);
            book_introduction.setText("");
        }

    }


}
