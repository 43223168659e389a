/*
 * Shows a full-screen, non-cancelable dialog that loads a splash ad into its container once the
 * dialog appears, and closes itself when the ad fails, closes or is skipped. Showing the dialog
 * calls AdUtils.fetchAdUtil with the splash position and the dialog itself as the
 * SplashAdListener, so every later state change arrives through the listener callbacks below.
 * Those callbacks share the views found in init, the isAdLoadFinish flag and a Timer handed over
 * by the ad helper, which dismiss cancels before closing. A tap on the ad area closes the dialog
 * one second later unless a load has succeeded by then.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Space;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.SplashAdListener;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class AdHotSplashDialog extends Dialog implements View.OnClickListener, SplashAdListener {
    /**
     * Format for the countdown label; %d receives the whole seconds computed in onADTick.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";
    ViewGroup mAdContainer;
    TextView mSkipView;
    Space mSkipLayout;
    View mLogoView;
    /**
     * Set only through onFastADClosed and null until then, so dismiss checks it before cancelling.
     */
    private Timer mTimer;
    /**
     * Becomes true in onAdLoadSucceeded and is never reset here; the delayed check in onClick
     * reads it.
     */
    private boolean isAdLoadFinish;

    public AdHotSplashDialog(@NonNull Context context) {
        super(context, R.style.full_dialog_style);
        init(context);
    }

    public AdHotSplashDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected AdHotSplashDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        setContentView(R.layout.layout_splash_embed_page);
        mAdContainer = findViewById(R.id.ad_container_layout);
        mSkipView = findViewById(R.id.skipView);
        mSkipLayout = findViewById(R.id.skipLayout);
        mLogoView = findViewById(R.id.app_logo);
        findViewById(R.id.rel_ad).setOnClickListener(this);
        DisplayUtils.visible(mAdContainer);
        DisplayUtils.invisible(mSkipView);
        // The cast needs a context that is an Activity, and the fetch starts on each show rather
        // than at construction.
        setOnShowListener(dialogInterface -> AdUtils.fetchAdUtil(((Activity) context), mAdContainer, mSkipView, ADConfigBean.POSITION_SPACE_TIME_SPLASH,0,0,this));

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.dismiss();
    }

    @Override
    public void onSplashHolder(boolean isHolder) {

    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onADTick(long millisUntilFinished) {
        // Rounds to the nearest second: 2400 ms gives 2.4 and shows 2, while 2500 ms rounds up to
        // 3.
        mSkipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onBackAd(Object fromStr) {

    }

    @Override
    public void onFastADClosed(Timer timer) {
        mTimer = timer;
    }

    @Override
    public void onJump(boolean isJump) {

    }

    @Override
    public void isShowSkipView(boolean isShow) {
        if (isShow) {
            mSkipView.setBackgroundResource(R.drawable.ad_background_circle);
            DisplayUtils.visible(mSkipView, mSkipLayout);
            mSkipLayout.setOnClickListener(v -> {
                // Skip taps are ignored while the ad container is not visible.
                if (mAdContainer.getVisibility() == View.VISIBLE) {
                    dismiss();
                }
            });
        } else {
            DisplayUtils.invisible(mSkipView, mSkipLayout);
        }
    }

    @Override
    public void onAdLoadSucceeded(View v) {
        isAdLoadFinish = true;
        DisplayUtils.visible(mLogoView);
    }

    @Override
    public void onAdLoadFailed() {
        dismiss();
    }

    @Override
    public void onADClosed() {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rel_ad) {
            // Waits 1000 ms on the main thread and then closes only if no ad has loaded, so a
            // still-loading ad gets one second before the dialog gives up.
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (!isAdLoadFinish) {
                    dismiss();
                }
            }, 1000, TimeUnit.MILLISECONDS);
        }
    }
}
