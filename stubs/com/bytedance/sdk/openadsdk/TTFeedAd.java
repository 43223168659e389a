// Stand-in for the Pangle (Toutiao) ad SDK's TTFeedAd: a native ad for a feed, which may bring its own
// view (a video ad). A placeholder feed ad is a video ad whose view is the placeholder box; its
// "video" reports loaded and started as soon as a listener is set.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTFeedAd extends TTNativeAd {

    private View mAdView;

    TTFeedAd(Context context, AdSlot slot) {
        super(context, slot, IMAGE_MODE_VIDEO);
    }

    public View getAdView() {
        if (mAdView == null) {
            mAdView = new PlaceholderAdView(context, slot);
        }
        return mAdView;
    }

    public void setVideoAdListener(VideoAdListener listener) {
        if (listener != null) {
            listener.onVideoLoad(this);
            listener.onVideoAdStartPlay(this);
        }
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);
    }
}
