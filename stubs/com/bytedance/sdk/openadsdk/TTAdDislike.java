// Stand-in for the Pangle (Toutiao) ad SDK's TTAdDislike: the dialog in which the user says why an ad
// is unwanted. The stand-in shows no dialog: showing it answers at once with its one reason chosen,
// so the app removes the ad as it does after a real choice.
package com.bytedance.sdk.openadsdk;

public class TTAdDislike {

    static final String REASON_NOT_INTERESTED = "不感兴趣";

    private DislikeInteractionCallback mCallback;

    TTAdDislike() {
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        mCallback = callback;
    }

    public void showDislikeDialog() {
        if (mCallback != null) {
            mCallback.onSelected(0, REASON_NOT_INTERESTED);
        }
    }

    public interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
