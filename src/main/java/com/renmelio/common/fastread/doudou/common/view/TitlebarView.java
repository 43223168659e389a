/*
 * A title bar that inflates its own layout and exposes its text views and containers for callers
 * to fill or hide. Tapping the left container finishes the hosting Activity and then runs an
 * optional back callback.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

public class TitlebarView extends LinearLayout implements View.OnClickListener {

    private Runnable mBackRunnable;
    private TextView mLeftText;
    private TextView mMiddText;
    private TextView mMiddSubText;
    private FrameLayout mRoot;
    private LinearLayout mMiddle;
    private FrameLayout mRight;
    private FrameLayout mLeft;

    public TitlebarView(Context context) {
        super(context);
        init();
    }

    public TitlebarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public TitlebarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // Attaches the inflated children to this view. The findViewById lookups below depend on
        // this happening first.
        LayoutInflater.from(getContext()).inflate(R.layout.titlebar_layout, this, true);

        // Uses the same id as mLeft, so the whole left container is the back button.
        View backView = findViewById(R.id.left);
        backView.setOnClickListener(this);

        mLeftText = findViewById(R.id.back_title);
        mMiddText = findViewById(R.id.main_title);
        mMiddSubText = findViewById(R.id.sub_title);

        mRight = findViewById(R.id.right);
        mLeft = findViewById(R.id.left);
        mMiddle = findViewById(R.id.middle);
        mRoot = findViewById(R.id.title_root);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left) {
            back();
        }
    }

    /**
     * Needs the view's context to be an Activity. The Activity's finish is requested before the
     * callback runs.
     */
    private void back() {
        ((Activity)getContext()).finish();
        if (mBackRunnable != null){
            mBackRunnable.run();
        }
    }

    public void setBackListener(Runnable backListener){
        mBackRunnable = backListener;
    }

    public void setTitle(CharSequence charSequence){
        // A null or empty title is ignored and the current text is kept. setSubTitle and
        // setLeftText apply any value, including empty ones.
        if (!TextUtils.isEmpty(charSequence)) {
            mMiddText.setText(charSequence);
        }
    }

    public void goneLeftContainer(){
        DisplayUtils.gone(mLeft);
    }

    public void goneRightContainer(){
        DisplayUtils.gone(mRight);
    }

    public void setSubTitle(CharSequence charSequence){
        mMiddSubText.setText(charSequence);
    }

    public void setLeftText(CharSequence charSequence){
        mLeftText.setText(charSequence);
    }

    public FrameLayout getRightContainer(){
        return mRight;
    }

    public FrameLayout getLeftContainer(){
        return mLeft;
    }

    public LinearLayout getMiddleContainer(){
        return mMiddle;
    }

    public FrameLayout getRootContainer(){
        return mRoot;
    }

    /**
     * Returns the left text view, not the clickable left container.
     */
    public TextView getBack() {
        return mLeftText;
    }

    public void setBgColor(int color){
        setBackgroundColor(color);
    }
}
