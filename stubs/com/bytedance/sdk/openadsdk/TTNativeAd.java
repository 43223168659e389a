// Stand-in for the Pangle (Toutiao) ad SDK's TTNativeAd: the material of one native ad (texts,
// images, image mode, interaction type) that the app lays out itself, and the registration of the
// views that count its clicks and its showing. A placeholder ad is titled "Ad" and carries one image
// slot without a file; the app's own texts stand in for the rest.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {

    /** Image modes: 2 small image, 3 large image, 4 group of images, 5 video. */
    static final int IMAGE_MODE_LARGE_IMG = 3;
    static final int IMAGE_MODE_VIDEO = 5;
    /** Interaction types: 3 opens a page, 4 downloads an app, 5 dials a number. */
    static final int INTERACTION_TYPE_BROWSER = 3;

    final Context context;
    final AdSlot slot;
    private final int mImageMode;

    TTNativeAd(Context context, AdSlot slot, int imageMode) {
        this.context = context;
        this.slot = slot;
        mImageMode = imageMode;
    }

    public int getImageMode() {
        return mImageMode;
    }

    public String getTitle() {
        return "Ad";
    }

    public String getDescription() {
        return null;
    }

    public String getSource() {
        return null;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_BROWSER;
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(null));
    }

    public TTImage getIcon() {
        return new TTImage(null);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            AdInteractionListener listener) {
        registerViewForInteraction(container, clickViews, creativeViews, null, listener);
    }

    /**
     * A click on a click view reports onAdClicked, one on a creative view onAdCreativeClick (a view in
     * both lists reports the creative click). The dislike view is left to the app, which binds it to
     * the dislike dialog. The ad counts as shown once its views are registered.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            View dislikeView, final AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAdClicked(v, TTNativeAd.this);
                    }
                });
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAdCreativeClick(v, TTNativeAd.this);
                    }
                });
            }
        }
        if (listener != null) {
            listener.onAdShow(this);
        }
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
