package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A text shown in its first lines, ending in "…", until a tap shows it whole. Once it is whole, a
 * tap goes to the expanded-click listener when one is set, else collapses the text again. A
 * caller with its own click listener toggles through setIsResponseListener.
 */
public class CollapsedTextView extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 3;

    private boolean mExpanded;
    private OnClickListener mExpandedClickListener;

    public CollapsedTextView(Context context) {
        this(context, null);
    }

    public CollapsedTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CollapsedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
        applyState();
        super.setOnClickListener(v -> {
            if (mExpanded && mExpandedClickListener != null) {
                mExpandedClickListener.onClick(v);
            } else {
                setIsResponseListener();
            }
        });
    }

    public void setExpandedClickListener(OnClickListener listener) {
        mExpandedClickListener = listener;
    }

    /**
     * Switches between the collapsed and the whole text.
     */
    public void setIsResponseListener() {
        mExpanded = !mExpanded;
        applyState();
    }

    private void applyState() {
        setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}
