/*
 * Turns each inflated child into a tab: a click checks that child, unchecks the others and then
 * reports the child's index to an optional callback.
 */
package com.renmelio.books.fastread.doudou.module.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * 阅读页底部菜单的标签行: 子视图依次为进度、亮度、书签、设置 (可勾选的视图); 点击标签时勾选它并回调其序号
 */
public class BookReadBottomLayout extends LinearLayout {
    private TabChangeCallback mTabChangeCallback;

    public BookReadBottomLayout(Context context) {
        super(context);
    }

    public BookReadBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Listeners are attached once, after inflation, so children added later do not act as
        // tabs.
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(v -> {
                // The checked state is updated before the callback, so the callback sees the new
                // selection.
                check(index);
                if (mTabChangeCallback != null) {
                    mTabChangeCallback.onTabChange(index);
                }
            });
        }
    }

    public void setTabChangeCallback(TabChangeCallback callback) {
        mTabChangeCallback = callback;
    }

    public void clearCheck() {
        check(-1);
    }

    private void check(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child that is not Checkable still reports clicks but shows no state; index -1 from
            // clearCheck matches no child and unchecks all of them.
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(i == index);
            }
        }
    }

    public interface TabChangeCallback {
        void onTabChange(int index);
    }
}
