package com.renmelio.common.fastread.doudou.common.supertextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.renmelio.common.fastread.doudou.R;

/**
 * A text on a rounded box of its own: fill colour, border colour and width, and corner radius
 * come from the layout (stv_solid, stv_stroke_color, stv_stroke_width, stv_corner) and can be
 * changed in code. A colour given as android:background is the fill when stv_solid is not given.
 */
public class SuperTextView extends AppCompatTextView {

    private final GradientDrawable mBackground = new GradientDrawable();
    private int mSolid;
    private int mStrokeColor;
    private float mStrokeWidth;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SuperTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        Drawable given = getBackground();
        mSolid = a.getColor(R.styleable.SuperTextView_stv_solid,
                given instanceof ColorDrawable ? ((ColorDrawable) given).getColor() : 0x00000000);
        mStrokeColor = a.getColor(R.styleable.SuperTextView_stv_stroke_color, 0x00000000);
        mStrokeWidth = a.getDimension(R.styleable.SuperTextView_stv_stroke_width, 0);
        mBackground.setCornerRadius(a.getDimension(R.styleable.SuperTextView_stv_corner, 0));
        a.recycle();
        mBackground.setColor(mSolid);
        applyStroke();
        setBackground(mBackground);
    }

    public void setSolid(int color) {
        mSolid = color;
        mBackground.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        applyStroke();
    }

    /**
     * @param width the border width in pixels; 0 removes the border
     */
    public void setStrokeWidth(float width) {
        mStrokeWidth = width;
        applyStroke();
    }

    private void applyStroke() {
        mBackground.setStroke(Math.round(mStrokeWidth), mStrokeColor);
        invalidate();
    }
}
