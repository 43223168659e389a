/*
 * Inflates its own spinner, image and tip, then starts hidden. setEmptyStatus stores the status
 * and either calls show() with that state's image and text or hides the layout. The no-data text
 * and image come from resources by default and can be replaced. A tap counts as a retry only while
 * the network-error state is showing.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;

/**
 * Covers a list while it loads, when loading failed and when it has no data. Status 1 shows the
 * loading spinner, 2 the network error (a tap retries), 3 the no-data tip, 4 hides the layout.
 */
public class EmptyLayout extends FrameLayout {

    /**
     * Any other status value, including 0 and 4, falls to the default branch and hides the layout.
     */
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_NO_NET = 2;
    private static final int STATUS_NO_DATA = 3;

    private ProgressBar mLoading;
    private ImageView mImage;
    private TextView mTip;
    private String mNoDataTip;
    private int mNoDataImg;
    private OnRetryListener mRetryListener;
    /**
     * 0 until a status is set, which matches the hidden default branch.
     */
    private int mStatus;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.common_empty_layout, this, true);
        mLoading = findViewById(R.id.empty_loading);
        mImage = findViewById(R.id.empty_img);
        mTip = findViewById(R.id.empty_tip);
        mNoDataTip = context.getString(R.string.empty_no_data);
        mNoDataImg = R.drawable.common_empty_no_data;
        setOnClickListener(v -> {
            if (mStatus == STATUS_NO_NET && mRetryListener != null) {
                // Switching to loading first means further taps while the retry runs do not call
                // the listener again.
                setEmptyStatus(STATUS_LOADING);
                mRetryListener.onRetry();
            }
        });
        setVisibility(GONE);
    }

    public void setEmptyStatus(int status) {
        // Stored even for unknown values, so the click handler and setNoDataTip see the current
        // state.
        mStatus = status;
        switch (status) {
            case STATUS_LOADING:
                show(true, 0, null);
                break;
            case STATUS_NO_NET:
                show(false, R.drawable.common_empty_no_net, getContext().getString(R.string.empty_no_net));
                break;
            case STATUS_NO_DATA:
                show(false, mNoDataImg, mNoDataTip);
                break;
            default:
                hide();
                break;
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * The text and image of the no-data state.
     */
    public void setNoDataTip(String tip, int imgResId) {
        mNoDataTip = tip;
        mNoDataImg = imgResId;
        // Redraws at once only while no-data is showing; otherwise the new tip and image wait for
        // the next no-data status.
        if (mStatus == STATUS_NO_DATA) {
            setEmptyStatus(STATUS_NO_DATA);
        }
    }

    public void setBackgroundBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setRetryListener(OnRetryListener listener) {
        mRetryListener = listener;
    }

    private void show(boolean loading, int imgResId, String tip) {
        setVisibility(VISIBLE);
        mLoading.setVisibility(loading ? VISIBLE : GONE);
        // The image hides while loading or when the id is 0, so setNoDataTip(tip, 0) shows text
        // alone.
        mImage.setVisibility(loading || imgResId == 0 ? GONE : VISIBLE);
        // With id 0 the previous image stays set but hidden.
        if (imgResId != 0) {
            mImage.setImageResource(imgResId);
        }
        mTip.setVisibility(loading ? GONE : VISIBLE);
        // Loading passes a null tip, which clears the hidden text.
        mTip.setText(tip);
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
