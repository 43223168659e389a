// Stand-in for the Pangle (Toutiao) ad SDK's AdSlot: one ad request (code id, accepted image size,
// number of ads, reward name and amount), made by its Builder.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {

    final String codeId;
    final int imgAcceptedWidth;
    final int imgAcceptedHeight;
    final int adCount;
    final String rewardName;
    final int rewardAmount;

    private AdSlot(Builder builder) {
        codeId = builder.mCodeId;
        imgAcceptedWidth = builder.mImgAcceptedWidth;
        imgAcceptedHeight = builder.mImgAcceptedHeight;
        adCount = builder.mAdCount;
        rewardName = builder.mRewardName;
        rewardAmount = builder.mRewardAmount;
    }

    public static class Builder {
        private String mCodeId;
        private int mImgAcceptedWidth;
        private int mImgAcceptedHeight;
        private int mAdCount = 1;
        private String mRewardName;
        private int mRewardAmount;

        public Builder setCodeId(String codeId) {
            mCodeId = codeId;
            return this;
        }

        /** Size in px of the view the ad is shown in. */
        public Builder setImageAcceptedSize(int width, int height) {
            mImgAcceptedWidth = width;
            mImgAcceptedHeight = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            mAdCount = adCount;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            mRewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            mRewardAmount = rewardAmount;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
