/*
 * Draws a spinner: a faint full circle with a bright 100-degree arc that turns once every 900 ms.
 * Measuring sizes the drawing to the smaller side and schedules the animation. A looping
 * ValueAnimator from 0 to 1 drives the arc's start angle, and the animation is cancelled when the
 * view leaves the window.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class LoadingView extends View {
    private Paint mPaint;
    /**
     * mWidth is the side of the square that is drawn, taken from the smaller measured dimension.
     * mPadding insets the circle from that square's edges.
     */
    private float mWidth, mPadding;
    private float mStartAngle;

    private ValueAnimator mValueAnimator;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For a 200x120 view, mWidth is 120, so the circle has radius 120/2 - 5 = 55 and sits at
        // (60, 60), anchored to the top-left square rather than the view's centre.
        if (getMeasuredWidth() > getMeasuredHeight()) {
            mWidth = getMeasuredHeight();
        } else {
            mWidth = getMeasuredWidth();
        }
        mPadding = 5;  // 这里暂定5px

        // onMeasure can run many times, and each run posts a new start; startAnim cancels the
        // earlier animator first. The start is skipped when the view has no window token, meaning
        // it is no longer attached.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getWindowToken() == null) {
                    return;
                }
                startAnim(0, 1, 900);
            }
        },100);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // The stroke is centred on the path, so 4 px of this 8 px stroke extends outward, and the
        // 5 px padding keeps it inside the bounds.
        mPaint.setStrokeWidth(8);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(Color.argb(100, 255, 255, 255)); // 透明度100/255，背景颜色为白色
        canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2 - mPadding, mPaint);

        mPaint.setColor(Color.WHITE);
        // The arc sweeps 100 degrees from mStartAngle as an open stroke, with no wedge to the
        // centre.
        canvas.drawArc(new RectF(mPadding, mPadding, mWidth - mPadding, mWidth - mPadding), mStartAngle, 100, false, mPaint); // 画圆弧
    }

    public void startAnim(float start, float end,long duration) {
        // 先停掉上一次的动画，避免多个动画同时运行
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        // A linear 0 to 1 value restarts forever. Each update maps it to an angle, so 0.25 becomes
        // 90 degrees, and then redraws.
        mValueAnimator = ValueAnimator.ofFloat(start, end);
        mValueAnimator.setDuration(duration).setInterpolator(new LinearInterpolator());
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float i = (float) animation.getAnimatedValue(); // 当前动画值
                mStartAngle = 360 * i;
                invalidate();
            }
        });
        if(!mValueAnimator.isRunning()){
            mValueAnimator.start();
        }
    }

    public void stopAnim(){
        if(mValueAnimator != null){
            clearAnimation();
            mValueAnimator.cancel();
            mValueAnimator.end();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the animator so it stops invalidating the view after detach.
        stopAnim();
    }
}
