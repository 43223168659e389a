/*
 * Holds one checked flag that onDraw turns into a rounded track and a white knob. A tap flips the
 * flag through setChecked and then tells the listener. Calling setChecked from code redraws only
 * when the value changes, and it does not call the listener.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track (orange when on, grey when off) with a white knob at the
 * matching end. A tap flips it and tells the listener.
 */
public class SwitchView extends View {

    /**
     * ARGB colors with full alpha.
     */
    private static final int COLOR_ON = 0xFFFF6700;
    private static final int COLOR_OFF = 0xFFCCCCCC;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            // A tap always changes the state, so every tap reaches the listener with the new
            // value.
            setChecked(!mChecked);
            if (mListener != null) {
                mListener.onCheckedChanged(this, mChecked);
            }
        });
    }

    public void setChecked(boolean checked) {
        // Setting the same value does nothing, which avoids an extra redraw.
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 by 28 dp. At density 2 that is 96 by 56 px, and resolveSize lets
        // an exact or smaller parent size override it.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec), resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A radius of half the height makes both ends of the track semicircles.
        float radius = h / 2;
        mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // The knob's center sits one radius in from the left end when off and from the right end
        // when on.
        float knobX = mChecked ? w - radius : radius;
        // With h = 56, the radius is 28 and the knob radius is 28 - 5.6 = 22.4, leaving a 5.6 px
        // rim of track color around the knob.
        canvas.drawCircle(knobX, radius, radius - h / 10, mPaint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchView view, boolean isChecked);
    }
}
