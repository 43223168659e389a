/*
 * Builds the split-and-close animations of the shake screen from one lazily created shared
 * instance. Each animation moves its view by half its own height over 500 ms, then moves it back
 * the same distance over the next 500 ms, so the view ends where it began. The upward animation
 * also reports to a handler: message 102 when it starts and 103 when it ends. The downward one
 * reports nothing.
 */
package com.renmelio.books.fastread.doudou.module.book.utils;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.WeakHandler;

/**
 * 摇一摇的上下分开动画: 上半向上、下半向下移开再合上.
 * 上半的动画开始时发 102 (显示分割线), 结束时发 103 (隐藏分割线并打开摇一摇)
 */
public class NeedForAnim {
    private static final long DURATION = 500;
    /**
     * volatile plus the double check in getInstance ensure only one instance is built, even when
     * threads race on the first call.
     */
    private static volatile NeedForAnim sInstance;

    public static NeedForAnim getInstance() {
        if (sInstance == null) {
            synchronized (NeedForAnim.class) {
                if (sInstance == null) {
                    sInstance = new NeedForAnim();
                }
            }
        }
        return sInstance;
    }

    /**
     * The listener sits on the whole set, so 103 arrives once both parts are done, at the 1000 ms
     * mark; a null handler just drops both messages.
     */
    public Animation getUpAnim(WeakHandler handler) {
        Animation anim = splitAnim(-0.5f);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (handler != null) handler.sendEmptyMessage(102);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (handler != null) handler.sendEmptyMessage(103);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    public Animation getDownAnim() {
        return splitAnim(0.5f);
    }

    /**
     * toY is a fraction of the view's own height. For a 200 px tall view and toY = -0.5, the first
     * part moves it up 100 px, and the second moves it down 100 px starting at 500 ms. Because a
     * set adds its children's transforms together, the net offset is back to 0 at the end.
     */
    private static Animation splitAnim(float toY) {
        // true makes both parts use the set's interpolator instead of their own.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, toY);
        out.setDuration(DURATION);
        TranslateAnimation back = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -toY);
        back.setDuration(DURATION);
        // The offset holds the return until the first move has finished; without it both parts
        // would run at once and cancel out, leaving the view still.
        back.setStartOffset(DURATION);
        set.addAnimation(out);
        set.addAnimation(back);
        return set;
    }
}
