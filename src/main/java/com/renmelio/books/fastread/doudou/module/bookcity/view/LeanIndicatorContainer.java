/*
 * Lays out a horizontal row of banner dots, one inflated item layout per page, and marks one of
 * them as current. createIndicators clears and rebuilds the row, and it must run before
 * setSelected. setSelected then swaps the image of every dot by looking inside each child that
 * createIndicators built. Each child is expected to be a FrameLayout whose first child is an
 * ImageView; any other child type fails the casts in setSelected.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

public class LeanIndicatorContainer extends LinearLayout {
    public LeanIndicatorContainer(Context context) {
        super(context);
        init();
    }

    public LeanIndicatorContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public LeanIndicatorContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }


    public void createIndicators(int size) {
        removeAllViews();

        // Every dot gets the same height: 2dp for each gap between dots plus 7dp. For example, 4
        // dots give 2dp×3 + 7dp = 13dp. The dp value is converted to px before it is multiplied,
        // so any rounding is repeated. With size 0 the loop never runs.
        int bottomWeight = DisplayUtils.dip2px(getContext() , 2);
        bottomWeight = bottomWeight * (size-1);
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_banner_dot_layout , null);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
            int leftMargin = DisplayUtils.dip2px(getContext(), 7);
            // The first dot has no left margin, so the 7dp gaps appear only between dots.
            leftMargin = i==0 ? 0 : leftMargin;
            int bottomMargin = DisplayUtils.dip2px(getContext() , 7);
            params.height = bottomWeight + bottomMargin;
            params.leftMargin = leftMargin;
            addView(view , params);
        }
    }

    public void setSelected(int position) {
        // Positions at or past the child count are ignored. A negative position matches no index,
        // so every dot shows as unselected.
        if (position >= getChildCount()) {
            return;
        }
        for (int index = 0 ; index < getChildCount() ; index ++) {
            FrameLayout container  = (FrameLayout) getChildAt(index);
            ImageView dot = (ImageView) container.getChildAt(0);
            dot.setImageResource(index==position ? R.mipmap.ic_banner_dot_selected : R.mipmap.ic_banner_dot_unselected);
        }
    }

    private void createIndicator(int position) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(R.mipmap.ic_banner_dot_unselected);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
        int leftMargin = DisplayUtils.dip2px(getContext() , 13);
        int bottomPadding = DisplayUtils.dip2px(getContext() , 12) * position;
        leftMargin = position ==0 ? 0 : leftMargin;
        view.setPadding(0, 0, 0, bottomPadding);
        params.leftMargin = leftMargin;
        addView(view , params);
    }
}
