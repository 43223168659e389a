/*
 * Runs a once-per-second countdown and reports it as text on the Handler's thread. init stores the
 * starting seconds and builds a TimerTask that decrements mSeconds on the Timer thread and posts a
 * tick message. start then schedules that task every 1000 ms with no initial delay. The Handler
 * uses the looper of the thread that constructs this helper, and turns each tick into onShowTime
 * with the formatted remainder, or into onFinish once the count reaches zero. detach cancels both
 * the Timer and any ticks still queued.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownHelper {

    long mSeconds;
    TimerTask mTimerTask;
    Timer mTimer;

    /**
     * Message code for ticks, and the only what value the Handler acts on.
     */
    final int WHAT_COUNT_DOWN_TICK = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_COUNT_DOWN_TICK) {
                // The task posts a tick right after decrementing, so zero here means the last
                // second just elapsed. With a starting value of zero or less, no tick is ever
                // posted and neither callback runs.
                if (mSeconds <= 0) {
                    if (mICountdownComplete != null) {
                        mICountdownComplete.onFinish();
                        // The Timer is cancelled inside the listener check, so it is stopped here
                        // only when a listener is set.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                    }
                } else {
                    if (mICountdownComplete != null) {
                        mICountdownComplete.onShowTime(second2TimeSecond(mSeconds));
                    }
                }
            }
        }
    };

    ICountdownComplete mICountdownComplete;

    public void setOnCountdownComplete(ICountdownComplete iCountdownComplete) {
        mICountdownComplete = iCountdownComplete;
    }

    /**
     * 秒数换算字符串
     */
    private String second2TimeSecond(long secondsCount) {

        // Splits the count into days, hours, minutes and seconds, pads each to two digits, and
        // returns only "days:hours:minutes". For example, 90061 gives 1 day, 3661 % 3600 / 60 = 1
        // hour and 1 minute, and returns "01:01:01".
        long days2Second = 24 * 60 * 60;

        long days = secondsCount / days2Second;
        long hours2Second = 60 * 60;
        long hours = (secondsCount % days2Second) / hours2Second;
        long mins = (secondsCount % days2Second % (hours2Second)) / 60;
        long seconds = secondsCount % 60;

        String d, h, m, s;

        // Days of 10 or more keep all their digits, so the first field can be longer than two
        // characters.
        if (days < 10) {
            d = days == 0 ? "0" + "0" : "0" + String.valueOf(days);
        } else {
            d = "" + String.valueOf(days);
        }
        if (hours < 10) {
            h = hours == 0 ? "0" + "0" : "0" + String.valueOf(hours);
        } else {
            h = String.valueOf(hours);
        }

        if (mins < 10) {
            m = mins == 0 ? "0" + "0" : "0" + String.valueOf(mins);
        } else {
            m = String.valueOf(mins);
        }

        if (seconds < 10) {
            s = seconds == 0 ? "0" + "0" : "0" + String.valueOf(seconds);
        } else {
            s = String.valueOf(seconds);
        }
        return d + ":" + h + ":" + m;
    }

    private void start() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // The first tick runs immediately, then one follows every second.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    public void detach() {
        // Drops ticks already queued, so no callback fires after detaching.
        mHandler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void init(long seconds, ICountdownComplete iCountdownComplete) {
        // A cancelled java.util.Timer cannot take new tasks, so the old one is discarded and start
        // creates a fresh Timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mHandler.removeCallbacksAndMessages(null);
        }
        mSeconds = seconds;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Decrementing stops at zero, so the task never drives the value negative.
                if (mSeconds > 0) {
                    mSeconds--;
                    mHandler.sendEmptyMessage(WHAT_COUNT_DOWN_TICK);
                }
            }
        };
        mICountdownComplete = iCountdownComplete;
        start();
    }

    public interface ICountdownComplete {
        /**
         * 结束
         */
        void onFinish();

        /**
         * 显示倒计时的文字
         */
        void onShowTime(String time);
    }

}
