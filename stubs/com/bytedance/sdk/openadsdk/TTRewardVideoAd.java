// Stand-in for the Pangle (Toutiao) ad SDK's TTRewardVideoAd: a rewarded video ad. Showing a
// placeholder reports, at once, shown, played to the end, reward verified (with the reward name and
// amount of its request) and closed, so the app's code that waits on the reward runs on.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {

    private final AdSlot mSlot;
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (mListener == null) {
            return;
        }
        mListener.onAdShow();
        mListener.onVideoComplete();
        mListener.onRewardVerify(true, mSlot.rewardAmount, mSlot.rewardName);
        mListener.onAdClose();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }
}
