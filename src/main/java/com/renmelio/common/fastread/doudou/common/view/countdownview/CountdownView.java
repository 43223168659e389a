/*
 * start cancels any running timer, shows the full time at once, and runs a CountDownTimer that
 * redraws the text each second. When the timer finishes, it shows zero, drops the timer and calls
 * the end listener. Detaching cancels the timer, so no ticks or end call arrive after the view
 * leaves its window.
 */
package com.renmelio.common.fastread.doudou.common.view.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Counts a time down to zero, showing the rest as "HH:MM:SS" every second, and tells the listener
 * when it ends. A new start replaces the running count.
 */
public class CountdownView extends AppCompatTextView {

    /**
     * Null when no countdown is running.
     */
    private CountDownTimer mTimer;
    private OnCountdownEndListener mEndListener;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param millis the time to count down, in milliseconds
     */
    public void start(long millis) {
        stop();
        // Negative times are clamped to 0.
        show(Math.max(millis, 0));
        mTimer = new CountDownTimer(Math.max(millis, 0), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                show(0);
                // Cleared so a later stop() has nothing left to cancel.
                mTimer = null;
                if (mEndListener != null) {
                    mEndListener.onEnd(CountdownView.this);
                }
            }
        };
        mTimer.start();
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        mEndListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A countdown cut short here never calls the end listener.
        stop();
        super.onDetachedFromWindow();
    }

    private void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void show(long millis) {
        // The count rounds up to whole seconds: 1500 ms shows 00:00:02, 1000 ms shows 00:00:01,
        // and 0 shows 00:00:00.
        long seconds = (millis + 999) / 1000;
        // Hours have no upper bound. 100000 s gives 27, 1666 % 60 = 46 and 40, so it shows
        // 27:46:40, and more than 99 hours prints more digits.
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }
}
