/*
 * Header placed above search results that either hides its views or shows a no-result message, a
 * feedback entry, a divider and the everyone_has_search view, depending on hideOrShow.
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
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

public class AdSearchResultHeaderLayout extends LinearLayout {

    TextView mSearchTips;
    View mJumpFeedbackLayout;
    TextView mJumpFeedback;
    View mDivider;
    View mEveryoneHasSearch;

    public AdSearchResultHeaderLayout(Context context) {
        super(context);
        init();
    }

    public AdSearchResultHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSearchResultHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_search_result_header_layout, this);

        mSearchTips = (TextView) view.findViewById(R.id.search_tips);
        mJumpFeedbackLayout = view.findViewById(R.id.jump_feedback_layout);
        mJumpFeedback = (TextView) view.findViewById(R.id.jump_feedback);
        mDivider = view.findViewById(R.id.divider);
        mEveryoneHasSearch = view.findViewById(R.id.everyone_has_search);
    }

    /**
     * isHide hides all four views. Otherwise isFilter chooses between a plain "no books match this
     * filter" text and an HTML message that highlights the keyword in orange.
     */
    public void hideOrShow(boolean isHide, String keyword, boolean isFilter) {
        if (isHide) {
            DisplayUtils.gone(mSearchTips, mJumpFeedbackLayout, mDivider, mEveryoneHasSearch);
        } else {
            // String.valueOf turns a null keyword into "null", and htmlEncode escapes characters
            // such as < so the keyword cannot change the markup.
            mSearchTips.setText(isFilter ? "筛选不到图书哦~换个筛选条件试试？" : Html.fromHtml("哎呀，居然没有搜索到“<font color='#FF6700'>" + TextUtils.htmlEncode(String.valueOf(keyword)) + "</font>”一词"));
            DisplayUtils.visible(mSearchTips, mJumpFeedbackLayout, mDivider, mEveryoneHasSearch);

            // The listener is set again on each call, so the feedback page receives the latest
            // keyword under "key_word".
            mJumpFeedback.setOnClickListener(v -> {
                ARouterUtils.toActivity("/personal/feed_back", "key_word", keyword);
            });
        }
    }
}
