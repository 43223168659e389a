// Stand-in for the swipe-back library com.zh.swipebacklib: gives an activity a SwipeBackLayout
// around its content (attachToActivity, once the content is set) and slides it out on finish.
package com.zh.swipebacklib;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

public class SwipeBackHelper {

    private final Activity mActivity;
    private SwipeBackLayout mSwipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Creates the layout; convertOnEnterAnimation says whether a translucent window turns opaque
     * when its enter animation ends.
     */
    public void initSwipeBackLayout(boolean convertOnEnterAnimation) {
        mSwipeBackLayout = new SwipeBackLayout(mActivity);
        mSwipeBackLayout.convertOnEnterAnimation = convertOnEnterAnimation;
        TypedArray a = mActivity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        mSwipeBackLayout.translucent = a.getBoolean(0, false);
        a.recycle();
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    /** Moves the window's content into the swipe-back layout. */
    public void attachToActivity() {
        if (mSwipeBackLayout == null || mSwipeBackLayout.getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        if (decor.getChildCount() == 0) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        mSwipeBackLayout.addView(content);
        decor.addView(mSwipeBackLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void scrollToFinish() {
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout.scrollOut();
        }
    }
}
