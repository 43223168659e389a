/*
 * Tracks reading time for one activity and, once it reaches a server-set threshold, shows a prompt
 * that leads to a full-screen video ad. startReadTime stamps the session start, and countReadTime
 * adds the session span to the total kept in MMKVDefaultManager. isShowAdDialog compares session
 * plus total against the threshold and starts an ad load. The play choice or the optional 6-second
 * timer runs playVideo, which shows the ad or counts down via the WeakHandler into handleMsg.
 * Playing or continuing resets both counts.
 */
package com.renmelio.common.fastread.doudou.common.business.ad;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.ad.dialog.ReaderAdDialog;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.util.StringUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.WeakHandler;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.view.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

public class ReaderAdHelper implements ReaderAdDialog.ReaderAdListener, WeakHandler.IHandler {
    private long startTime;
    private Activity mActivity;
    private CustomDialog mDialog;
    private ReaderAdDialog mDialog_;
    private Object mRewardVideoAd = null;
    /**
     * Seconds left while waiting for an ad that has not loaded yet. playVideo resets it to 3 each
     * time it finds no ad.
     */
    private int mTime = 3;
    private static final int MSG_GO_MAIN = 1;
    private WeakHandler mHandler;
    /**
     * Set by the first call that reaches the ad config check, and that call returns at once, so
     * the dialog can first appear only on a later call.
     */
    private boolean mIsFirstFetchAd = false;
    private TextView mOkay;
    private static final long RESET_TIME = 0L;
    /**
     * Set by callers. restartReadTime restarts the session only while it is true.
     */
    public boolean mIsStop = false;
    private TimerTask mTimerTask;
    private Timer mTimer;

    public ReaderAdHelper(Activity activity) {
        mHandler = new WeakHandler(this);
        this.mActivity = activity;
    }

    public void restartReadTime() {
        if (mIsStop) {
            startReadTime();
        }
    }

    public void startReadTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * startTime is not reset here, so two calls without startReadTime between them add the same
     * span twice.
     */
    public void countReadTime() {
        long endTime = System.currentTimeMillis();
        long currentTime = StringUtils.getDistanceTime(startTime, endTime);
        long historyTime = MMKVDefaultManager.getInstance().getReadTime();
        MMKVDefaultManager.getInstance().saveReadTime(currentTime + historyTime);
        // The same span, in seconds, is valid reading time; the make-money timer uploads it.
        MMKVUserManager.getInstance().saveValidReadTime(MMKVUserManager.getInstance().getValidReadTime() + (int) ((endTime - startTime) / 1000));
    }

    public void isShowAdDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        if (NetUtils.getNetConnectType(MainApplication.getAppContext()) !=
                0) {
            return;
        }
        if (ADConfigs.showAD(String.valueOf(7)) == null || !mIsFirstFetchAd) {
            mIsFirstFetchAd = true;
            return;
        }
        String serverTime = MMKVDefaultManager.getInstance().getServerReadTime();
        // The server value has the form threshold#flag, and the threshold must parse as a long.
        // Example: "30#1" with a session of 10 and a stored total of 25 gives 30 <= 35, so the
        // dialog shows with cancel hidden and a 6 s auto-play. A value with no "#" does nothing.
        String[] resultArr = serverTime.split("#");
        if (resultArr.length > 1) {
            long endTime = System.currentTimeMillis();
            long currentTime = StringUtils.getDistanceTime(startTime, endTime);
            long historyTime = MMKVDefaultManager.getInstance().getReadTime();
            Log.d("evan", "serverTime: " + resultArr[0] + "   readTime: " + currentTime + "    historyTime: " + historyTime + "   startTime: " + startTime);
            if (Long.parseLong(resultArr[0]) <= currentTime + historyTime) {
                // The load starts together with the dialog, so the ad may still be missing when
                // play is chosen.
                loadAd();
                String content = StringUtils.getString(R.string.read_overtime_tips, resultArr[0]);
                mDialog = CustomDialog.show(mActivity, "温馨提示", content, new CustomDialog.Callback() {
                    @Override
                    public void onSure(Dialog dialog) {
                        playAdVideo((TextView) mDialog.findViewById(R.id.sure));
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        continueRead();
                        mDialog.cancel();
                    }
                }, false, "继续阅读", "好的");
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.findViewById(R.id.close).setVisibility(View.INVISIBLE);
                if (TextUtils.equals(resultArr[1], "1")) {
                    mDialog.findViewById(R.id.cancel).setVisibility(View.GONE);
                    // The Timer runs on its own daemon thread, which is why playVideo switches to
                    // the UI thread.
                    mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Log.d("evan", "6秒自动播放广告");
                            playVideo();
                        }
                    };
                    mTimer = new Timer(true);
                    mTimer.schedule(mTimerTask, 6000);
                }
            }
        }
    }

    @Override
    public void playAdVideo(TextView ok) {
        mOkay = ok;
        // Disabled so repeated taps cannot start a second countdown.
        mOkay.setEnabled(false);
        playVideo();
    }

    private void playVideo() {
        // Resets the read counts and stops the auto-play timer so it cannot fire again.
        closeAutoPlayTimer();
        mActivity.runOnUiThread(() -> {
            if (mRewardVideoAd != null) {
                playAd();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            } else {
                // With no ad yet, shows 3 and then 2, 1, 0 at one-second steps, and plays the ad
                // at 0 if it has arrived by then.
                mTime = 3;
                if (mOkay != null) {
                    mOkay.setText(mActivity.getString(R.string.reader_play_ad_text1, mTime));
                }
                Message msg = mHandler.obtainMessage(MSG_GO_MAIN);
                mHandler.sendMessageDelayed(msg, 1000);
            }
        });
    }

    private void playAd() {
        // Any other object from the load is ignored.
        if (mRewardVideoAd instanceof TTFullScreenVideoAd) {
            ((TTFullScreenVideoAd) mRewardVideoAd).showFullScreenVideoAd(mActivity);
        }
    }

    @Override
    public void continueRead() {
        closeAutoPlayTimer();
    }

    private void closeAutoPlayTimer() {
        startReadTime();
        // Zeroing both the session start and the stored total makes the threshold count start
        // again from nothing.
        MMKVDefaultManager.getInstance().saveReadTime(0L);
        cancelAutoPlayTimer();
    }

    private void cancelAutoPlayTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    private void loadAd() {
        // Only onBackAd acts. After a failed load mRewardVideoAd stays null, and the countdown
        // ends without an ad.
        AdUtils.fetchAdUtil(mActivity, null, null, 7,
                5, 0, new BaseAdListener() {
                    @Override
                    public void onBackAd(Object o) {
                        mRewardVideoAd = o;
                    }

                    @Override
                    public void onAdLoadSucceeded(View view) {

                    }

                    @Override
                    public void onAdLoadFailed() {
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onADClosed() {

                    }
                });
    }

    public void destroyAd() {
        // Afterwards mHandler is null, so the countdown path must not run on this helper again.
        cancelAutoPlayTimer();
        if (mRewardVideoAd != null) {
            mRewardVideoAd = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == MSG_GO_MAIN) {

            mTime--;
            Log.e("evan", "time: " + mTime);
            if (mOkay != null) {
                mOkay.setText(mActivity.getString(R.string.reader_play_ad_text1, mTime));
            }
            // Reschedules until mTime reaches 0. Then the dialog is dismissed whether or not the
            // ad has loaded.
            if (mTime > 0) {
                Message message = mHandler.obtainMessage(MSG_GO_MAIN);
                mHandler.sendMessageDelayed(message, 1000);
            } else {
                if (mRewardVideoAd != null) {
                    playAd();
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }
    }
}
