package com.renmelio.books.fastread.doudou.module.book.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.WeakHandler;

/**
 * 摇一摇的开合动画: 上半张向上、下半张向下分开再合上。上半张的动画开始时发 102 (显示分隔线), 结束时发 103
 */
public class NeedForAnim {
    private static final long DURATION = 500;
    private static NeedForAnim sInstance;

    public static synchronized NeedForAnim getInstance() {
        if (sInstance == null) {
            sInstance = new NeedForAnim();
        }
        return sInstance;
    }

    public Animation getUpAnim(final WeakHandler handler) {
        Animation anim = getAnim(-0.5f);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(102);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(103);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    public Animation getDownAnim() {
        return getAnim(0.5f);
    }

    private Animation getAnim(float toY) {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(DURATION);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }
}
