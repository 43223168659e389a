/*
 * Lays out tag TextViews in wrapped rows. setTags replaces every child with one styled TextView
 * per string. Each one's click handler marks only the tapped tag as selected and then reports its
 * position and text. onMeasure and onLayout walk the children with the same wrapping rule and both
 * skip GONE children: the first totals the height and the second places each child. Both read the
 * two intervals, which is why the setters request a new layout.
 */
package com.renmelio.common.fastread.doudou.common.view.taglayout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;

import java.util.List;

/**
 * Texts as tags, placed left to right and wrapped onto new lines, with set gaps between tags and
 * between lines. A tap selects the tag (the others unselect) and tells the listener.
 */
public class TagLayout extends ViewGroup {

    private int mHorizontalInterval;
    private int mVerticalInterval;
    private OnTagClickListener mListener;

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both gaps default to 8 dp converted to pixels, while the setters take raw pixels.
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mHorizontalInterval = gap;
        mVerticalInterval = gap;
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        int padH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        int padV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        for (int i = 0; i < tags.size(); i++) {
            TextView tag = new TextView(getContext());
            tag.setText(tags.get(i));
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tag.setTextColor(0xFF333333);
            tag.setPadding(padH, padV, padH, padV);
            tag.setBackgroundResource(R.drawable.common_tag_bg);
            final int position = i;
            tag.setOnClickListener(v -> {
                for (int j = 0; j < getChildCount(); j++) {
                    // The tapped tag is selected before the listener runs, so it reads as selected
                    // in the callback.
                    getChildAt(j).setSelected(j == position);
                }
                if (mListener != null) {
                    mListener.onTagClick(position, tags.get(position), v.isSelected());
                }
            });
            addView(tag);
        }
    }

    public void setTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }

    public void setHorizontalInterval(int interval) {
        mHorizontalInterval = interval;
        requestLayout();
    }

    public void setVerticalInterval(int interval) {
        mVerticalInterval = interval;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each tag is limited to the line width and takes its natural height.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // The first tag never wraps, so a tag as wide as the line still gets its own row. For
            // example, with a line width of 300, a gap of 16 and tags 120, 120 and 80 wide and 40
            // high, the rows build up as 120, then 120+16+120=256, which fits, then 256+16+80=352,
            // which wraps. The height is therefore 40+16+40 plus padding.
            if (count > 0 && x + mHorizontalInterval + w > maxWidth) {
                height += lineHeight + mVerticalInterval;
                x = 0;
                lineHeight = 0;
            } else if (count > 0) {
                x += mHorizontalInterval;
            }
            x += w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            count++;
        }
        // The last row is added here; with no visible tags, only the padding remains.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or capped height from the parent override the computed one.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The gap is already in x, so for the same width this is the same test as in
            // onMeasure.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mVerticalInterval;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            // The gap follows every tag, so the next one starts after it.
            x += w + mHorizontalInterval;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(int position, String text, boolean isSelected);
    }
}
