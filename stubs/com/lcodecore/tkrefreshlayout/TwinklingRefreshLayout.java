// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): a FrameLayout around one
// scrolling child. Pulling the child down past its top starts a refresh, pushing it up past its
// end starts a load-more (each when enabled); startRefresh() starts a refresh from code. The
// listener is told on the main thread; finishRefreshing()/finishLoadmore() end the state. In pure
// scroll mode the child only follows the drag and springs back.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class TwinklingRefreshLayout extends FrameLayout {

    private RefreshListenerAdapter mListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mPureScrollMode;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ProgressBar mHeaderProgress;
    private final ProgressBar mFooterProgress;
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private float mDownY;
    private float mDragY;
    private boolean mDragging;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(GONE);
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setVisibility(GONE);
        addView(mHeaderProgress, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        addView(mFooterProgress, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        mEnableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        mEnableLoadmore = enableLoadmore;
    }

    public void setPureScrollModeOn() {
        mPureScrollMode = true;
        mEnableRefresh = false;
        mEnableLoadmore = false;
    }

    public void startRefresh() {
        if (!mEnableRefresh || mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderProgress.bringToFront();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRefresh(TwinklingRefreshLayout.this);
                }
            }
        });
    }

    public void finishRefreshing() {
        // The header indicator is hidden at once here, whereas TwinklingRefreshLayout animates its
        // header closed when a refresh finishes.
        mRefreshing = false;
        mHeaderProgress.setVisibility(GONE);
    }

    private void startLoadMore() {
        if (!mEnableLoadmore || mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        mFooterProgress.setVisibility(VISIBLE);
        mFooterProgress.bringToFront();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLoadMore(TwinklingRefreshLayout.this);
                }
            }
        });
    }

    public void finishLoadmore() {
        mLoadingMore = false;
        mFooterProgress.setVisibility(GONE);
    }

    /** The scrolling child: the first child that is not one of the progress indicators. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderProgress && child != mFooterProgress) {
                return child;
            }
        }
        return null;
    }

    private boolean canDrag() {
        return mPureScrollMode || mEnableRefresh || mEnableLoadmore;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (content == null || !canDrag()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && !content.canScrollVertically(-1)
                        || dy < -mTouchSlop && !content.canScrollVertically(1)) {
                    mDragging = true;
                    mDownY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (!mDragging || content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // the child follows the finger at half speed
                mDragY = (ev.getY() - mDownY) / 2;
                content.setTranslationY(mDragY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                content.animate().translationY(0).setDuration(200).start();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (mDragY > mTriggerDistance) {
                        startRefresh();
                    } else if (mDragY < -mTriggerDistance) {
                        startLoadMore();
                    }
                }
                mDragY = 0;
                return true;
            default:
                return true;
        }
    }
}
