// Stand-in for BGASwipeBackLayout (cn.bingoogolapple.swipebacklayout): swipe-back for one activity.
// A rightward drag (from the left edge only, when so set) moves the window content with the finger;
// let go past the threshold and the delegate is told the swipe-back was executed, else the content
// springs back and the delegate is told it was cancelled. backward() and swipeBackward() finish the
// activity.
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.app.Application;
import android.support.v7.view.WindowCallbackWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

public class BGASwipeBackHelper {

    public interface Delegate {
        boolean isSupportSwipeBack();

        void onSwipeBackLayoutSlide(float slideOffset);

        void onSwipeBackLayoutCancel();

        void onSwipeBackLayoutExecuted();
    }

    private static final List<Class<? extends View>> sProblemViewClasses = new ArrayList<>();

    private final Activity mActivity;
    private final Delegate mDelegate;
    private boolean mSwipeBackEnable = true;
    private boolean mIsOnlyTrackingLeftEdge = true;
    private boolean mIsWeChatStyle = true;
    private int mShadowResId;
    private boolean mIsNeedShowShadow = true;
    private boolean mIsShadowAlphaGradient = true;
    private float mSwipeBackThreshold = 0.3f;
    private boolean mIsNavigationBarOverlap;

    private final int mTouchSlop;
    private final int mEdgeSize;
    private boolean mTracking;
    private boolean mSliding;
    private float mDownX;
    private float mDownY;
    private float mSlideOffset;

    /** Views of these classes keep their own horizontal drags. */
    public static void init(Application application, List<Class<? extends View>> problemViewClassList) {
        sProblemViewClasses.clear();
        if (problemViewClassList != null) {
            sProblemViewClasses.addAll(problemViewClassList);
        }
    }

    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        mActivity = activity;
        mDelegate = delegate;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        mEdgeSize = (int) (24 * activity.getResources().getDisplayMetrics().density);
        final Window window = activity.getWindow();
        if (window != null && window.getCallback() != null) {
            window.setCallback(new WindowCallbackWrapper(window.getCallback()) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    return onTouch(event) || super.dispatchTouchEvent(event);
                }
            });
        }
    }

    public void setSwipeBackEnable(boolean swipeBackEnable) {
        mSwipeBackEnable = swipeBackEnable;
    }

    public void setIsOnlyTrackingLeftEdge(boolean isOnlyTrackingLeftEdge) {
        mIsOnlyTrackingLeftEdge = isOnlyTrackingLeftEdge;
    }

    /**
     * Stored but never read here, so the activity underneath does not move along during a swipe,
     * unlike the library's WeChat style.
     */
    public void setIsWeChatStyle(boolean isWeChatStyle) {
        mIsWeChatStyle = isWeChatStyle;
    }

    /**
     * This and the other shadow settings below are stored but never read, so no shadow is drawn
     * beside the sliding content, unlike the library.
     */
    public void setShadowResId(int shadowResId) {
        mShadowResId = shadowResId;
    }

    public void setIsNeedShowShadow(boolean isNeedShowShadow) {
        mIsNeedShowShadow = isNeedShowShadow;
    }

    public void setIsShadowAlphaGradient(boolean isShadowAlphaGradient) {
        mIsShadowAlphaGradient = isShadowAlphaGradient;
    }

    public void setSwipeBackThreshold(float threshold) {
        mSwipeBackThreshold = threshold;
    }

    public void setIsNavigationBarOverlap(boolean overlap) {
        mIsNavigationBarOverlap = overlap;
    }

    public boolean isSliding() {
        return mSliding;
    }

    /** Ends the activity after an executed swipe-back; the content has already slid away. */
    public void swipeBackward() {
        mActivity.finish();
        mActivity.overridePendingTransition(0, 0);
    }

    /** Back without a swipe. */
    public void backward() {
        mActivity.finish();
    }

    private View content() {
        View decor = mActivity.getWindow().peekDecorView();
        return decor instanceof ViewGroup && ((ViewGroup) decor).getChildCount() > 0 ? ((ViewGroup) decor).getChildAt(0) : null;
    }

    private boolean onTouch(MotionEvent ev) {
        View content = content();
        if (content == null || !mSwipeBackEnable || !mDelegate.isSupportSwipeBack()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mTracking = !mIsOnlyTrackingLeftEdge || mDownX <= mEdgeSize;
                mSliding = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - mDownX;
                if (!mSliding && mTracking && dx > mTouchSlop && dx > 2 * Math.abs(ev.getRawY() - mDownY)) {
                    mSliding = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mActivity.getWindow().superDispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSliding) {
                    float offset = Math.max(0, dx);
                    content.setTranslationX(offset);
                    mSlideOffset = content.getWidth() == 0 ? 0 : offset / content.getWidth();
                    mDelegate.onSwipeBackLayoutSlide(mSlideOffset);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSliding) {
                    return false;
                }
                mSliding = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mSlideOffset >= mSwipeBackThreshold) {
                    content.setTranslationX(content.getWidth());
                    mDelegate.onSwipeBackLayoutExecuted();
                } else {
                    content.animate().translationX(0).setDuration(200).start();
                    mDelegate.onSwipeBackLayoutCancel();
                }
                mSlideOffset = 0;
                return true;
            default:
                return mSliding;
        }
    }
}
