// Stand-in for the Pangle (Toutiao) ad SDK's TTSplashAd: a splash ad with its own view. A placeholder
// splash shows the placeholder box; once the app listens, it reports shown and its time over at
// once, so the app moves on from the splash.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {

    private final View mSplashView;

    TTSplashAd(Context context, AdSlot slot) {
        mSplashView = new PlaceholderAdView(context, slot);
    }

    public View getSplashView() {
        return mSplashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        if (listener != null) {
            listener.onAdShow(mSplashView, TTNativeAd.INTERACTION_TYPE_BROWSER);
            listener.onAdTimeOver();
        }
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
